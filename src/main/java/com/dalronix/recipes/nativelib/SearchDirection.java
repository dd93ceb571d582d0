/*
 * Enum of three constants, marked @Keep so that minification does not rename them.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public enum SearchDirection {
    RECIPE_DETAILS, TIP_DETAILS, OUT
}
