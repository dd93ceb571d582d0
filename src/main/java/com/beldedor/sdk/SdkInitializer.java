package com.beldedor.sdk;

import android.content.Context;

import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.util.prefs.PrefsStore;

/**
 * Starts what the ad SDK's events need. Where the app has started analytics already, that start
 * stands.
 */
public class SdkInitializer {

    public static void init(Context appCtx) {
        PrefsStore.init(appCtx);
        AnalyticsManager.getInstance().initialize(appCtx, "", "");
    }
}
