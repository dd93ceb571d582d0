/*
 * Record for one lesson's progress: an id, a name, a day, a list of byte statuses, picture strings
 * and a Recipe, with plain getters and a toString. The three byte constants 0, 1 and 2 share the
 * element type of the status list.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class LessonProgress {
    /**
     * Stores each argument as given, without copying or null checks, so the two lists stay shared
     * with the caller.
     */
    public LessonProgress(long
                              id
            ,String
                              name
            ,byte
                              day
            ,java.util.ArrayList<Byte>
                              status
            ,java.util.ArrayList<String>
                              recipePictures
            ,Recipe
                              recipe
    ) {
        this.mId = id;
        this.mName = name;
        this.mDay = day;
        this.mStatus = status;
        this.mRecipePictures = recipePictures;
        this.mRecipe = recipe;
    }

    final long mId;
    final String mName;
    /**
     * A byte holds -128 to 127; a day of 200 passed through a cast arrives as -56.
     */
    final byte mDay;
    @android.support.annotation.NonNull
    final java.util.ArrayList<Byte> mStatus;
    @android.support.annotation.NonNull
    final java.util.ArrayList<String> mRecipePictures;
    final Recipe mRecipe;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public byte getDay() {
        return mDay;
    }

    @android.support.annotation.NonNull
    public java.util.ArrayList<Byte> getStatus() {
        return mStatus;
    }

    @android.support.annotation.NonNull
    public java.util.ArrayList<String> getRecipePictures() {
        return mRecipePictures;
    }

    public Recipe getRecipe() {
        return mRecipe;
    }

    @Override
    public String toString() {
        return "LessonProgress{"
        +"mId=" + mId
        +",mName=" + mName
        +",mDay=" + mDay
        +",mStatus=" + mStatus
        +",mRecipePictures=" + mRecipePictures
        +",mRecipe=" + mRecipe
        +"}";
    }

    @Keep
    public static final byte STATUS_NONE = 0;
    @Keep
    public static final byte STATUS_FINISHED = 1;
    @Keep
    public static final byte STATUS_MISSED = 2;
}
