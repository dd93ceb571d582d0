package com.beldedor.analytics;

import android.app.Application;
import android.os.SystemClock;

import com.beldedor.analytics.util.prefs.PrefsStore;
import com.calsario.promotion.PromotionTracker;
import com.dalronix.recipes.Screen;
import com.norbelor.stats.StatsAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The analytics start as App makes it (StatsAgent.init), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {

    @Test
    public void startChecksInReportsTheInstallOnceAndUploadsEventsOnceTheServerIsUp() throws Exception {
        Screen.startServer();
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore.init(app);
        // An install that came through a referral, as an install-referrer receiver would store it.
        PrefsStore.putString("receive_reffer", "utm_source=test");
        StatsAgent.init(app, "test-app", "test");

        await(() -> StatsAgent.getClientId() != null);
        final String userId = StatsAgent.getClientId();
        await(() -> count("checkin", userId) == 1);
        assertTrue(!AnalyticsManager.getInstance().shouldCheckin());

        // Only the first start in a process counts: where an earlier one (App's) gave no app
        // key, the test gives it. The install goes once, however often it is asked for.
        if (AnalyticsManager.getInstance().getConfig().appId.isEmpty()) {
            AnalyticsManager.getInstance().getConfig().appId = "test-app";
        }
        // asked for again and again, while the answer arrives and after
        for (long end = System.currentTimeMillis() + 10000; !"1".equals(PrefsStore.getString("is_send_install"))
                && System.currentTimeMillis() < end; ) {
            PromotionTracker.sendInstall();
        }
        for (int i = 0; i < 50; i++) {
            PromotionTracker.sendInstall();
            Thread.sleep(10);
        }
        await(() -> count("install", userId) > 0);
        SystemClock.sleep(1500);
        Thread.sleep(300);
        assertEquals(1, count("install", userId));

        StubServer.stop();
        StatsAgent.onEvent("while_down", null);
        SystemClock.sleep(200);
        Thread.sleep(500);
        StubServer.start(StubServer.PORT);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("n", "1");
        StatsAgent.onEvent("once_up", params);
        await(() -> events(userId).contains("while_down") && events(userId).contains("once_up"));
        assertEquals("{\"n\":\"1\"}", eventValue(userId, "once_up"));
    }

    @Test
    public void keysTheServerConfigClosesAreNotRecorded() throws Exception {
        Screen.startServer();
        StatsAgent.init(RuntimeEnvironment.getApplication(), "test-app", "test");
        await(() -> StatsAgent.getClientId() != null);
        final String userId = StatsAgent.getClientId();
        // The start has applied the server's own config once it has checked in.
        await(() -> count("checkin", userId) == 1);
        AnalyticsManager manager = AnalyticsManager.getInstance();
        manager.applyConfigJson("{\"config_ver\":\"2\",\"keys\":{\"closed_key\":{\"open\":\"0\"},\"open_key\":{\"open\":\"1\"}}}");
        StatsAgent.onEvent("closed_key", null);
        StatsAgent.onEvent("open_key", null);
        await(() -> events(userId).contains("open_key"));
        assertTrue(!events(userId).contains("closed_key"));
        manager.applyConfigJson("{\"config_ver\":\"1\",\"keys\":{}}");
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return;
            SystemClock.sleep(100);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    private static JSONArray received(String kind) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + StubServer.PORT + "/analytics/received?kind=" + kind).openStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONArray(s.hasNext() ? s.next() : "[]");
        }
    }

    private static int count(String kind, String userId) throws Exception {
        JSONArray items = received(kind);
        int n = 0;
        for (int i = 0; i < items.length(); i++) {
            if (userId.equals(items.getJSONObject(i).optString("user_id"))) n++;
        }
        return n;
    }

    private static String events(String userId) throws Exception {
        StringBuilder keys = new StringBuilder();
        JSONArray uploads = received("events");
        for (int i = 0; i < uploads.length(); i++) {
            JSONObject upload = uploads.getJSONObject(i);
            if (!userId.equals(upload.optString("user_id"))) continue;
            JSONArray events = upload.getJSONArray("events");
            for (int j = 0; j < events.length(); j++) {
                keys.append(events.getJSONObject(j).getString("key")).append(' ');
            }
        }
        return keys.toString();
    }

    private static String eventValue(String userId, String key) throws Exception {
        JSONArray uploads = received("events");
        for (int i = 0; i < uploads.length(); i++) {
            JSONArray events = uploads.getJSONObject(i).getJSONArray("events");
            for (int j = 0; j < events.length(); j++) {
                if (key.equals(events.getJSONObject(j).getString("key"))) {
                    return events.getJSONObject(j).getString("value");
                }
            }
        }
        return null;
    }
}
