package com.norbelor.nativelib;

import com.dalronix.recipes.nativelib.Core;

/**
 * Hands the app's life events on to the data core: each start counts the day and refreshes the
 * configuration.
 */
final class AppLifecycleListenerImpl extends AppLifecycleListener {
    @Override
    public void onAppStarted() {
        Core.onAppStarted();
    }

    @Override
    public void onAppBecameForeground() {
        Core.onAppForeground();
    }

    @Override
    public void onAppBecameBackground() {
    }
}
