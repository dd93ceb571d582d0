/*
 * Immutable holder of a category string and its list of trend strings, with getters and a toString
 * that prints both fields.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class SearchTrend {
    final String mCategory;
    final ArrayList<String> mTrends;

    public SearchTrend(String Category, ArrayList<String> Trends) {
        this.mCategory = Category;
        // The list is kept by reference, and getTrends returns that same list, so callers can
        // change its contents.
        this.mTrends = Trends;
    }

    public String getCategory() {
        return mCategory;
    }

    public ArrayList<String> getTrends() {
        return mTrends;
    }

    @Override
    public String toString() {
        return "SearchTrend{" + "mCategory=" + mCategory + "," + "mTrends="
                + mTrends + "}";
    }
}
