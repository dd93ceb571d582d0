/*
 * Abstract callback with a single method that receives a CompoundList; subclasses supply the
 * handling.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public abstract class RecipeMainObserver {
    public abstract void onTodaysUpdate(CompoundList todays);
}
