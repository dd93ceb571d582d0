/*
 * Holds one screen's timing, grid, video and code values plus a nested list of AdInfo items, and
 * parcels them as a flat sequence of sixteen values. Reading must consume exactly the sequence
 * that writing produced, so the constructor mirrors writeToParcel line for line.
 */
package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Screen implements Parcelable {

    public int id;
    public double startTime;
    public double endTime;
    public double duration;
    public int layer;
    public int frameCount;
    public int columns;
    public int rows;
    /**
     * Nested ads are parcelled by AdInfo's own writeToParcel and rebuilt through AdInfo.CREATOR; a
     * null list stays null after a round trip.
     */
    public List<AdInfo> items;

    public String videoUrl;

    public int logLevel;
    public double screenRadioH;
    public double screenRadioW;
    public double videoRadio;
    public int code;
    public int productId;

    public Screen() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, three timing doubles, four ints, the item list, videoUrl, logLevel, three
     * doubles, code and productId. Swapping two values of the same type in only one method would
     * not throw, but it would silently exchange them on reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeDouble(this.startTime);
        dest.writeDouble(this.endTime);
        dest.writeDouble(this.duration);
        dest.writeInt(this.layer);
        dest.writeInt(this.frameCount);
        dest.writeInt(this.columns);
        dest.writeInt(this.rows);
        dest.writeTypedList(this.items);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.logLevel);
        dest.writeDouble(this.screenRadioH);
        dest.writeDouble(this.screenRadioW);
        dest.writeDouble(this.videoRadio);
        dest.writeInt(this.code);
        dest.writeInt(this.productId);
    }

    protected Screen(Parcel in) {
        this.id = in.readInt();
        this.startTime = in.readDouble();
        this.endTime = in.readDouble();
        this.duration = in.readDouble();
        this.layer = in.readInt();
        this.frameCount = in.readInt();
        this.columns = in.readInt();
        this.rows = in.readInt();
        this.items = in.createTypedArrayList(AdInfo.CREATOR);
        // Adding a field anywhere means changing both methods together.
        this.videoUrl = in.readString();
        this.logLevel = in.readInt();
        this.screenRadioH = in.readDouble();
        this.screenRadioW = in.readDouble();
        this.videoRadio = in.readDouble();
        this.code = in.readInt();
        this.productId = in.readInt();
    }

    public static final Creator<Screen> CREATOR = new Creator<Screen>() {
        @Override
        public Screen createFromParcel(Parcel source) {
            return new Screen(source);
        }

        @Override
        public Screen[] newArray(int size) {
            return new Screen[size];
        }
    };
}
