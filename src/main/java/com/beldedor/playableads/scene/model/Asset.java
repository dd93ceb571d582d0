/*
 * Holds one positioned asset (type, position, size, url, order) and moves it through a Parcel, so
 * that Stage and PlayableScene can carry lists of assets inside a Bundle.
 */
package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Asset implements Parcelable {

    public int type;

    public double x;

    public double y;

    public double width;

    public double height;

    public String url;

    public int order;

    public Asset() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven fields in a fixed order that the Parcel constructor reads back in the same
     * order; a null url round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeDouble(this.width);
        dest.writeDouble(this.height);
        dest.writeString(this.url);
        dest.writeInt(this.order);
    }

    protected Asset(Parcel in) {
        this.type = in.readInt();
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.width = in.readDouble();
        this.height = in.readDouble();
        this.url = in.readString();
        this.order = in.readInt();
    }

    /**
     * Stage rebuilds each element of its asset list through this creator.
     */
    public static final Creator<Asset> CREATOR = new Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel source) {
            return new Asset(source);
        }

        @Override
        public Asset[] newArray(int size) {
            return new Asset[size];
        }
    };
}
