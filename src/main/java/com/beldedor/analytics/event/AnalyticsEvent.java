package com.beldedor.analytics.event;

/**
 * One row of EventTable2: what AnalyticsManager.enqueueEvent stores and the session tracker
 * uploads.
 */
public class AnalyticsEvent {
    public String key;
    public String value;
    public String msgKey;
    public int sendState;
    public int level = 3;
    public long date;
}
