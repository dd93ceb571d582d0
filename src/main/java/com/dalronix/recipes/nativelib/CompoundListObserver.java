/*
 * Callback taking a batch of ListChange entries and the CompoundList they apply to.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.ListChange;

import java.util.ArrayList;

@Keep
public abstract class CompoundListObserver {
    public abstract void onUpdate(ArrayList<ListChange> changes, CompoundList items);
}
