/*
 * Unchecked-cast view lookups on a window, a view tree or an activity, plus a mapping from a fling
 * velocity to the direction code that the snapping layout manager tests.
 */
package com.norbelor.lib.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ViewFinder {

    public static <T extends View> T findView(Window window, int viewId) {
        // The cast is unchecked, so a wrong T throws ClassCastException at the caller's
        // assignment, not here.
        return (T) window.findViewById(viewId);
    }

    public static <T extends View> T findView(View viewTree, int viewId) {
        return (T) viewTree.findViewById(viewId);
    }

    public static <T extends View> T findView(Activity viewTree, int viewId) {
        return (T) viewTree.findViewById(viewId);
    }

    // 2 for a positive velocity, otherwise 1
    public static int getFlingDirection(float flingVelocity) {
        return (flingVelocity > 0 ? 2 : 1);
    }
}
