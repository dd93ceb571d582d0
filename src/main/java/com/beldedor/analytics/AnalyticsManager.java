/*
 * Runs an analytics singleton that turns events into SQL orders for a local SQLite queue, and
 * keeps the user id, checkin time and remote key switches in an AnalyticsConfig. initialize
 * creates a background handler thread and the SqlQueue, then posts runStartupTasks to load prefs
 * and device data, apply any cached config and start remote fetches. Until initialize runs,
 * getConfig returns null and queued orders are dropped. Committed inserts into EventTable2 call
 * back into onTableChanged on the queue's thread.
 */
package com.beldedor.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.beldedor.analytics.checkin.report.CheckinReporter;
import com.beldedor.analytics.config.ConfigFetcher;
import com.beldedor.db.helper.TableChangeListener;
import com.beldedor.db.order.OrderType;
import com.beldedor.db.order.SqlOrder;
import com.beldedor.db.order.SqlOrderCallback;
import com.beldedor.db.order.SqlOrderFactory;
import com.beldedor.db.queue.SqlExecutor;
import com.beldedor.db.queue.SqlQueue;
import com.beldedor.analytics.device.info.DeviceInfoManager;
import com.beldedor.analytics.event.AnalyticsEvent;
import com.beldedor.analytics.session.SessionTracker;
import com.beldedor.analytics.session.StatusProvider;
import com.beldedor.analytics.session.tracker.impl.DefaultSessionTracker;
import com.beldedor.analytics.util.AppUtils;
import com.beldedor.analytics.util.prefs.PrefsStore;
import com.norbelor.listener.UserIdListener;
import com.calsario.promotion.PromotionTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager implements StatusProvider, TableChangeListener {
    private static AnalyticsManager instance = null;

    private AnalyticsConfig config;
    private SqlExecutor orderQueue;
    private Handler handler;
    private Context appContext;
    private ConfigFetcher configFetcher;
    private SessionTracker sessionTracker;
    private List<UserIdListener> userIdListeners;

    /**
     * Set at the end of the first initialize; later calls are ignored, even with a different appId
     * or channel.
     */
    private boolean initialized;
    private long lastCheckinRefresh;

    /**
     * Lazily creates the single instance with double-checked locking; the instance does no setup
     * until initialize.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, starts the manager's own handler
     * thread and makes this object the session tracker's status provider.
     */
    private void initComponents(Context context) {
        this.appContext = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("avidlyanalysis_controller");
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.config = new AnalyticsConfig();
        this.sessionTracker = new DefaultSessionTracker();
        this.sessionTracker.setStatusProvider(this);
    }

    public AnalyticsConfig getConfig() {
        return config;
    }

    /**
     * Opens the queue on a database named channelTable plus the app's file suffix, at schema
     * version 4, and listens for EventTable2 changes. Startup work is posted rather than run, so
     * the prefs and file reads happen off the caller's thread.
     */
    public void initialize(Context context, String appId, String channel) {
        if (!initialized) {
            initComponents(context);
            config.channel = channel;
            config.appId = appId;

            orderQueue = new SqlQueue();
            String dbName = "channelTable" + AppUtils.getFileSuffix(appContext) + ".db";
            orderQueue.init(appContext, dbName, 4);
            orderQueue.setResultListener("EventTable2", this);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runStartupTasks();
                }
            }, 0L);

            initialized = true;
        }
    }

    /**
     * Runs on the manager's handler thread. Device info and PrefsStore are set up first because
     * userId, the last checkin time and checkin_key are all read from PrefsStore.
     */
    private void runStartupTasks() {
        resetSendState();

        if (!DeviceInfoManager.getInstance().isInitialized()) {
            DeviceInfoManager.getInstance().init(appContext);
        }

        if (!PrefsStore.isInitialized()) {
            PrefsStore.init(appContext);
        }

        config.userId = PrefsStore.getString("userId");
        config.versionCode = AppUtils.getVersionCode(appContext);
        config.lastCheckinTime = PrefsStore.getLong("sp_key_last_checkin_time");

        // Seeds checkin_key only when it is empty, so a stored value is never replaced.
        if (TextUtils.isEmpty(PrefsStore.getString("checkin_key"))) {
            PrefsStore.putString("checkin_key", "_CI");
        }

        sessionTracker.flush();

        if (configFetcher == null) {
            configFetcher = new ConfigFetcher();
        }

        if (TextUtils.isEmpty(config.userId)) {
            configFetcher.fetchUserId();
        }

        // Apply the cached config file if there is one
        File filesDir = appContext.getFilesDir();
        // The cached file is applied before fetchConfig is called, so isSqlKeyOpen answers from
        // the last saved config in the meantime.
        if (filesDir.exists()) {
            File configFile = new File(filesDir, "config_json_" + AppUtils.getFileSuffix(appContext) + ".txt");
            String cachedConfig = AppUtils.readFile(configFile);
            if (!TextUtils.isEmpty(cachedConfig)) {
                applyConfigJson(cachedConfig);
            }
        }

        configFetcher.fetchConfig();

        PromotionTracker.loadPromotionConfig();

        // At startup the install is sent only if a user id is already stored; otherwise setUserId
        // sends it once an id arrives.
        if (PromotionTracker.loadPromotionState() || !TextUtils.isEmpty(PrefsStore.getString("receive_reffer"))) {
            if (!TextUtils.isEmpty(config.userId)) {
                PromotionTracker.sendInstall();
            }
        }

        if (shouldCheckin()) {
            CheckinReporter.report();
        }
    }

    /**
     * True on the first run, when lastCheckinTime is 0, which also records now; otherwise true
     * only once more than 21595000 ms have passed. Example: a last checkin at 1000 and now at
     * 21596000 give a gap of exactly 21595000, so false; one ms later gives true.
     */
    public boolean shouldCheckin() {
        boolean result = true;
        if (config.lastCheckinTime == 0L) {
            // First run: record the timestamp, check in anyway
            recordCheckin();
        } else if (System.currentTimeMillis() - config.lastCheckinTime <= 21595000L) {
            // Too soon since the last checkin
            result = false;
        }
        return result;
    }

    public void recordCheckin() {
        PrefsStore.putLong("sp_key_last_checkin_time", System.currentTimeMillis());
        config.lastCheckinTime = System.currentTimeMillis();
    }

    /**
     * Empty ids are ignored. A first or different id is saved to config and prefs before the
     * tracker and listeners hear of it. The install post runs one second later for every non-empty
     * id, changed or not.
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            boolean changed = TextUtils.isEmpty(config.userId) || !config.userId.equals(userId);
            if (changed) {
                getConfig().userId = userId;
                PrefsStore.putString("userId", userId);
                if (!TextUtils.isEmpty(userId)) {
                    sessionTracker.onUserIdChanged();
                    notifyUserIdListeners();
                }
            }

            if (PromotionTracker.loadPromotionState() || !TextUtils.isEmpty(PrefsStore.getString("receive_reffer"))) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PromotionTracker.sendInstall();
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Listeners are copied under the list's lock and called outside it; an exception from one
     * listener skips the rest and is swallowed.
     */
    private void notifyUserIdListeners() {
        if (userIdListeners != null && !TextUtils.isEmpty(config.userId)) {
            try {
                ArrayList<UserIdListener> copy = new ArrayList<UserIdListener>();
                synchronized (userIdListeners) {
                    copy.addAll(userIdListeners);
                }
                for (UserIdListener listener : copy) {
                    listener.onUserId(config.userId);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Open by default when there is no config, no sql_keys map or no entry for the key. An entry
     * is open only when its open field reads as 1: {"open":"1"} and {"open":1} give true, while an
     * entry without open gives false, since optString returns an empty string.
     */
    public boolean isSqlKeyOpen(String key) {
        if (config == null || config.configMap == null) return true;
        Object keysObj = config.configMap.get("sql_keys");
        if (keysObj == null || !(keysObj instanceof Map)) return true;

        Map<String, JSONObject> keysMap = (Map<String, JSONObject>) keysObj;
        if (!keysMap.containsKey(key)) return true;

        Object entry = keysMap.get(key);
        if (entry instanceof JSONObject) {
            JSONObject json = (JSONObject) entry;
            String open = json.optString("open");
            if (open != null) {
                return open.equals("1");
            }
        }
        return true;
    }

    /**
     * Ignores empty text and the string null. The raw text is saved to the cache file before
     * parsing, so text that fails to parse is still saved while configMap keeps its old contents.
     * On success the map is cleared and refilled with both entries in one block locked on the map.
     */
    public void applyConfigJson(String configJson) {
        if (TextUtils.isEmpty(configJson) || "null".equals(configJson)) return;
        try {
            File filesDir = appContext.getFilesDir();
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            File configFile = new File(filesDir, "config_json_" + AppUtils.getFileSuffix(appContext) + ".txt");
            AppUtils.writeFile(configJson, configFile);

            JSONObject json = new JSONObject(configJson);
            String sqlConfigVer = json.optString("config_ver");
            String sqlKeys = json.optString("keys");

            if (config.configMap == null) {
                config.configMap = new ConcurrentHashMap<String, Object>();
            }

            // Update config under lock to prevent concurrent modification
            Map<String, JSONObject> keysMap = parseConfigKeys(sqlKeys);
            synchronized (config.configMap) {
                config.configMap.clear();
                config.configMap.put("sql_config_ver", sqlConfigVer);
                config.configMap.put("sql_keys", keysMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reparses each value's text as a JSON object; a value such as 5 fails and is skipped alone.
     * Empty or unparseable input gives an empty map.
     */
    private Map<String, JSONObject> parseConfigKeys(String keysJson) {
        Map<String, JSONObject> result = new ConcurrentHashMap<String, JSONObject>();
        if (!TextUtils.isEmpty(keysJson)) {
            try {
                JSONObject json = new JSONObject(keysJson);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object valObj = json.get(key);
                    String valStr = valObj.toString();
                    try {
                        JSONObject valJson = new JSONObject(valStr);
                        result.put(key, valJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Sets sendState to '1' and failtime to 0 on any EventTable2 row that differs in either. With
     * no table name set, this order triggers no onTableChanged.
     */
    private void resetSendState() {
        SqlOrder order = SqlOrderFactory.createSqlOrder(
                "UPDATE EventTable2 set sendState='1',failtime=0 WHERE sendState!='1' OR failtime!=0",
                OrderType.ALYDBOrderTypeResetSendState);
        enqueueOrder(order);
    }

    /**
     * Silently drops null orders and anything enqueued before initialize.
     */
    public void enqueueOrder(SqlOrder order) {
        if (order != null && orderQueue != null) {
            orderQueue.enqueue(order);
        }
    }

    /**
     * Normalises the event in place: a null msgKey becomes empty, sendState is forced to 1 and a
     * zero date becomes now. String.valueOf in escapeSql turns a null key or value into the text
     * null. Setting table is what makes the queue call onTableChanged after commit.
     */
    public void enqueueEvent(AnalyticsEvent event) {
        if (event == null || orderQueue == null) return;

        SqlOrder order = new SqlOrder();
        order.type = OrderType.ALYDBOrderTypeInsertData;

        if (event.msgKey == null) {
            event.msgKey = "";
        }
        if (event.sendState != 1) {
            event.sendState = 1;
        }
        if (event.date == 0L) {
            event.date = System.currentTimeMillis();
        }

        // Example: key a'b, value x, level 3 and date 5 give VALUES ('a''b',1,'x','',3,5).
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append("EventTable2");
        sb.append("(key, sendState, value, msgKey, level, date) VALUES ('");
        sb.append(escapeSql(event.key)).append('\'').append(',');
        sb.append(event.sendState).append(',').append('\'');
        sb.append(escapeSql(event.value)).append('\'').append(',').append('\'');
        sb.append(escapeSql(event.msgKey)).append('\'').append(',');
        sb.append(event.level).append(',');
        sb.append(event.date).append(')');

        order.sql = sb.toString();
        order.table = "EventTable2";
        orderQueue.enqueue(order);
    }

    // Doubles single quotes so a value cannot end the SQL string literal early
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Flushes the session tracker at most once per 12 ms, on the queue's thread: the first call
     * always flushes, and a call 5 ms after a flush is skipped.
     */
    @Override
    public void onTableChanged(String tableName) {
        if (lastCheckinRefresh <= 0L || System.currentTimeMillis() - lastCheckinRefresh >= 12L) {
            lastCheckinRefresh = System.currentTimeMillis();
            sessionTracker.flush();
        }
    }

    @Override
    public void enqueueCallbackOrder(SqlOrderCallback callback, Object data) {
        SqlOrder order = SqlOrderFactory.createCallbackOrder(callback, data);
        orderQueue.enqueue(order);
    }

    @Override
    public boolean isNetworkAvailable() {
        return appContext != null ? AppUtils.isNetworkAvailable(appContext) : true;
    }

    @Override
    public boolean hasUserId() {
        return !TextUtils.isEmpty(getConfig().userId);
    }
}
