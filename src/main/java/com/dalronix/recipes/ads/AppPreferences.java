/*
 * Wraps the default shared preferences behind typed getters and setters for rating reminders, an
 * ad rotation index, content toggles, lock-screen options, a saved wallpaper and a notification
 * flag. One lazily created instance is shared. Every write uses apply, so it is saved in the
 * background while reads see the new value at once. Content toggles default to on, and lock-screen
 * flags default to off.
 */
package com.dalronix.recipes.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.RecipeMainHandle;
import com.dalronix.recipes.nativelib.Wallpaper;

public class AppPreferences {

    private static AppPreferences instance;
    /**
     * The context passed on the first call builds the instance; contexts passed later are ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    private SharedPreferences prefs;
    AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public void disableRateReminder() {
        prefs.edit().putBoolean("key_need_show_rate", false).apply();
    }

    /**
     * Returns true only if reminders are still enabled and today has not been marked.
     */
    public boolean shouldShowRate() {
        boolean need = prefs.getBoolean("key_need_show_rate", true);
        if (need) {
            long today = AppUtils.getTodayStartMillis();
            // The key ends with today's start time in millis, so each new day gets a fresh key
            // that defaults to false. Keys from earlier days are never removed.
            boolean convinced = prefs.getBoolean("key_need_show_rate_today_" + today, false);
            return !convinced;
        }

        return false;
    }

    public void markRateShownToday() {
        prefs.edit().putBoolean("key_need_show_rate_today_" + AppUtils.getTodayStartMillis(), true).apply();
    }

    /**
     * Cycles the index through 0 to 6. For example, from 6 it becomes (6+1)%7 = 0.
     */
    public void advancePlayGameAdIndex() {
        int index = getPlayGameAdIndex();
        index = (index + 1) % 7;
        prefs.edit().putInt("key_play_game_ad_index", index).apply();
    }

    public int getPlayGameAdIndex() {
        return prefs.getInt("key_play_game_ad_index", 0);
    }

    /**
     * Content toggles all default to true until the user turns one off.
     */
    public boolean isFeaturedRecipeEnabled() {
        return prefs.getBoolean("KEY_SETTINGS_FEATURED_RECIPE", true);
    }

    public void setFeaturedRecipeEnabled(boolean enable) {
        prefs.edit().putBoolean("KEY_SETTINGS_FEATURED_RECIPE", enable).apply();
    }

    public boolean isHealthyRecipeEnabled() {
        return prefs.getBoolean("KEY_SETTINGS_HEALTHY_RECIPE", true);
    }

    public void setHealthyRecipeEnabled(boolean enable) {
        prefs.edit().putBoolean("KEY_SETTINGS_HEALTHY_RECIPE", enable).apply();
    }

    public boolean isKidFriendlyRecipeEnabled() {
        return prefs.getBoolean("KEY_SETTINGS_KID_FRIENDLY_RECIPE", true);
    }

    public void setKidFriendlyRecipeEnabled(boolean enable) {
        prefs.edit().putBoolean("KEY_SETTINGS_KID_FRIENDLY_RECIPE", enable).apply();
    }

    public boolean isVegetarianRecipeEnabled() {
        return prefs.getBoolean("KEY_SETTINGS_VEGETARIAN_RECIPE", true);
    }

    public void setVegetarianRecipeEnabled(boolean enable) {
        prefs.edit().putBoolean("KEY_SETTINGS_VEGETARIAN_RECIPE", enable).apply();
    }

    public boolean isTipEnabled() {
        return prefs.getBoolean("KEY_SETTINGS_TIP", true);
    }

    public void setTipEnabled(boolean enable) {
        prefs.edit().putBoolean("KEY_SETTINGS_TIP", enable).apply();
    }

    public boolean isLifestyleEnabled() {
        return prefs.getBoolean("KEY_SETTINGS_LIFESTYLE", true);
    }

    public void setLifestyleEnabled(boolean enable) {
        prefs.edit().putBoolean("KEY_SETTINGS_LIFESTYLE", enable).apply();
    }

