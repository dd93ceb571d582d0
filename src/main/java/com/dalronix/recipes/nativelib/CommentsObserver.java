/*
 * Callback taking a batch of ListChange entries with the CommentList they were computed against.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.ListChange;

import java.util.ArrayList;

@Keep
public abstract class CommentsObserver {
    public abstract void onCommentsUpdate(ArrayList<ListChange> changes, CommentList comments);
}
