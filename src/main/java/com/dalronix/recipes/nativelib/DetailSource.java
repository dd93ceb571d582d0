/*
 * Nine-constant enum; reordering the constants changes ordinal(), and renaming them changes name()
 * and valueOf() lookups.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public enum DetailSource {
    LIST,
    FAVORITE,
    SEARCH_RESULT,
    SHARING,
    RECOMMENDATION,
    RECOMMENDATION_NOTIFICATION,
    BOTTOM_NAVIGATION,
    WORK_SHARING,
    TOPIC
}
