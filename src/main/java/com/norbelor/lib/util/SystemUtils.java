/*
 * Small helpers that cast a system service to the caller's type and draw random integers from an
 * inclusive range.
 */
package com.norbelor.lib.util;

import android.content.Context;

public class SystemUtils {

    private static final String TAG = SystemUtils.class.getSimpleName();

    @SuppressWarnings("unchecked")
    public static <T> T getSystemService(final Context context, final String name) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the result is
        // assigned.
        return (T) context.getSystemService(name);
    }

    public static int randomInt(final int max) {
        return randomInt(0, max);
    }

    public static int randomInt(final int min, final int max) {
        final double number = Math.random();
        // Both bounds are inclusive. With min 1 and max 6, [0, 1) scales to [0, 6), truncates to 0
        // through 5, and then 1 is added.
        return (int) (number * (max - min + 1)) + min;
    }
}
