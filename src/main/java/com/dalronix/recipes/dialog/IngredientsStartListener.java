/*
 * Receives the lesson and position when IngredientsDialog's start button is pressed.
 */
package com.dalronix.recipes.dialog;

import com.dalronix.recipes.nativelib.Lesson;

public interface IngredientsStartListener {
    void onStart(Lesson lesson, int position);
}
