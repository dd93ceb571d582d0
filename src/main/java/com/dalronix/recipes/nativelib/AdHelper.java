/*
 * Static entry points for ad settings and ad event reporting, backed by Ads and AnalyticsImpl. The
 * settings queries (splash loading time, variant flag, placement lists, ad units, on/off switches
 * and vendor lookup) each forward directly to Ads. The string keys "splash", "exiting" and
 * "foreground" select the ad kind. Each event callback has two forms: the short form looks up a
 * vendor for the placement and calls its Ex form. The Ex form reports an event name, placement,
 * vendor and code to AnalyticsImpl. A nested proxy holds a native reference and releases it at
 * most once.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public abstract class AdHelper {

    /**
     * Placement identities are consecutive, distinct byte values from 0 to 37. They are the
     * identity and placementId arguments of the methods below, so a new placement needs an unused
     * value that fits in a byte.
     */
    @Keep public static final byte PLACEMENT_ID_RECIPE_LIST = 0;
    @Keep public static final byte PLACEMENT_ID_RECIPE_DETAILS = 1;
    @Keep public static final byte PLACEMENT_ID_TIP_LIST = 2;
    @Keep public static final byte PLACEMENT_ID_TIP_DETAILS = 3;
    @Keep public static final byte PLACEMENT_ID_SPLASH = 4;
    @Keep public static final byte PLACEMENT_ID_DAILY_RECIPE = 5;
    @Keep public static final byte PLACEMENT_ID_DAILY_TIP = 6;
    @Keep public static final byte PLACEMENT_ID_APP_EXITING = 7;
    @Keep public static final byte PLACEMENT_ID_APP_FOREGROUND = 8;
    @Keep public static final byte PLACEMENT_ID_RECIPE_LIST_LOADING = 9;
    @Keep public static final byte PLACEMENT_ID_TIP_LIST_LOADING = 10;
    @Keep public static final byte PLACEMENT_ID_SEARCH = 11;
    @Keep public static final byte PLACEMENT_ID_LIFE_STYLE_POST_LIST = 12;
    @Keep public static final byte PLACEMENT_ID_LIFE_STYLE_POST_LIST_LOADING = 13;
    @Keep public static final byte PLACEMENT_ID_TOPIC_DETAILS = 14;
    @Keep public static final byte PLACEMENT_ID_LIFE_STYLE_POST_DETAILS = 15;
    @Keep public static final byte PLACEMENT_ID_LESSON_LIST = 16;
    @Keep public static final byte PLACEMENT_ID_LESSON_LIST_LOADING = 17;
    @Keep public static final byte PLACEMENT_ID_LESSON_DETAILS = 18;
    @Keep public static final byte PLACEMENT_ID_ALL_LIST = 19;
    @Keep public static final byte PLACEMENT_ID_ALL_LIST_LOADING = 20;
    @Keep public static final byte PLACEMENT_ID_LOCK_SCREEN_NATIVE = 21;
    @Keep public static final byte PLACEMENT_ID_LOCK_SCREEN_INTERSTITIAL = 22;
    @Keep public static final byte PLACEMENT_ID_LIFE_STYLE_POST_DETAILS_VIDEO_PRE_ROLL = 23;
    @Keep public static final byte PLACEMENT_ID_LIFE_STYLE_POST_DETAILS_VIDEO_POST_ROLL = 24;
    @Keep public static final byte PLACEMENT_ID_TIP_DETAILS_VIDEO_PRE_ROLL = 25;
    @Keep public static final byte PLACEMENT_ID_TIP_DETAILS_VIDEO_POST_ROLL = 26;
    @Keep public static final byte PLACEMENT_ID_RECIPE_DETAILS_VIDEO_PRE_ROLL = 27;
    @Keep public static final byte PLACEMENT_ID_RECIPE_DETAILS_VIDEO_POST_ROLL = 28;
    @Keep public static final byte PLACEMENT_ID_LESSON_RECIPE_DETAILS_VIDEO_PRE_ROLL = 29;
    @Keep public static final byte PLACEMENT_ID_LESSON_RECIPE_DETAILS_VIDEO_POST_ROLL = 30;
    @Keep public static final byte PLACEMENT_ID_HEALTHY_RECIPE_LIST = 31;
    @Keep public static final byte PLACEMENT_ID_HEALTHY_RECIPE_LIST_LOADING = 32;
    @Keep public static final byte PLACEMENT_ID_VEGETARIAN_RECIPE_LIST = 33;
    @Keep public static final byte PLACEMENT_ID_VEGETARIAN_RECIPE_LIST_LOADING = 34;
    @Keep public static final byte PLACEMENT_ID_KID_FRIENDLY_RECIPE_LIST = 35;
    @Keep public static final byte PLACEMENT_ID_KID_FRIENDLY_RECIPE_LIST_LOADING = 36;
    @Keep public static final byte PLACEMENT_ID_LOCK_SCREEN_TODAY = 37;

    // ad vendor
    @Keep public static final byte VENDOR_FACEBOOK = 0;
    /**
     * Only vendor id 0 is tested by name below, so ids 1 and 2 both fall into the non-zero branch
     * of isAdMobInterstitialAd.
     */
    @Keep public static final byte VENDOR_AD_MOB = 1;
    @Keep public static final byte VENDOR_AD_MOB_ADVANCED = 2;

    /**
     * @param configUrl config url
     * @param configUrlBackup config url backup
     * @param maxSplashTime max splash ad loading time
     */
    public static void fetchConfig(String configUrl, String configUrlBackup, int maxSplashTime) {
        Ads.fetch(maxSplashTime);
    }

    public static int maxSplashAdLoadingTime() {
        return Ads.maxSplashTime();
    }

    public static boolean isVariantA(byte placementId) {
        return Ads.isVariantA(placementId);
    }
    public static boolean isHomeSpiritEnabled() {
        return Ads.homeSpirit();
    }

    public static ArrayList<AdPlacement> getPlacements(byte identity) {
        return Ads.placements(identity);
    }

    /**
     * The splash, exiting and foreground lists and switches read Ads by the same string keys, so a
     * key must be spelled alike in its units and switchOn calls.
     */
    public static ArrayList<String> getSplashAdPlacements() {
        return Ads.units("splash");
    }

    public static ArrayList<String> getExitingAdPlacements() {
        return Ads.units("exiting");
    }

    public static boolean isForegroundAdEnabled() {
        return Ads.switchOn("foreground");
    }

    public static ArrayList<String> getForegroundAdPlacements() {
        return Ads.units("foreground");
    }

    public static boolean isSplashAdEnabled(boolean fetchConfigSucceed) {
        return Ads.switchOn("splash");
    }

    public static boolean isExitingAdEnabled() {
        return Ads.switchOn("exiting");
    }

    public static String getAdUnit(byte placementId) {
        return Ads.adUnit(placementId);
    }

    public static String getPlacement(byte placementId) {
        return Ads.adUnit(placementId);
    }

    public static byte getAdVendor(byte identity, byte vendorId) {
        return Ads.vendor(identity, vendorId);
    }

    /**
     * This check and the next split on vendor 0. For the same vendor value, 0 makes this one true
     * and any other value, such as 2, makes the next one true, so exactly one of them holds.
     */
    public static boolean isFacebookInterstitialAd(byte identity, byte vendorId) {
        return Ads.vendor(identity, vendorId) == VENDOR_FACEBOOK;
    }

    public static boolean isAdMobInterstitialAd(byte identity, byte vendorId) {
        return Ads.vendor(identity, vendorId) != VENDOR_FACEBOOK;
    }

    /**
     * The short callbacks pass VENDOR_AD_MOB as the vendorId argument of getAdVendor. Whatever
     * byte Ads.vendor returns becomes the vendor reported by the matching Ex method.
     */
    public static void onAdLoaded(byte identity) {
        onAdLoadedEx(getAdVendor(identity, VENDOR_AD_MOB), identity);
    }

    public static void onAdError(byte identity, int code) {
        onAdErrorEx(getAdVendor(identity, VENDOR_AD_MOB), identity, code);
    }

    public static void onAdShown(byte identity) {
        onAdShownEx(getAdVendor(identity, VENDOR_AD_MOB), identity);
    }

    public static void onAdClicked(byte identity) {
        onAdClickedEx(getAdVendor(identity, VENDOR_AD_MOB), identity);
    }

    /**
     * The Ex methods take the vendor first, but adEvent takes the identity first. Non-error events
     * send code 0, so only onAdErrorEx carries a caller-supplied code.
     */
    public static void onAdLoadedEx(byte vendorId, byte identity) {
        AnalyticsImpl.adEvent("AdLoaded", identity, vendorId, 0);
    }

    public static void onAdErrorEx(byte vendorId, byte identity, int code) {
        AnalyticsImpl.adEvent("AdError", identity, vendorId, code);
    }

    public static void onAdShownEx(byte vendorId, byte identity) {
        AnalyticsImpl.adEvent("AdShown", identity, vendorId, 0);
    }

    public static void onAdClickedEx(byte vendorId, byte identity) {
        AnalyticsImpl.adEvent("AdClicked", identity, vendorId, 0);
    }

    // Wraps a native object reference; the native side is released once on destroy or finalize.
    @Keep
    private static final class CppProxy extends AdHelper {
        /**
         * getAndSet(true) reads and sets the flag in one atomic step. Of any number of destroy
         * calls, including concurrent ones and the call from finalize, only the first reaches
         * nativeDestroy.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            // Rejecting zero here means nativeRef is never 0 when destroy passes it to
            // nativeDestroy.
            if (nativeRef == 0L) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            if (!destroyed.getAndSet(true)) {
                nativeDestroy(nativeRef);
            }
        }

        @Override
        protected void finalize() throws Throwable {
            // If the object was already destroyed explicitly, this call does nothing. The
            // superclass finalize still runs afterwards.
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);
    }
}
