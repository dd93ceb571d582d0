/*
 * Callback contract through which lesson code receives newly created list and details handles;
 * subclasses implement both methods.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public abstract class LessonObserver {
    public abstract void onListHandleCreate(@android.support.annotation.NonNull CompoundListHandle handle);

    public abstract void onDetailsHandleCreate(@android.support.annotation.NonNull LessonDetailsHandle handle);
}
