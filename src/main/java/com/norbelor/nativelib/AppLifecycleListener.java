package com.norbelor.nativelib;

import android.support.annotation.Keep;

/**
 * Tells the core about the app's life: started, came to the foreground, went to the background.
 */
@Keep
public abstract class AppLifecycleListener {
    public abstract void onAppStarted();

    public abstract void onAppBecameForeground();

    public abstract void onAppBecameBackground();

    public static AppLifecycleListener Create(String packageName, int versionCode) {
        return new AppLifecycleListenerImpl();
    }
}
