/*
 * Uploads waiting events once flush finds a status provider, a user id and a network. It queues
 * itself on the provider's database queue, and onVoidExec then reads up to 100 waiting rows at a
 * time and posts them with the user id, app id and channel. Sent rows are deleted, while rows of a
 * failed post get failtime raised by one. The loop continues only while a full batch was read, and
 * a failed upload ends it for this flush.
 */
package com.beldedor.analytics.session.tracker.impl;

import android.database.sqlite.SQLiteDatabase;

import com.beldedor.analytics.AnalyticsConfig;
import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.session.SessionTracker;
import com.beldedor.analytics.session.StatusProvider;
import com.beldedor.analytics.util.ServerClient;
import com.beldedor.db.order.SqlOrder;
import com.beldedor.db.order.SqlOrderCallback;
import com.beldedor.db.queue.CursorReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the waiting rows of EventTable2 (sendState 1) in ID order, in batches, on the database
 * queue's thread. Rows the server took are deleted; on a failure they stay, with failtime counted
 * up, and go with the next flush.
 */
public class DefaultSessionTracker implements SessionTracker, SqlOrderCallback {
    private static final int BATCH = 100;

    private StatusProvider statusProvider;

    @Override
    public void setStatusProvider(StatusProvider provider) {
        this.statusProvider = provider;
    }

    @Override
    public void flush() {
        // Each condition is checked at call time; when any fails nothing is queued, and the rows
        // wait for a later flush or onUserIdChanged.
        if (statusProvider != null && statusProvider.hasUserId() && statusProvider.isNetworkAvailable()) {
            statusProvider.enqueueCallbackOrder(this, null);
        }
    }

    @Override
    public void onUserIdChanged() {
        flush();
    }

    @Override
    public void onVoidExec(SqlOrder order, SQLiteDatabase db) {
        // Starting at BATCH makes the loop run at least once. For example, 250 waiting rows go as
        // 100, 100 and 50, and the loop stops after the batch of 50. Exactly 200 rows need a third
        // query, which reads 0 rows and returns.
        int count = BATCH;
        while (count == BATCH) {
            JSONArray events = new JSONArray();
            long lastId = 0;
            CursorReader reader = new CursorReader();
            reader.setCursor(db.rawQuery("SELECT ID, key, value, msgKey, level, date FROM EventTable2"
                    + " WHERE sendState=1 ORDER BY ID LIMIT " + BATCH, null));
            try {
                for (reader.moveToFirst(); reader.hasMore(); reader.moveToNext()) {
                    JSONObject event = new JSONObject();
                    event.put("key", reader.getString("key"));
                    event.put("value", reader.getString("value"));
                    event.put("msgKey", reader.getString("msgKey"));
                    event.put("level", reader.getInt("level"));
                    // date is read as text and parsed, so a value that is not a plain integer
                    // throws and ends the reading of this batch; the rows read before it are still
                    // sent.
                    event.put("date", Long.parseLong(reader.getString("date")));
                    events.put(event);
                    // lastId ends as the highest ID read, since rows come in ascending ID order,
                    // and the update or delete below covers every ID up to it.
                    lastId = reader.getInt("ID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reader.close();
            }
            count = events.length();
            if (count == 0) return;
            Object[] upTo = new Object[]{lastId};
            if (!upload(events)) {
                // Only rows at or below lastId are touched, so rows added with higher IDs while
                // the upload ran keep their state for the next pass.
                db.execSQL("UPDATE EventTable2 SET failtime=failtime+1 WHERE sendState=1 AND ID<=?", upTo);
                return;
            }
            db.execSQL("DELETE FROM EventTable2 WHERE sendState=1 AND ID<=?", upTo);
        }
    }

    private boolean upload(JSONArray events) {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        AnalyticsConfig config = manager.getConfig();
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", config.userId);
            body.put("app_id", config.appId);
            body.put("channel", config.channel);
            body.put("events", events);
            return ServerClient.request(manager.getContext(), "analytics/events", body.toString()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onQueryResult(SqlOrder order, CursorReader reader) {
    }

    @Override
    public void onUpdateResult(SqlOrder order, boolean result) {
    }
}
