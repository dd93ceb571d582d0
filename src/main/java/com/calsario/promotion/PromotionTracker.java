/*
 * Reads a promotion config from the app's assets or a file path, and keeps a promotion id, channel
 * and promotion flag in PrefsStore, with static fields as caches for the id and flag.
 * loadPromotionConfig parses the JSON and passes it to setPromotionState, savePromotionId and
 * savePromotionChannel. Setting the flag to true starts sendInstall. sendInstall sends the install
 * once through a shared InstallSender and registers installListener, so the sender resumes when
 * the network comes back. An "ok" result stores flags so that later calls return at once.
 */
package com.calsario.promotion;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.beldedor.analytics.callback.ResultCallback;
import com.beldedor.analytics.AnalyticsManager;
import com.beldedor.analytics.network.monitor.ConnectionListener;
import com.beldedor.analytics.network.monitor.DeviceInfoManager;
import com.beldedor.analytics.util.prefs.PrefsStore;
import com.norbelor.event.EventReporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.json.JSONObject;

public class PromotionTracker {
    /**
     * Lazy cache for the id; it stays empty until savePromotionId or getPromotionId fills it.
     */
    private static String promotionId;
    private static String promotionChannel;
    private static String advertisingId;
    private static boolean isPromotion;
    private static InstallSender installSender;

    /**
     * Writes the cache and the preference together, so getPromotionId returns the new value
     * without reading preferences again.
     */
    private static void savePromotionId(String id) {
        promotionId = id;
        PrefsStore.putString("promotion_id", id);
    }

    /**
     * An empty cache falls through to preferences on every call; if nothing was ever saved, the
     * result is whatever PrefsStore returns for a missing key.
     */
    public static String getPromotionId() {
        if (!TextUtils.isEmpty(promotionId)) {
            return promotionId;
        } else {
            promotionId = PrefsStore.getString("promotion_id");
            return promotionId;
        }
    }

    private static void savePromotionChannel(String channel) {
        promotionChannel = channel;
        PrefsStore.putString("promotion_channel", channel);
    }

