/*
 * Keeps the SDK's values in one private SharedPreferences file: put chooses the editor method from
 * the runtime type of the value, and get chooses the getter from the runtime type of the default,
 * so a key should be read with a default of the type it was stored with. Reading a key with a
 * default of another type fails with a ClassCastException from SharedPreferences.
 */
package com.beldedor.playableads.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the SDK kept in its own SharedPreferences; a value is read back with the type of
 * the default that is passed.
 */
public final class PrefsUtils {
    private static final String NAME = "playable_ads";

    private PrefsUtils() {
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its toString() text, so a Double 1.5 comes back as the
            // string "1.5"; a null value removes the key, as putString(key, null) does.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() writes to disk in the background, but a get right after already sees the new
        // value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A String default, a null default or a default of any other type reads the key as a
        // string; with a null default a missing key gives null.
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
