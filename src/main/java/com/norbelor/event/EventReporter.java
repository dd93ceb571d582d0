package com.norbelor.event;

import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.event.AnalyticsEvent;

/**
 * Records one analytics event, unless the server's config has closed its key. Every event front
 * ends here.
 */
public class EventReporter {

    public static void report(String key, String value) {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        if (!manager.isSqlKeyOpen(key)) return;
        AnalyticsEvent event = new AnalyticsEvent();
        event.key = key;
        event.value = value;
        manager.enqueueEvent(event);
    }
}
