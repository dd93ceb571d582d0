/*
 * Callback that CourseFinishDialog invokes when its confirm button is pressed.
 */
package com.dalronix.recipes.dialog;

public interface CourseFinishListener {
    void onConfirm();
}
