package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ad's background music: a file in the resource directory, looping when loop is 1. The read
 * order must match the write order.
 */
public class BackgroundMusic implements Parcelable {

    public int loop;

    public String url;

    public int sourceId;

    public BackgroundMusic() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.loop);
        dest.writeString(this.url);
        dest.writeInt(this.sourceId);
    }

    protected BackgroundMusic(Parcel in) {
        this.loop = in.readInt();
        this.url = in.readString();
        this.sourceId = in.readInt();
    }

    public static final Creator<BackgroundMusic> CREATOR = new Creator<BackgroundMusic>() {
        @Override
        public BackgroundMusic createFromParcel(Parcel source) {
            return new BackgroundMusic(source);
        }

        @Override
        public BackgroundMusic[] newArray(int size) {
            return new BackgroundMusic[size];
        }
    };
}
