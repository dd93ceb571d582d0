/*
 * Describes one rectangular group with an index and a list of Gesture hotspots, parcelled field by
 * field so that Stage and PlayableScene can carry lists of groups.
 */
package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Group implements Parcelable {

    public int index;

    public double x;

    public double y;

    public double width;

    public double height;

    public List<Gesture> hotspots;

    public Group() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly. hotspots is written as a typed list, so
     * each element must be a Gesture, and a null list is read back as null rather than as an empty
     * list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
        dest.writeTypedList(this.hotspots);
    }

    protected Group(Parcel in) {
        this.index = in.readInt();
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.width = in.readDouble();
        this.height = in.readDouble();
        this.hotspots = in.createTypedArrayList(Gesture.CREATOR);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
