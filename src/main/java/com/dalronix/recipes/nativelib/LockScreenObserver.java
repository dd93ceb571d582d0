/*
 * Receives lock screen updates: a Wallpaper, a greeting paired with a name, and an integer error
 * code. Subclasses implement all three callbacks.
 */
package com.dalronix.recipes.nativelib;

import android.support.annotation.Keep;

@Keep
public abstract class LockScreenObserver {
    public abstract void onWallpaperUpdate(@android.support.annotation.NonNull Wallpaper wallpaper);

    public abstract void onGreetingUpdate(@android.support.annotation.NonNull String greeting, @android.support.annotation.NonNull String name);

    public abstract void onError(int errorCode);
}
