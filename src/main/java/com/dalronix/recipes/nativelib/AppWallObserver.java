/*
 * Callback taking a batch of ListChange entries and the AppList they describe.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

import com.norbelor.nativelib.ListChange;

import java.util.ArrayList;

@Keep
public abstract class AppWallObserver {
    public abstract void onAppsUpdate(ArrayList<ListChange> changes, AppList apps);
}
