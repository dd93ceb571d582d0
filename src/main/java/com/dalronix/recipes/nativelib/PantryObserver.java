/*
 * Receives pantry results: a CompoundList when a search finishes, a success flag for ingredient
 * loading, and suggestions paired with the string they were requested for.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public abstract class PantryObserver {
    public abstract void onSearchFinish(@android.support.annotation.NonNull CompoundList compound_list);

    public abstract void onIngredientsLoad(boolean success);

    public abstract void onIngredientsSuggest(@android.support.annotation.NonNull String str, @android.support.annotation.NonNull java.util.ArrayList<String> suggestions);
}
