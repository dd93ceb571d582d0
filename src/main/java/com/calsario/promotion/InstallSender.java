package com.calsario.promotion;

import android.content.Context;

import com.beldedor.analytics.AnalyticsConfig;
import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.callback.ResultCallback;
import com.beldedor.analytics.util.ServerClient;
import com.beldedor.analytics.util.prefs.PrefsStore;

import org.json.JSONObject;

/**
 * Reports this install and its promotion to the server. send() arms it with a callback; resume()
 * makes the request on its own thread, and the callback gets the server's answer ("ok" when it
 * was taken) or "" when it failed.
 */
class InstallSender {
    private ResultCallback callback;
    private volatile boolean sending;

    boolean isSending() {
        return sending;
    }

    void send(ResultCallback callback) {
        this.callback = callback;
    }

    synchronized void resume() {
        if (sending || callback == null) return;
        sending = true;
        final ResultCallback cb = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    answer = ServerClient.request(AnalyticsManager.getInstance().getContext(),
                            "analytics/install", body().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Still sending while the callback records the answer, so that no second send
                // starts before the install is marked sent.
                cb.onResult(answer == null ? "" : answer.trim());
                sending = false;
            }
        }, "install_sender").start();
    }

    private static JSONObject body() throws Exception {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        AnalyticsConfig config = manager.getConfig();
        Context context = manager.getContext();
        JSONObject body = new JSONObject();
        body.put("app_key", config.appId);
        body.put("user_id", config.userId);
        body.put("package", context.getPackageName());
        body.put("promotion_id", PromotionTracker.getPromotionId());
        body.put("channel", PrefsStore.getString("promotion_channel"));
        body.put("referrer", PrefsStore.getString("receive_reffer"));
        body.put("gaid", PromotionTracker.getAdvertisingId());
        return body;
    }
}
