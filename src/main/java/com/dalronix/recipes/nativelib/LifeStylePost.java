/*
 * Holds one lifestyle post as final fields: text identifiers, media strings, a list of text
 * entries, an author, four long counters, recommended and favorite flags, and an introduction.
 * Values come in through one constructor, leave through getters and are printed by toString.
 * Nothing changes after construction apart from the contents of the text list, so a different
 * state has to arrive as a new instance. The LifeStylePost-returning methods of
 * LifeStylePostDetailsHandle hand one back in this way.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class LifeStylePost {
    /**
     * Assigns each argument to its field in parameter order. Eight String parameters and four
     * adjacent longs share types, so a swapped argument still compiles; callers must match
     * positions carefully.
     */
    public LifeStylePost(String
                              id
            ,String
                              number
            ,String
                              title
            ,String
                              image
            ,String
                              video
            ,java.util.ArrayList<String>
                              texts
            ,String
                              author
            ,long
                              sharedCount
            ,long
                              videoPlayedTimes
            ,long
                              collectedNumber
            ,long
                              commentCount
            ,boolean
                              recommended
            ,boolean
                              favorite
            ,String
                              introduction
    ) {
        this.mId = id;
        this.mNumber = number;
        this.mTitle = title;
        this.mImage = image;
        this.mVideo = video;
        this.mTexts = texts;
        this.mAuthor = author;
        this.mSharedCount = sharedCount;
        this.mVideoPlayedTimes = videoPlayedTimes;
        this.mCollectedNumber = collectedNumber;
        this.mCommentCount = commentCount;
        this.mRecommended = recommended;
        this.mFavorite = favorite;
        this.mIntroduction = introduction;
    }

    final String mId;
    final String mNumber;
    final String mTitle;
    final String mImage;
    /**
     * Only video and texts are annotated NonNull, and the constructor does not check either at
     * runtime, so callers must supply non-null values for them.
     */
    @android.support.annotation.NonNull
    final String mVideo;
    @android.support.annotation.NonNull
    final java.util.ArrayList<String> mTexts;
    final String mAuthor;
    /**
     * The four counters are long, so values past int's limit of 2147483647 still fit.
     */
    final long mSharedCount;
    final long mVideoPlayedTimes;
    final long mCollectedNumber;
    final long mCommentCount;
    final boolean mRecommended;
    final boolean mFavorite;
    final String mIntroduction;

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

    @android.support.annotation.NonNull
    public String getVideo() {
        return mVideo;
    }

    @android.support.annotation.NonNull
    public java.util.ArrayList<String> getTexts() {
        return mTexts;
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
        // Concatenation renders null strings as null and prints the list through ArrayList's own
        // toString; for example, texts holding a and b print as mTexts=[a, b].
        return "LifeStylePost{"
        +"mId=" + mId
        +",mNumber=" + mNumber
        +",mTitle=" + mTitle
        +",mImage=" + mImage
        +",mVideo=" + mVideo
        +",mTexts=" + mTexts
        +",mAuthor=" + mAuthor
        +",mSharedCount=" + mSharedCount
        +",mVideoPlayedTimes=" + mVideoPlayedTimes
        +",mCollectedNumber=" + mCollectedNumber
        +",mCommentCount=" + mCommentCount
        +",mRecommended=" + mRecommended
        +",mFavorite=" + mFavorite
        +",mIntroduction=" + mIntroduction
        +"}";
    }
}
