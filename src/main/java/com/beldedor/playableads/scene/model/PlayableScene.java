/*
 * Pairs a list of assets with a list of groups and parcels both, so that a whole scene can travel
 * inside a Bundle.
 */
package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlayableScene implements Parcelable {

    public List<Asset> assets;

    public List<Group> sections;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.assets);
        dest.writeList(this.sections);
    }

    public PlayableScene() {
    }

    /**
     * readList fills fresh ArrayLists and uses the Asset and Group class loaders to rebuild each
     * element, so a list that was written as null comes back empty, not null.
     */
    protected PlayableScene(Parcel in) {
        this.assets = new ArrayList<>();
        in.readList(this.assets, Asset.class.getClassLoader());
        this.sections = new ArrayList<>();
        in.readList(this.sections, Group.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlayableScene> CREATOR = new Parcelable.Creator<PlayableScene>() {
        @Override
        public PlayableScene createFromParcel(Parcel source) {
            return new PlayableScene(source);
        }

        @Override
        public PlayableScene[] newArray(int size) {
            return new PlayableScene[size];
        }
    };
}
