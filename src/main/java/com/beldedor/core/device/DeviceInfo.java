/*
 * Reads device and app facts from the platform, the package manager and PrefsStore for the SDK's
 * requests and events. Every getter returns a String except the boolean Facebook check, so callers
 * can put the values into parameters directly. The two prefs-backed getters give "" until
 * PrefsStore is initialized and the value has been stored. The getters that guard their calls fall
 * back to "" or false on an exception.
 */
package com.beldedor.core.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.beldedor.analytics.util.prefs.PrefsStore;

import java.util.Locale;

/**
 * Device and app facts sent with the SDK's requests and events. Every getter gives "" rather than
 * null when a fact is not known.
 */
public class DeviceInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context) {
        // packageInfo gives null when the package manager throws, so both version getters then
        // give "".
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName is null when the manifest sets none, and that case also maps to "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getLanguage(Context context) {
        // The context is not used; the language comes from the default locale, e.g. "en" for
        // English.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The analytics user id, once the analytics server has given one.
     */
    public static String getStaToken(Context context) {
        // PrefsStore.getString gives null before init or when the key is absent, and orEmpty turns
        // that into "".
        return orEmpty(PrefsStore.getString("userId"));
    }

    /**
     * The advertising id stored for the promotion reports.
     */
    public static String getGaid(Context context) {
        return orEmpty(PrefsStore.getString("advertising_id"));
    }

    public static String getAndroidId(Context context) {
        return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * The telephony device id; "" where the app may not read it.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The catch covers a SecurityException thrown without the phone-state permission as
            // well as a null TelephonyManager.
            return orEmpty(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getScreenWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String getScreenHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * "l" for landscape, "p" otherwise.
     */
    public static String getOrientation(Context context) {
        // Every orientation other than landscape, including undefined, maps to "p".
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "l" : "p";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isFacebookInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the catch turns that into false.
            return context.getPackageManager().getPackageInfo("com.facebook.katana", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