    public void setLockScreenEnabled(boolean enable) {
        prefs.edit().putBoolean("key_display_lock_screen", enable).apply();
    }

    /**
     * Lock-screen display defaults to off.
     */
    public boolean isLockScreenEnabled() {
        return prefs.getBoolean("key_display_lock_screen", false);
    }

    public void setLockScreenGuideShown(boolean displayed) {
        prefs.edit().putBoolean(
                "key_displayed_lock_screen_guide", displayed).apply();
    }

    public boolean isLockScreenGuideShown() {
        return prefs.getBoolean(
                "key_displayed_lock_screen_guide", false);
    }

    public void setLockScreenRedTipEnabled(boolean enable) {
        prefs.edit().putBoolean(
                "key_display_lock_screen_red_tip", enable).apply();
    }

    public boolean isLockScreenRedTipEnabled() {
        return prefs.getBoolean("key_display_lock_screen_red_tip", false);
    }

    /**
     * Both this and isLockScreenRedTipActive just return the enabled flag; visibility and activity
     * have no separate storage.
     */
    public boolean isLockScreenRedTipVisible() {
        return isLockScreenRedTipEnabled();
    }

    public boolean isLockScreenRedTipActive() {
        return isLockScreenRedTipEnabled();
    }

    public void setLockScreenGuideState(int state) {
        prefs.edit().putInt("key_lock_screen_guide_state", state).apply();
    }

    /**
     * The caller supplies the default, which is returned until a state has been stored.
     */
    public int getLockScreenGuideState(int defaultState) {
        return prefs.getInt("key_lock_screen_guide_state", defaultState);
    }

    /**
     * Writes all three fields in one edit so they are applied together; the wallpaper must be
     * non-null.
     */
    public void saveLockScreenWallpaper(Wallpaper wallpaper) {
        prefs.edit()
                .putString("key_lock_screen_wallpaper_url", wallpaper.getUrl())
                .putString("key_lock_screen_wallpaper_search_text", wallpaper.getSearchText())
                .putString("key_lock_screen_wallpaper_search_code", wallpaper.getSearchCode())
                .apply();
    }

    /**
     * Returns null when no URL is stored or the URL is empty. The search text and code may come
     * back null even when a wallpaper is returned.
     */
    public Wallpaper getLockScreenWallpaper() {
        String url = prefs.getString("key_lock_screen_wallpaper_url", null);
        Wallpaper wallpaper = null;
        if (url != null && !url.isEmpty()) {
            String text = prefs.getString("key_lock_screen_wallpaper_search_text", null);
            String code = prefs.getString("key_lock_screen_wallpaper_search_code", null);
            wallpaper = new Wallpaper(url, text, code);
        }

        return wallpaper;
    }

    public void markNotificationReceived() {
        prefs.edit().putBoolean("KEY_SETTINGS_RECEIVED_NOTIFICATION", true).apply();
    }


    /**
     * Returns whether a notification counts as received. The checked marker is written before the
     * native day count is read, so the migration never repeats, even if a later step throws.
     */
    public boolean migrateAndCheckNotification() {
        boolean checked = prefs.getBoolean("KEY_CHECKED_PREVIOUS_VERSION", false);
        // Runs once: users with more than one day of use count as having received the notification.
        if (!checked) {
            prefs.edit().putBoolean("KEY_CHECKED_PREVIOUS_VERSION", true).apply();
            // A native handle is created here only to read the number of days used.
            RecipeMainHandle main = RecipeMainHandle.create(false, null, false);
            int opened = main.tastyDays();
            // For example, 2 days stores the flag and returns true. One day or fewer falls through
            // to the stored value, which is false unless markNotificationReceived has run.
            if (opened > 1) {
                prefs.edit().putBoolean("KEY_SETTINGS_RECEIVED_NOTIFICATION", true).apply();
                return true;
            }
        }

        return prefs.getBoolean("KEY_SETTINGS_RECEIVED_NOTIFICATION", false);
    }

}
