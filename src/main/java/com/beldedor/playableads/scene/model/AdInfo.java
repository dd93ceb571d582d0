/*
 * Carries one ad's settings, resources, timing and tracking URLs as a Parcelable so it can travel
 * inside an Intent. writeToParcel writes each field in declaration order, and CREATOR rebuilds the
 * object through the Parcel constructor. If a field is added, removed or reordered on one side
 * only, every later field is read from the wrong position. The nested scene, music and stages are
 * Parcelable themselves.
 */
package com.beldedor.playableads.scene.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One ad of the configuration, handed to BeldedorPlayableActivity in its intent. resourceName is
 * the ad's directory under the resources dir. Seconds: initialSeconds until the close button
 * shows, totalSeconds until the last stage, closeDelaySeconds after which closing counts as
 * rewarded; expireSeconds is how long the downloaded resources stay valid. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
public class AdInfo implements Parcelable {

    public int orientation;
    public String storeId;
    public int adId;
    public String resourceName;
    public String resourceUrl;
    public String resourceExt;
    public String resourceSize;
    public String packageName;
    public String platform;
    public String clickUrl;
    public List<String> impressionUrls;
    public List<String> clickTrackUrls;
    public int initialSeconds;
    public int totalSeconds;
    public int closeDelaySeconds;
    public int expireSeconds;
    public PlayableScene scene;
    public BackgroundMusic music;
    public List<Stage> stages;
    public int adType;
    public double aspectRatio;
    public double widthScale;
    public double heightScale;
    public String eventKey;

    public AdInfo() {
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.orientation);
        dest.writeString(this.storeId);
        dest.writeInt(this.adId);
        dest.writeString(this.resourceName);
        dest.writeString(this.resourceUrl);
        dest.writeString(this.resourceExt);
        dest.writeString(this.resourceSize);
        dest.writeString(this.packageName);
        dest.writeString(this.platform);
        dest.writeString(this.clickUrl);
        // writeStringList writes a null list as length -1, which createStringArrayList reads back
        // as null, so null lists survive the trip.
        dest.writeStringList(this.impressionUrls);
        dest.writeStringList(this.clickTrackUrls);
        dest.writeInt(this.initialSeconds);
        dest.writeInt(this.totalSeconds);
        dest.writeInt(this.closeDelaySeconds);
        dest.writeInt(this.expireSeconds);
        // writeParcelable writes the class name before the object, which is why the reader passes
        // a class loader able to load PlayableScene and BackgroundMusic.
        dest.writeParcelable(this.scene, flags);
        dest.writeParcelable(this.music, flags);
        // writeTypedList writes no class name, so the reader needs Stage.CREATOR; a null stages
        // list is read back as null.
        dest.writeTypedList(this.stages);
        dest.writeInt(this.adType);
        dest.writeDouble(this.aspectRatio);
        dest.writeDouble(this.widthScale);
        dest.writeDouble(this.heightScale);
        dest.writeString(this.eventKey);
    }

    /**
     * Called through CREATOR. Each read mirrors the write at the same position; for example, the
     * fourth value is read with readString into resourceName, just as it was written.
     */
    protected AdInfo(Parcel in) {
        this.orientation = in.readInt();
        this.storeId = in.readString();
        this.adId = in.readInt();
        this.resourceName = in.readString();
        this.resourceUrl = in.readString();
        this.resourceExt = in.readString();
        this.resourceSize = in.readString();
        this.packageName = in.readString();
        this.platform = in.readString();
        this.clickUrl = in.readString();
        this.impressionUrls = in.createStringArrayList();
        this.clickTrackUrls = in.createStringArrayList();
        this.initialSeconds = in.readInt();
        this.totalSeconds = in.readInt();
        this.closeDelaySeconds = in.readInt();
        this.expireSeconds = in.readInt();
        this.scene = in.readParcelable(PlayableScene.class.getClassLoader());
        this.music = in.readParcelable(BackgroundMusic.class.getClassLoader());
        this.stages = in.createTypedArrayList(Stage.CREATOR);
        this.adType = in.readInt();
        this.aspectRatio = in.readDouble();
        this.widthScale = in.readDouble();
        this.heightScale = in.readDouble();
        this.eventKey = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when unparceling; newArray serves arrays of
     * AdInfo.
     */
    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel source) {
            return new AdInfo(source);
        }

        @Override
        public AdInfo[] newArray(int size) {
            // Returns empty slots, which the caller fills.
            return new AdInfo[size];
        }
    };
}
