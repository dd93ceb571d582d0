/*
 * Receives two kinds of update: ListChange batches with their CommentList, and LessonProgress
 * values.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.ListChange;

import java.util.ArrayList;

@Keep
public abstract class LessonDetailsObserver {
    public abstract void onCommentsUpdate(ArrayList<ListChange> changes, CommentList comments);
    public abstract void onLessonProgressUpdate(LessonProgress progress);
}
