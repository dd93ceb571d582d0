/*
 * One stage of a playable, holding the file it plays, its timing, its skip and close flags, its
 * groups and its assets, all parcelled so the stage can travel inside the ad model.
 */
package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Stage implements Parcelable {

    public int index;

    /**
     * A negative duration on a non-skippable stage makes ScenePlayer pause once playback reaches
     * that stage.
     */
    public int duration;

    /**
     * Timeline counts a skippable stage as 10000000 entries, and ScenePlayer wraps its media
     * source with that same count.
     */
    public boolean skippable;

    /**
     * ScenePlayer leaves a stage with an empty targetUrl out of playback.
     */
    public String targetUrl;

    public String label;

    public boolean closable;

    public boolean autoClose;

    public List<Group> groups;

    public List<Asset> assets;

    public Stage() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean goes out as one byte and reads back as true for any non-zero byte. groups uses
     * writeList and assets uses writeTypedList, so the constructor must call readList and
     * createTypedArrayList in those same positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.duration);
        dest.writeByte(this.skippable ? (byte) 1 : (byte) 0);
        dest.writeString(this.targetUrl);
        dest.writeString(this.label);
        dest.writeByte(this.closable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoClose ? (byte) 1 : (byte) 0);
        dest.writeList(this.groups);
        dest.writeTypedList(this.assets);
    }

    protected Stage(Parcel in) {
        this.index = in.readInt();
        this.duration = in.readInt();
        this.skippable = in.readByte() != 0;
        this.targetUrl = in.readString();
        this.label = in.readString();
        this.closable = in.readByte() != 0;
        this.autoClose = in.readByte() != 0;
        this.groups = new ArrayList<>();
        in.readList(this.groups, Group.class.getClassLoader());
        this.assets = in.createTypedArrayList(Asset.CREATOR);
    }

    public static final Creator<Stage> CREATOR = new Creator<Stage>() {
        @Override
        public Stage createFromParcel(Parcel source) {
            return new Stage(source);
        }

        @Override
        public Stage[] newArray(int size) {
            return new Stage[size];
        }
    };
}
