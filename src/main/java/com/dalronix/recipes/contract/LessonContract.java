/*
 * Lesson screen contract: the view gets the lesson's progress with its details handle and, through
 * a separate call, list change batches. The presenter binds to the view and loads data, on top of
 * the base view states and start/stop lifecycle.
 */
package com.dalronix.recipes.contract;

import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.LessonDetailsHandle;
import com.dalronix.recipes.nativelib.LessonProgress;

import java.util.ArrayList;

/**
 * Lesson
 */
public interface LessonContract {

    interface LessonView extends BaseContract.BaseView {
        void onLessonLoaded(LessonProgress progress, LessonDetailsHandle detailsHandle);

        void onListChanged(ArrayList<ListChange> changes, CompoundList items);
    }

    interface LessonPresenter extends BaseContract.BasePresenter {
        void attachView(LessonView view);

        void loadData();
    }
}
