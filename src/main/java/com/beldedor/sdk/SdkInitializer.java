package com.beldedor.sdk;

import android.content.Context;

import com.beldedor.analytics.util.prefs.PrefsStore;

/**
 * Opens the stored analytics state that the ad SDK's device facts read. The ad events go through
 * the analytics the app has started (StatsAgent.init).
 */
public class SdkInitializer {

    public static void init(Context appCtx) {
        PrefsStore.init(appCtx);
    }
}
