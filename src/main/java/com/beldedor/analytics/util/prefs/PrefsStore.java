package com.beldedor.analytics.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics and promotion state, kept in one SharedPreferences file. Before init every
 * getter gives its default and every put is dropped.
 */
public class PrefsStore {
    private static SharedPreferences prefs;

    public static boolean isInitialized() {
        return prefs != null;
    }

    public static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("beldedor_analytics", Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static void putString(String key, String value) {
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public static long getLong(String key) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public static void putLong(String key, long value) {
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    /**
     * Also reads a number stored as text ("1"); anything else gives 0.
     */
    public static int getInt(String key) {
        Object value = get(key);
        if (value instanceof Integer) return (Integer) value;
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object get(String key) {
        return prefs == null ? null : prefs.getAll().get(key);
    }
}
