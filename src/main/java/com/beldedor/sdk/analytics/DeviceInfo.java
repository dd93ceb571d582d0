/*
 * Gives the ad events static names for the device and app facts: each method only returns the
 * result of the inherited static getter of core.device.DeviceInfo, so results, nulls and failures
 * are exactly those of that class. It adds no state and no checks of its own, and there is no call
 * order to keep.
 */
package com.beldedor.sdk.analytics;

import android.content.Context;

/**
 * The ad events' names for core.device.DeviceInfo, which holds the one implementation.
 */
public class DeviceInfo extends com.beldedor.core.device.DeviceInfo {

    public static String packageName(Context c) {
        return getPackageName(c);
    }

    public static String versionCode(Context c) {
        return getVersionCode(c);
    }

    public static String versionName(Context c) {
        return getVersionName(c);
    }

    public static String language(Context c) {
        return getLanguage(c);
    }

    public static String androidId(Context c) {
        return getAndroidId(c);
    }

    public static String deviceId(Context c) {
        return getDeviceId(c);
    }

    public static String staToken(Context c) {
        return getStaToken(c);
    }

    public static String gaid(Context c) {
        return getGaid(c);
    }

    public static String orientation(Context c) {
        return getOrientation(c);
    }

    public static String screenWidth(Context c) {
        return getScreenWidth(c);
    }

    public static String screenHeight(Context c) {
        return getScreenHeight(c);
    }

    /**
     * The only alias that keeps a boolean, mapped to isFacebookInstalled.
     */
    public static boolean isInstallFb(Context c) {
        return isFacebookInstalled(c);
    }

    public static String model() {
        return getModel();
    }

    public static String brand() {
        return getBrand();
    }

    public static String systemVersion() {
        return getSystemVersion();
    }
}
