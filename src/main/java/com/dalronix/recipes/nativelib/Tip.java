/*
 * Value holder for a tip's fields: strings, a list of texts, boolean flags and long counters. The
 * constructor sets each field once, and a getter returns it unchanged. toString prints every field
 * in declaration order.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class Tip {
    final String mId;
    final String mNumber;
    final String mTitle;
    final String mImage;
    final String mVideo;
    /**
     * mTexts is stored by reference, and getTexts returns that same list, so the final modifier
     * does not stop later changes to its contents.
     */
    final ArrayList<String> mTexts;
    final boolean mFinished;
    final String mAuthor;
    /**
     * The four counters are longs, so values beyond the int range fit without overflow.
     */
    final long mSharedCount;
    final long mVideoPlayedTimes;
    final long mCollectedNumber;
    final long mCommentCount;
    final boolean mRecommended;
    final boolean mFavorite;
    final String mIntroduction;

    /**
     * The fifteen parameters follow field order, and many neighbours share a type, so swapping
     * Image and Video, or SharedCount and VideoPlayedTimes, still compiles and silently stores
     * values in the wrong fields.
     */
    public Tip(String Id, String Number, String Title, String Image,
            String Video, ArrayList<String> Texts, boolean Finished,
            String Author, long SharedCount, long VideoPlayedTimes,
            long CollectedNumber, long CommentCount, boolean Recommended,
            boolean Favorite, String Introduction) {
        this.mId = Id;
        this.mNumber = Number;
        this.mTitle = Title;
        this.mImage = Image;
        this.mVideo = Video;
        this.mTexts = Texts;
        this.mFinished = Finished;
        this.mAuthor = Author;
        this.mSharedCount = SharedCount;
        this.mVideoPlayedTimes = VideoPlayedTimes;
        this.mCollectedNumber = CollectedNumber;
        this.mCommentCount = CommentCount;
        this.mRecommended = Recommended;
        this.mFavorite = Favorite;
        this.mIntroduction = Introduction;
    }

    public String getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImage() {
        return mImage;
    }

    public String getVideo() {
        return mVideo;
    }

    public ArrayList<String> getTexts() {
        return mTexts;
    }

    /**
     * Boolean getters use the get prefix rather than is, and return the stored value as is.
     */
    public boolean getFinished() {
        return mFinished;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public long getSharedCount() {
        return mSharedCount;
    }

    public long getVideoPlayedTimes() {
        return mVideoPlayedTimes;
    }

    public long getCollectedNumber() {
        return mCollectedNumber;
    }

    public long getCommentCount() {
        return mCommentCount;
    }

    public boolean getRecommended() {
        return mRecommended;
    }

    public boolean getFavorite() {
        return mFavorite;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    @Override
    public String toString() {
        // Null string or list fields are printed as the text null by string concatenation, and
        // mTexts is printed through the list's own toString.
        return "Tip{" + "mId=" + mId + "," + "mNumber=" + mNumber + ","
                + "mTitle=" + mTitle + "," + "mImage=" + mImage + ","
                + "mVideo=" + mVideo + "," + "mTexts=" + mTexts + ","
                + "mFinished=" + mFinished + "," + "mAuthor=" + mAuthor + ","
                + "mSharedCount=" + mSharedCount + ","
                + "mVideoPlayedTimes=" + mVideoPlayedTimes + ","
                + "mCollectedNumber=" + mCollectedNumber + ","
                + "mCommentCount=" + mCommentCount + "," + "mRecommended="
                + mRecommended + "," + "mFavorite=" + mFavorite + ","
                + "mIntroduction=" + mIntroduction + "}";
    }
}
