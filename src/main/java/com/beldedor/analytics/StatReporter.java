package com.beldedor.analytics;

import android.content.Context;

import com.norbelor.event.EventReporter;

/**
 * Records which ad product and channel the ad config named, as one event.
 */
public class StatReporter {

    public static void report(Context context, String productId, String channelId) {
        EventReporter.report("_PRODUCT", productId + "_" + channelId);
    }
}
