/*
 * Holds one lesson as an id, name, introduction, participant count, image string, participated
 * flag and ingredient list, all fixed at construction and returned by the getters as stored.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class Lesson {
    final long mId;
    final String mName;
    final String mIntroduction;
    /**
     * A long count, stored as given with no sign check.
     */
    final long mParticipants;
    final String mImage;
    final boolean mParticipated;
    /**
     * The final field fixes the reference, not the contents: getIngredients hands out this same
     * ArrayList, so changes made through it show up in this Lesson and in the caller's original
     * list.
     */
    final ArrayList<String> mIngredients;

    public Lesson(long id,
                  String name,
                  String introduction,
                  long participants,
                  String image,
                  boolean participated,
                  ArrayList<String> ingredients) {
        this.mId = id;
        this.mName = name;
        this.mIntroduction = introduction;
        this.mParticipants = participants;
        this.mImage = image;
        this.mParticipated = participated;
        this.mIngredients = ingredients;
    }
    public long getId()
    {
        return mId;
    }
    public String getName()
    {
        return mName;
    }
    public String getIntroduction()
    {
        return mIntroduction;
    }
    public long getParticipants()
    {
        return mParticipants;
    }
    public String getImage()
    {
        return mImage;
    }
    public boolean getParticipated()
    {
        return mParticipated;
    }
    public ArrayList<String> getIngredients()
    {
        return mIngredients;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation; the ingredient list prints through
        // ArrayList.toString, and null fields print as null.
        return "Lesson{" +
                "mId=" + mId +
                ",mName=" + mName +
                ",mIntroduction=" + mIntroduction +
                ",mParticipants=" + mParticipants +
                ",mImage=" + mImage +
                ",mParticipated=" + mParticipated +
                ",mIngredients=" + mIngredients +
                "}";
    }
}
