/*
 * Bundles a list of RecipeDetailsItem with two short counts, all stored as given and exposed
 * through getters; nothing here relates the counts to the list size.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class RecipeDetailsItems {
    final ArrayList<RecipeDetailsItem> mItems;
    /**
     * Both counts are shorts, so each holds at most 32767.
     */
    final short mRealItemCount;
    final short mSectorHeaderCount;

    public RecipeDetailsItems(ArrayList<RecipeDetailsItem> Items,
            short RealItemCount, short SectorHeaderCount) {
        // The list is stored by reference, so later changes to the caller's list show through
        // getItems, and the final field does not freeze its contents.
        this.mItems = Items;
        this.mRealItemCount = RealItemCount;
        this.mSectorHeaderCount = SectorHeaderCount;
    }

    public ArrayList<RecipeDetailsItem> getItems() {
        return mItems;
    }

    public short getRealItemCount() {
        return mRealItemCount;
    }

    public short getSectorHeaderCount() {
        return mSectorHeaderCount;
    }

    @Override
    public String toString() {
        return "RecipeDetailsItems{" + "mItems=" + mItems + ","
                + "mRealItemCount=" + mRealItemCount + ","
                + "mSectorHeaderCount=" + mSectorHeaderCount + "}";
    }
}
