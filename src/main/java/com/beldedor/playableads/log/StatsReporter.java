/*
 * Builds analytics events and sends them through EventTracker. init fixes the ad type and affKey
 * and fills a map of device fields. Each report method copies that map into a new one, adds
 * ad-level fields and an "__act" entry, and sends it under an event name chosen by the ad type.
 * reportLoadOk and reportShow store values that later reports attach, so those fields stay null
 * until the matching call has run.
 */
package com.beldedor.playableads.log;

import android.content.Context;

import com.beldedor.sdk.analytics.DeviceInfo;
import com.beldedor.sdk.analytics.EventTracker;
import com.beldedor.playableads.cache.ContextHolder;

import java.util.HashMap;

/**
 * 用户行为统计上报
 */
public final class StatsReporter {

    private String affKey;

    private String configVersion;

    private String resourceId;

    private String adId;

    private int adType;

    /**
     * Filled by init; every report copies it into a fresh map, so per-event keys never land in
     * this shared one.
     */
    private final HashMap<String, String> commonParams = new HashMap<>();

    private String playablePkg;

    /**
     * 统计上报初始化
     * 
     */
    public void init(int adType, ContextHolder contextHolder, String affKey) {
        // adType and affKey are stored before the context check. A null context therefore still
        // sets the event names and key, but leaves commonParams empty, and events then carry only
        // the ad-level fields.
        this.adType = adType;
        this.affKey = affKey;
        Context context = contextHolder.getContext();
        if (context == null) {
            return;
        }

        // Values are read from DeviceInfo once, at init; "__ver_code" is turned into a String, and
        // "__install_fb" is sent as "1" or "0".
        commonParams.put("__pkg", DeviceInfo.packageName(context));
        commonParams.put("__ver_code", "" + DeviceInfo.versionCode(context));
        commonParams.put("__os", "android");
        commonParams.put("__language", DeviceInfo.language(context));
        commonParams.put("__android_id", DeviceInfo.androidId(context));
        commonParams.put("__device_id", DeviceInfo.deviceId(context));
        commonParams.put("__ver_name", DeviceInfo.versionName(context));
        commonParams.put("__model", DeviceInfo.model());
        commonParams.put("__brand", DeviceInfo.brand());
        commonParams.put("__system_version", DeviceInfo.systemVersion());
        commonParams.put("__w", DeviceInfo.screenWidth(context));
        commonParams.put("__h", DeviceInfo.screenHeight(context));
        commonParams.put("__install_fb", DeviceInfo.isInstallFb(context) ? "1" : "0");
        commonParams.put("__sta_token", DeviceInfo.staToken(context));
        commonParams.put("__gaid", DeviceInfo.gaid(context));
        commonParams.put("__orientation", DeviceInfo.orientation(context));
    }

    public String getAffKey() {
        return affKey;
    }

    public void reportLoad() {
        String event;
        // Only adType 1 gives the plain event names; any other value, e.g. 2, gives the "_IL_"
        // names, and every report method chooses the same way.
        if (adType == 1) {
            event = "_NEW_PA_LOAD";
        } else {
            event = "_NEW_PA_IL_LOAD";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        // Unlike the other reports, this one fills its fields inline and leaves out "__cp_ad_id",
        // "__resource_id" and "__playable_env". configVersion and playablePkg are null here unless
        // an earlier reportLoadOk set them.
        params.put("__aff_key", affKey);
        params.put("__act", event);
        params.put("__playable_config_ver", configVersion);
        params.put("__playable_pkg", playablePkg);
        params.put("__playable_sdk_ver", "1004");

        // The event name goes both to EventTracker.event and into the params as "__act".
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportLoadOk(String configVersion, String resourceId, String playablePkg) {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_LOADOK";
        } else {
            event = "_NEW_PA_IL_LOADOK";
        }
        // These are kept so every report after this one attaches them through addCommonParams,
        // until reportLoadOk is called again.
        this.configVersion = configVersion;
        this.resourceId = resourceId;
        this.playablePkg = playablePkg;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportShow(String adId) {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_SHOW";
        } else {
            event = "_NEW_PA_IL_SHOW";
        }
        // Kept for "__cp_ad_id"; events sent before the first reportShow carry null there.
        this.adId = adId;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportException(String msg) {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_EXCEPTION";
        } else {
            event = "_NEW_PA_IL_EXCEPTION";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        // "__count" is always the string "3", whatever msg holds.
        params.put("__count", String.valueOf(3));
        params.put("__error_msg", msg);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportClose() {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_CLOSE";
        } else {
            event = "_NEW_PA_IL_CLOSE";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    /**
     * Differs from reportShow only in event name and in leaving adId unchanged.
     */
    public void reportShowOk() {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_SHOWOK";
        } else {
            event = "_NEW_PA_IL_SHOWOK";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    /**
     * reportReward and reportNoReward carry identical fields; only the event name tells them
     * apart.
     */
    public void reportReward() {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_REWARD";
        } else {
            event = "_NEW_PA_IL_REWARD";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportNoReward() {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_NOREWARD";
        } else {
            event = "_NEW_PA_IL_NOREWARD";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportClick() {
        String event;
        // Sends the same event name and fields as reportClickAlt.
        if (adType == 1) {
            event = "_NEW_PA_CLICK";
        } else {
            event = "_NEW_PA_IL_CLICK";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportClickAlt() {
        String event;
        if (adType == 1) {
            event = "_NEW_PA_CLICK";
        } else {
            event = "_NEW_PA_IL_CLICK";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    public void reportClickPlace(String where) {
        String event;
        // Same click event name as reportClick, plus a "__place" entry holding where.
        if (adType == 1) {
            event = "_NEW_PA_CLICK";
        } else {
            event = "_NEW_PA_IL_CLICK";
        }
        HashMap<String, String> params = new HashMap<>();
        params.putAll(commonParams);
        addCommonParams(params);
        params.put("__place", where);
        params.put("__act", event);
        EventTracker.getInstance().event(event).params(params).send();
    }

    /**
     * Used by every report except reportLoad. Fields not yet set go in as null values, which
     * HashMap allows, and "__playable_env" is always "1".
     */
    private void addCommonParams(HashMap<String, String> params) {
        params.put("__aff_key", affKey);
        params.put("__playable_sdk_ver", "1004");
        params.put("__playable_config_ver", configVersion);
        params.put("__cp_ad_id", adId);
        params.put("__playable_env", "1");
        params.put("__resource_id", resourceId);
        params.put("__playable_pkg", playablePkg);
    }
}
