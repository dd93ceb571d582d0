/*
 * Abstract callback with three methods: one receives history strings, one receives SearchTrend
 * lists, and one receives a search's list changes together with its result CompoundList.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.ListChange;

import java.util.ArrayList;

@Keep
public abstract class SearchObserver {
    public abstract void onHistoryUpdate(ArrayList<String> histories);

    public abstract void onTrendsUpdate(ArrayList<SearchTrend> trends);

    public abstract void onSearchFinished(ArrayList<ListChange> changes,
            CompoundList result);
}
