/*
 * Mutable holder of the manager's runtime settings, filled during startup and read through
 * getConfig.
 */
package com.beldedor.analytics;

import java.util.Map;

public class AnalyticsConfig {
    public String userId;
    public String appId;
    public int versionCode;
    public String channel;
    public long lastCheckinTime;
    public Map<String, String> extras;
    public Map<String, Object> configMap;
}
