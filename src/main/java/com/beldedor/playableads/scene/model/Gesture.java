package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One gesture of a touch area. direction: 0 tap, 1 horizontal swipe, 2 vertical swipe. action:
 * -1 opens the link, -2 closes, -3 does nothing, -4 shows the info view, any other value is the
 * index field of the stage to go to. The read order must match the write order.
 */
public class Gesture implements Parcelable {

    public int direction;

    public int action;

    public Gesture() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.direction);
        dest.writeInt(this.action);
    }

    protected Gesture(Parcel in) {
        this.direction = in.readInt();
        this.action = in.readInt();
    }

    public static final Creator<Gesture> CREATOR = new Creator<Gesture>() {
        @Override
        public Gesture createFromParcel(Parcel source) {
            return new Gesture(source);
        }

        @Override
        public Gesture[] newArray(int size) {
            return new Gesture[size];
        }
    };
}
