/*
 * Builds the ad-event report URL for this install from the analytics manager's config and the
 * device's version and id.
 */
package com.norbelor.common;

import android.content.Context;

import com.beldedor.analytics.AnalyticsConfig;
import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.util.ServerClient;
import com.beldedor.core.device.DeviceInfo;
import com.beldedor.sdk.common.util.ParamsBuilder;

import java.util.HashMap;

public class RequestParams {

    /**
     * The ad-event report address with this install's params, ready for more "&k=v" params.
     * Needs StatsAgent.init first.
     */
    public static String getCommonParams() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        Context context = manager.getContext();
        AnalyticsConfig config = manager.getConfig();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", config.appId);
        params.put("channel", config.channel);
        params.put("user_id", config.userId);
        params.put("package", context.getPackageName());
        params.put("version_code", DeviceInfo.getVersionCode(context));
        params.put("android_id", DeviceInfo.getAndroidId(context));
        // The six params are appended to the "analytics/ad_event" server URL, so callers append
        // theirs after them.
        return new ParamsBuilder().putAll(params).build(ServerClient.url(context, "analytics/ad_event"));
    }
}
