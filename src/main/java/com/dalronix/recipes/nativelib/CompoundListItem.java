/*
 * Carries one list entry as a type byte plus slots for a Recipe, a Tip, an ad placement id, a
 * LifeStylePost, a Topic and a Lesson. The constructor stores every argument as given, so whoever
 * builds the item decides which slots are filled; nothing here checks the slots against the type.
 * The getters return the stored values unchanged, including null references.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class CompoundListItem {
    /**
     * Stored as passed; values outside the TYPE_ constants are accepted.
     */
    final byte mType;
    final Recipe mRecipe;
    final Tip mTip;
    /**
     * A primitive byte, so unlike the object slots it always has a value and is never null.
     */
    final byte mAdPlacementId;
    final LifeStylePost mLifeStylePost;
    final Topic mTopic;
    final Lesson mLesson;

    /**
     * Codes 0 through 8 and -1 through -6 do not overlap, so a type byte matches at most one
     * constant; the class itself never reads these constants.
     */
    @Keep
    public static final byte TYPE_AD = 0;
    @Keep
    public static final byte TYPE_RECIPE = 1;
    @Keep
    public static final byte TYPE_TIP = 2;
    @Keep
    public static final byte TYPE_TOPIC = 3;
    @Keep
    public static final byte TYPE_LIFE_STYLE_POST = 4;
    @Keep
    public static final byte TYPE_RECIPE_KID_FRIENDLY = 5;
    @Keep
    public static final byte TYPE_RECIPE_HEALTHY = 6;
    @Keep
    public static final byte TYPE_RECIPE_VEGETARIAN = 7;
    @Keep
    public static final byte TYPE_LESSON = 8;
    @Keep
    public static final byte TYPE_SEARCH_LIST = -1;
    @Keep
    public static final byte TYPE_FAVORITE_LIST = -2;
    @Keep
    public static final byte TYPE_ITEMS_OF_THE_DAY = -3;
    @Keep
    public static final byte TYPE_ALL = -4;
    @Keep
    public static final byte TYPE_ITEMS_OF_THE_DAY_IN_LOCK_SCREEN = -5;
    @Keep
    public static final byte TYPE_PANTRY_RECIPE = -6;

    public CompoundListItem(byte type,
                            Recipe recipe,
                            Tip tip,
                            byte adPlacementId,
                            LifeStylePost lifeStylePost,
                            Topic topic,
                            Lesson lesson) {
        this.mType = type;
        this.mRecipe = recipe;
        this.mTip = tip;
        this.mAdPlacementId = adPlacementId;
        this.mLifeStylePost = lifeStylePost;
        this.mTopic = topic;
        this.mLesson = lesson;
    }
    public byte getType()
    {
        return mType;
    }
    public Recipe getRecipe()
    {
        return mRecipe;
    }
    public Tip getTip()
    {
        return mTip;
    }
    public byte getAdPlacementId()
    {
        return mAdPlacementId;
    }
    public LifeStylePost getLifeStylePost()
    {
        return mLifeStylePost;
    }
    public Topic getTopic()
    {
        return mTopic;
    }
    public Lesson getLesson()
    {
        return mLesson;
    }

    @Override
    public String toString() {
        // Nested objects are concatenated through their own toString, and null slots print as
        // null.
        return "CompoundListItem{" +
                "mType=" + mType +
                ",mRecipe=" + mRecipe +
                ",mTip=" + mTip +
                ",mAdPlacementId=" + mAdPlacementId +
                ",mLifeStylePost=" + mLifeStylePost +
                ",mTopic=" + mTopic +
                ",mLesson=" + mLesson +
                "}";
    }
}
