/*
 * Three-constant enum; @Keep preserves its names through code shrinking.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public enum DailySource {
    APP_LAUNCH,
    NOTIFICATION,
    TAB_SWITCHING
}
