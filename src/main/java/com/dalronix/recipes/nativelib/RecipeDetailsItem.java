/*
 * Immutable pair of a text string and a byte type code, with getters and a toString that prints
 * both fields.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public final class RecipeDetailsItem {
    /**
     * The type codes are 1, 2 and 3, and the constructor does not check that Type is one of them.
     */
    @Keep
    public static final byte TYPE_INGREDIENT = 1;
    @Keep
    public static final byte TYPE_DIRECTION = 2;
    @Keep
    public static final byte TYPE_SECTOR_HEADER = 3;

    final String mText;
    final byte mType;

    public RecipeDetailsItem(String Text, byte Type) {
        this.mText = Text;
        this.mType = Type;
    }

    public String getText() {
        return mText;
    }

    public byte getType() {
        return mType;
    }

    @Override
    public String toString() {
        // A null text is printed as null by string concatenation.
        return "RecipeDetailsItem{" + "mText=" + mText + "," + "mType=" + mType
                + "}";
    }
}
