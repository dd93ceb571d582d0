/*
 * Two-constant enum, marked @Keep so that minification leaves its names intact.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public enum SearchSource {
    HOME_ICON, TOPIC_NOTIFICATION
}
