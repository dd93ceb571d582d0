package com.beldedor.analytics.checkin.report;

import android.content.Context;

import com.beldedor.analytics.AnalyticsConfig;
import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.util.ServerClient;
import com.beldedor.analytics.util.prefs.PrefsStore;
import com.beldedor.core.device.DeviceInfo;
import com.beldedor.util.NetworkType;

import org.json.JSONObject;

/**
 * Tells the analytics server that this install is alive. The time is recorded only once the
 * server has taken the check-in, so a failed one is tried again at the next start.
 */
public class CheckinReporter {

    public static void report() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        Context context = manager.getContext();
        AnalyticsConfig config = manager.getConfig();
        try {
            JSONObject body = new JSONObject();
            body.put("key", PrefsStore.getString("checkin_key"));
            body.put("user_id", config.userId);
            body.put("app_id", config.appId);
            body.put("channel", config.channel);
            body.put("version_code", config.versionCode);
            body.put("package", context.getPackageName());
            body.put("android_id", DeviceInfo.getAndroidId(context));
            body.put("model", DeviceInfo.getModel());
            body.put("system_version", DeviceInfo.getSystemVersion());
            body.put("language", DeviceInfo.getLanguage(context));
            body.put("net", NetworkType.getNetworkName(context));
            if (ServerClient.request(context, "analytics/checkin", body.toString()) != null) {
                manager.recordCheckin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
