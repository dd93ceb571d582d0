package com.norbelor.stats;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.util.prefs.PrefsStore;
import com.norbelor.event.EventReporter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's analytics front: starts AnalyticsManager and records its events.
 */
public class StatsAgent {

    public static void init(Context context, String appId, String channel) {
        PrefsStore.init(context);
        AnalyticsManager.getInstance().initialize(context, appId, channel);
    }

    /**
     * The params go with the event as one JSON object; null params as "".
     */
    public static void onEvent(String eventName, HashMap<String, String> params) {
        EventReporter.report(eventName, params == null ? "" : new JSONObject(params).toString());
    }

    /**
     * The analytics user id; null until the server has given one.
     */
    public static String getClientId() {
        String id = AnalyticsManager.getInstance().getConfig() == null
                ? null : AnalyticsManager.getInstance().getConfig().userId;
        return TextUtils.isEmpty(id) ? PrefsStore.getString("userId") : id;
    }
}
