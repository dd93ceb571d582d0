/*
 * Carries one recipe as 23 final fields set by a single constructor. These are text fields for
 * identity, media, source, author and descriptions, two RecipeDetailsItems for ingredients and
 * directions, flags for favorite, recommended and local image, long counters, byte servings and
 * list type, and a list of missing ingredients. Getters expose each field, and toString prints
 * them all in declaration order. LessonProgress holds a Recipe of this type.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class Recipe {
    /**
     * Assigns each argument to its field in parameter order, with no copying or validation. With
     * eleven String parameters and several longs and booleans, a swapped argument still compiles,
     * so callers must match positions carefully.
     */
    public Recipe(String
                              id
            ,String
                              name
            ,String
                              image
            ,String
                              video
            ,RecipeDetailsItems
                              ingredients
            ,RecipeDetailsItems
                              directions
            ,String
                              source
            ,String
                              sourceUrl
            ,boolean
                              favorite
            ,boolean
                              recommended
            ,boolean
                              isLocalImage
            ,String
                              type
            ,long
                              collectedNumber
            ,String
                              author
            ,long
                              sharedCount
            ,long
                              commentCount
            ,String
                              ingredientSummary
            ,String
                              introduction
            ,long
                              videoPlayedTimes
            ,String
                              text
            ,byte
                              servings
            ,byte
                              listType
            ,java.util.ArrayList<String>
                              missingIngredients
    ) {
        this.mId = id;
        this.mName = name;
        this.mImage = image;
        this.mVideo = video;
        this.mIngredients = ingredients;
        this.mDirections = directions;
        this.mSource = source;
        this.mSourceUrl = sourceUrl;
        this.mFavorite = favorite;
        this.mRecommended = recommended;
        this.mIsLocalImage = isLocalImage;
        this.mType = type;
        this.mCollectedNumber = collectedNumber;
        this.mAuthor = author;
        this.mSharedCount = sharedCount;
        this.mCommentCount = commentCount;
        this.mIngredientSummary = ingredientSummary;
        this.mIntroduction = introduction;
        this.mVideoPlayedTimes = videoPlayedTimes;
        this.mText = text;
        this.mServings = servings;
        this.mListType = listType;
        this.mMissingIngredients = missingIngredients;
    }

    final String mId;
    final String mName;
    final String mImage;
    final String mVideo;
    /**
     * Both RecipeDetailsItems fields are stored and returned as the same references, and neither
     * is annotated NonNull.
     */
    final RecipeDetailsItems mIngredients;
    final RecipeDetailsItems mDirections;
    final String mSource;
    final String mSourceUrl;
    final boolean mFavorite;
    final boolean mRecommended;
    /**
     * Four fields carry NonNull: type, introduction, text and missing ingredients. The annotation
     * is not checked at runtime, so the constructor accepts null for them anyway.
     */
    final boolean mIsLocalImage;
    @android.support.annotation.NonNull
    final String mType;
    final long mCollectedNumber;
    final String mAuthor;
    final long mSharedCount;
    final long mCommentCount;
    final String mIngredientSummary;
    @android.support.annotation.NonNull
    final String mIntroduction;
    final long mVideoPlayedTimes;
    @android.support.annotation.NonNull
    final String mText;
    /**
     * Byte fields hold -128 to 127. Servings of 4 are stored as 4, but a count of 200 cast to byte
     * becomes -56.
     */
    final byte mServings;
    final byte mListType;
    @android.support.annotation.NonNull
    final java.util.ArrayList<String> mMissingIngredients;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    public String getVideo() {
        return mVideo;
    }

    public RecipeDetailsItems getIngredients() {
        return mIngredients;
    }

    public RecipeDetailsItems getDirections() {
        return mDirections;
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public boolean getFavorite() {
        return mFavorite;
    }

    public boolean getRecommended() {
        return mRecommended;
    }

    public boolean getIsLocalImage() {
        return mIsLocalImage;
    }

    @android.support.annotation.NonNull
    public String getType() {
        return mType;
    }

    public long getCollectedNumber() {
        return mCollectedNumber;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public long getSharedCount() {
        return mSharedCount;
    }

    public long getCommentCount() {
        return mCommentCount;
    }

    public String getIngredientSummary() {
        return mIngredientSummary;
    }

    @android.support.annotation.NonNull
    public String getIntroduction() {
        return mIntroduction;
    }

    public long getVideoPlayedTimes() {
        return mVideoPlayedTimes;
    }

    @android.support.annotation.NonNull
    public String getText() {
        return mText;
    }

    public byte getServings() {
        return mServings;
    }

    public byte getListType() {
        return mListType;
    }

    @android.support.annotation.NonNull
    public java.util.ArrayList<String> getMissingIngredients() {
        return mMissingIngredients;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation. Null strings show as null, the byte fields print as
        // numbers, and ingredients and directions print through RecipeDetailsItems' own toString.
        return "Recipe{"
        +"mId=" + mId
        +",mName=" + mName
        +",mImage=" + mImage
        +",mVideo=" + mVideo
        +",mIngredients=" + mIngredients
        +",mDirections=" + mDirections
        +",mSource=" + mSource
        +",mSourceUrl=" + mSourceUrl
        +",mFavorite=" + mFavorite
        +",mRecommended=" + mRecommended
        +",mIsLocalImage=" + mIsLocalImage
        +",mType=" + mType
        +",mCollectedNumber=" + mCollectedNumber
        +",mAuthor=" + mAuthor
        +",mSharedCount=" + mSharedCount
        +",mCommentCount=" + mCommentCount
        +",mIngredientSummary=" + mIngredientSummary
        +",mIntroduction=" + mIntroduction
        +",mVideoPlayedTimes=" + mVideoPlayedTimes
        +",mText=" + mText
        +",mServings=" + mServings
        +",mListType=" + mListType
        +",mMissingIngredients=" + mMissingIngredients
        +"}";
    }
}
