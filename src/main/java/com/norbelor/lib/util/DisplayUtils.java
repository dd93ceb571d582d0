/*
 * Converts between dp and pixels using a display density, and reads system dimensions by their
 * resource name.
 */
package com.norbelor.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private static final String TAG = DisplayUtils.class.getSimpleName();

    public static int getStatusBarHeight(Context context) {
        final Resources resources = context.getResources();
        int result = getDimensionByName(resources, "status_bar_height");
        // A missing or zero system dimension falls back to 24 dp on API 23 and later and to 25 dp
        // before that, which is 72 or 75 pixels at density 3.
        return result > 0 ? result : dpToPx(resources, Build.VERSION.SDK_INT >= 23 ? 24 : 25);
    }

    public static int getDimensionByName(final Resources res, final String name) {
        int dimensionId;
        try {
            // getIdentifier() returns 0 for an unknown name, and getDimensionPixelSize(0) then
            // throws. Any Throwable becomes 0, which callers read as not found.
            dimensionId = res.getIdentifier(name, "dimen", "android");
            return res.getDimensionPixelSize(dimensionId);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return scaleToPixels(scale, dp);
    }

    public static int dpToPx(Resources res, float dp) {
        return dpToPx(res.getDisplayMetrics(), dp);
    }

    public static int dpToPx(DisplayMetrics dm, float dp) {
        final float scale = dm.density;
        return scaleToPixels(scale, dp);
    }

    public static int pxToDp(Context context, int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return scaleToDp(scale, px);
    }

    public static int scaleToPixels(final float scale, float dp) {
        // Rounds to the nearest pixel with halves going up, so 14 dp at density 2.625 is 36.75 and
        // gives 37.
        return (int) Math.round(dp * scale);
    }

    public static int scaleToDp(final float scale, int px) {
        // The int is divided as a float before rounding, so 100 px at density 3 is 33.33 and gives
        // 33.
        return (int) Math.round(px / scale);
    }
}
