package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

/**
 * User interactions that may trigger the rating hint.
 */
@Keep
public enum RatingHintTrigger {
    /**
     * Reordering changes ordinal() and renaming changes name(), and both are visible to any code
     * matching these constants.
     */
    NONE,
    ADDED_AS_FAVORTE,
    CHECKED_INGREDIENTS_DIRECTIONS,
    BOTH,
}