    /**
     * Reads the preference directly rather than the promotionChannel field, and URL-decodes it, so
     * a stored "a%2Cb" comes back as "a,b"; empty input or any exception leaves the default
     * "unknow".
     */
    private static String getPromotionChannel() {
        String channel = "unknow";
        try {
            String stored = PrefsStore.getString("promotion_channel");
            if (!TextUtils.isEmpty(stored)) {
                channel = URLDecoder.decode(stored);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * pid must not be null; "(not set)" and its "+" form match here and also in isOrganic, so such
     * a pid counts as both.
     */
    static boolean isGooglePlay(String pid) {
        return pid.equals("google-play") || pid.equals("(not set)") || pid.equals("(not+set)");
    }

    static boolean isOrganic(String pid) {
        return pid.equals("organic") || pid.equals("(not set)") || pid.equals("(not+set)");
    }

    /**
     * Only a stored int of exactly 1 counts as a promotion package; every other value gives false.
     */
    public static boolean loadPromotionState() {
        isPromotion = PrefsStore.getInt("is_promotion_package") == 1;
        return isPromotion;
    }

    /**
     * A change from promotion to non-promotion reports "D1" with the id and the second comma field
     * of the channel: id "p1" and channel "x,y,z" give "p1_y", while a channel with no comma, such
     * as the default, gives "p1_".
     */
    private static void setPromotionState(boolean _isPromotion) {
        if (loadPromotionState() && !_isPromotion) {
            String channelName = getPromotionChannel();
            String channelValue = "";
            String[] split = channelName.split(",");
            if (split.length >= 2) {
                channelValue = split[1];
            }
            EventReporter.report("D1", getPromotionId() + "_" + channelValue);
        }
        isPromotion = _isPromotion;
        PrefsStore.putString("is_promotion_package", isPromotion ? "1" : "0");
        // Only a true flag starts an install send; false never cancels one that is already
        // running.
        if (isPromotion) sendInstall();
    }

    /**
     * Checks whether the opt-out is enabled.
     *
     * @return the stored opt-out flag
     */
    public static int getOptOutStatus(Context context) {
        return PrefsStore.getInt("optoutenabled");
    }

    /**
     * Returns the advertising ID stored in preferences.
     *
     * @return the advertising ID
     */
    public static String getAdvertisingId() {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        } else {
            advertisingId = PrefsStore.getString("advertising_id");
            return advertisingId;
        }
    }

    /**
     * Returns at once if the install was already sent, no appId is configured, or a send is in
     * progress. Otherwise it creates the sender, starts the send, resumes it now if the network is
     * up, and leaves later resumes to installListener.
     */
    public static synchronized void sendInstall() {
        String isSendInstall = PrefsStore.getString("is_send_install");
        boolean hasSend = isSendInstall != null && isSendInstall.equals("1");
        if (hasSend || TextUtils.isEmpty(AnalyticsManager.getInstance().getConfig().appId) ||
                installSender != null && installSender.isSending()) {
            return;
        }
        if (installSender == null) {
            synchronized (PromotionTracker.class) {
                if (installSender == null) {
                    installSender = new InstallSender();
                }
            }
        }
        installSender.send(new ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    synchronized (PromotionTracker.class) {
                        // Only "ok" marks the install sent and stops listening for network
                        // changes. It is marked before the sender is cleared, under the lock that
                        // sendInstall takes, so that no call in between sends it again. The sender
                        // is cleared on every result, so a later call builds a new one.
                        if ("ok".equals(result)) {
                            DeviceInfoManager.getInstance().unregister(installListener);
                            PrefsStore.putString("is_new_user", "0");
                            PrefsStore.putString("receive_reffer", "0");
                            PrefsStore.putString("is_send_install", "1");
                        }
                        installSender = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // With no network, send only prepares the request, and installListener resumes it once a
        // connection appears.
        if (AnalyticsManager.getInstance().isNetworkAvailable()) {
            installSender.resume();
        }
        // Registered on every call that gets past the early return, and unregistered only on an
        // "ok" result.
        DeviceInfoManager.getInstance().register(installListener);
    }

    /**
     * Resumes a sender that exists and is idle, and only while the network is up and an appId is
     * set; with no pending sender, connection changes do nothing.
     */
    private static ConnectionListener installListener = new ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean isNetworkAvailable, boolean changed) {
            if (isNetworkAvailable && installSender != null && !installSender.isSending()
                    && !TextUtils.isEmpty(AnalyticsManager.getInstance().getConfig().appId)) {
                installSender.resume();
            }
        }
    };

    /**
     * With no context the method does nothing. The config must be JSON whose "pinfo" value is
     * itself JSON; optString turns a nested object into text, so a string or an object both parse.
     */
    public static void loadPromotionConfig() {
        if (AnalyticsManager.getInstance().getContext() == null) return;
        String conf = readConfigFile("hola.conf", AnalyticsManager.getInstance().getContext().getResources());
        if (!TextUtils.isEmpty(conf)) {
            try {
                JSONObject object = new JSONObject(conf);
                String promotionInfo = object.optString("pinfo");
                if (!TextUtils.isEmpty(promotionInfo)) {
                    JSONObject pinfo = new JSONObject(promotionInfo);
                    // The flag is set before the new id and channel are saved, so a "D1" report
                    // raised here uses the values stored earlier.
                    setPromotionState(pinfo.optBoolean("isPromotion"));
                    String promotionKey = pinfo.optString("promotionKey");
                    if (!TextUtils.isEmpty(promotionKey)) {
                        savePromotionId(promotionKey);
                    }
                    String promotionChannel = pinfo.optString("promotionSubC");
                    if (!TextUtils.isEmpty(promotionChannel)) {
                        savePromotionChannel(promotionChannel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A path starting with a slash, a backslash or the external storage path is read from the file
     * system; any other name is opened from assets. Any failure logs and returns null, which
     * loadPromotionConfig treats as no config.
     */
    private static String readConfigFile(String fileName, Resources resources) {
        String configString = null;
        try {
            boolean fromFileSystem = fileName.startsWith("/")
                    || fileName.startsWith("\\")
                    || fileName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (fromFileSystem) {
                configString = readStream(new FileInputStream(new File(fileName)));
            } else {
                configString = readStream(resources.getAssets().open(fileName));
            }
        } catch (Exception e) {
            Log.i("===>", "Configuration file does not exist.");
        }
        return configString;
    }

    /**
     * Reads the stream one byte at a time, decodes it as UTF-8, and changes CRLF to LF. Both
     * streams are closed in finally, and a read error returns null.
     */
    private static String readStream(InputStream is) {
        ByteArrayOutputStream bo = null;
        String configString = null;
        try {
            bo = new ByteArrayOutputStream();
            int i;
            while ((i = is.read()) != -1) {
                bo.write(i);
            }
            byte[] data = bo.toByteArray();
            configString = new String(data, "UTF-8");
            configString = configString.replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bo != null)
                    bo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configString;
    }
}
