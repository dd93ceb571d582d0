/*
 * Keeps, in static fields shared by the whole process, the lists that list screens hand over, so
 * that TipDetailPresenter can take an item from one of them by the position found in its bundle.
 * Each setter replaces the stored reference and each getter returns it as is, so a getter yields
 * null until its setter has run. A single video lifecycle callbacks object is created on first
 * request and reused afterwards.
 */
package com.dalronix.recipes.image;

import com.google.android.gms.ads.VideoController;
import com.dalronix.recipes.nativelib.CompoundList;

public class CompoundListHolder {
    /**
     * Static, so a later setter call replaces the list for every reader, including a detail screen
     * already opened from the old one.
     */
    private static CompoundList dailyList;
    private static CompoundList recipeList;
    private static CompoundList tipList;
    private static CompoundList newsList;
    private static CompoundList searchList;
    private static CompoundList bookmarkList;
    private static CompoundList historyList;

    private static VideoController.VideoLifecycleCallbacks videoCallbacks;

    public static void setRecipeList(CompoundList list) {
        recipeList = list;
    }

    public static void setDailyList(CompoundList list) {
        dailyList = list;
    }

    public static void setTipList(CompoundList list) {
        tipList = list;
    }

    public static void setNewsList(CompoundList list) {
        newsList = list;
    }

    public static void setSearchList(CompoundList list) {
        searchList = list;
    }

    public static void setBookmarkList(CompoundList list) {
        bookmarkList = list;
    }

    public static void setHistoryList(CompoundList list) {
        historyList = list;
    }

    public static CompoundList getDailyList() {
        return dailyList;
    }

    public static CompoundList getRecipeList() {
        return recipeList;
    }

    public static CompoundList getTipList() {
        return tipList;
    }

    public static CompoundList getNewsList() {
        return newsList;
    }

    public static CompoundList getSearchList() {
        return searchList;
    }

    public static CompoundList getHistoryList() {
        return historyList;
    }

    public static VideoController.VideoLifecycleCallbacks getVideoCallbacks() {
        // Created lazily on the first call; later calls return the same instance, an anonymous
        // subclass that overrides nothing.
        if (videoCallbacks == null) {
            videoCallbacks = new VideoController.VideoLifecycleCallbacks() {};
        }
        return videoCallbacks;
    }
}
