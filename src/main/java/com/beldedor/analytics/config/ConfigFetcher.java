/*
 * Asks the analytics server, through ServerClient, for this install's user id and for the config,
 * and hands each answer to AnalyticsManager. The id goes through setUserId and the config text
 * through applyConfigJson. Both methods block the caller's thread for the request, and a null
 * answer leaves the manager unchanged.
 */
package com.beldedor.analytics.config;

import android.content.Context;

import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.util.ServerClient;
import com.beldedor.core.device.DeviceInfo;
import com.beldedor.sdk.common.util.ParamsBuilder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the analytics server for this install's user id and for the event key config. Both run on
 * the caller's thread; a failed request changes nothing.
 */
public class ConfigFetcher {

    public void fetchUserId() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        Context context = manager.getContext();
        try {
            JSONObject body = new JSONObject();
            body.put("app_id", manager.getConfig().appId);
            body.put("package", context.getPackageName());
            body.put("android_id", DeviceInfo.getAndroidId(context));
            String answer = ServerClient.request(context, "analytics/user_id", body.toString());
            if (answer != null) {
                // optString gives "" when the answer has no user_id, so such an answer still calls
                // setUserId, with an empty string.
                manager.setUserId(new JSONObject(answer).optString("user_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchConfig() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        Context context = manager.getContext();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", manager.getConfig().appId);
        params.put("package", context.getPackageName());
        // The body is null, so ServerClient sends a GET, and the parameters reach the server only
        // through what ParamsBuilder builds from them and the path.
        String answer = ServerClient.request(context,
                new ParamsBuilder().putAll(params).build("analytics/config"), null);
        if (answer != null) {
            manager.applyConfigJson(answer);
        }
    }
}
