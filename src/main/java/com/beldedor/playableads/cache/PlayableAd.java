/*
 * Public entry point for one placement. On Android 4.1 (JELLY_BEAN) or later, the constructor
 * initializes the SDK helpers and stores the context in a ContextHolder. It also sets up a
 * StatsReporter, registers it as the dispatcher's event listener for the affKey, and creates a
 * DefaultAdSession. On older versions nothing is created, so session stays null: show and load do
 * nothing and isReady returns false. load, isReady and show forward to the session, and destroy
 * unregisters the placement and releases the session.
 */
package com.beldedor.playableads.cache;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldedor.sdk.SdkInitializer;
import com.beldedor.playableads.listeners.PlayableEventListener;
import com.beldedor.playableads.log.Logger;
import com.beldedor.playableads.log.StatsReporter;
import com.sm.avid.decode.AvidDecode;

public class PlayableAd {

    private AdSession session;
    private StatsReporter adRequest;
    private String placementId;

    private ContextHolder contextHolder;

    public PlayableAd(int adType, Context appCtx, String affKey) {
        if (isSdkSupported()) {
            // The application context, not the one passed in, is handed to the global
            // initializers.
            SdkInitializer.init(appCtx.getApplicationContext());
            AvidDecode.initWithContext(appCtx.getApplicationContext());

            contextHolder = new ContextHolder();
            contextHolder.setContext(appCtx);

            adRequest = new StatsReporter();
            this.placementId = affKey;
            adRequest.init(adType, contextHolder, affKey);
            AdEventDispatcher.getInstance().registerEventListener(adRequest.getAffKey(), adRequest);

            session = new DefaultAdSession(contextHolder, adRequest);
        } else {
            logUnsupported();
        }
    }

    public void show(String scene) {
        if (!TextUtils.isEmpty(scene) && null != session) {
            session.show(scene);
        }
    }

    public boolean isReady() {
        return session != null && session.isReady();
    }

    public void load() {
        Logger.log("广告位" + placementId + "：调用load()...", true);
        if (!TextUtils.isEmpty(placementId) && null != session) {
            session.load(placementId);
        } else {
            Logger.log("广告位" + placementId + "：affkey不能为空!", true);
        }
    }

    public void setListener(PlayableEventListener listener) {
        // This guard matters because adRequest is null on unsupported versions, and getAffKey
        // would otherwise be called on null.
        if (isSdkSupported()) {
            if (listener != null) {
                AdEventDispatcher.getInstance().registerAdListener(adRequest.getAffKey(), listener);
                // If an ad is already cached when the listener is registered, the loaded event is
                // dispatched again for this affKey right after registration.
                if (isReady()) {
                    Bundle args = new Bundle();
                    args.putString("eventAction", "com.beldedor.playableads.loaded");
                    AdEventDispatcher.getInstance().dispatchEvent(adRequest.getAffKey(), args);
                }
            } else {
                Logger.log("广告位" + placementId + "：设置的回调为空!", true);
            }
        }
    }

    public void setDebugMode(boolean debug) {
        Logger.setDebugEnabled(debug);
    }

    public void destroy() {
        if (isSdkSupported()) {
            teardown();
        }
    }

    private void teardown() {
        AdEventDispatcher.getInstance().unregister(placementId);
        // The session is destroyed and the holder cleared only while the held context is still
        // reachable; otherwise only the dispatcher registration for placementId is removed.
        if (contextHolder.getContext() != null) {
            if (session != null) {
                session.destroy();
            }
            session = null;
            contextHolder.clear();
        }
    }

    private boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    private void logUnsupported() {
        Logger.log("当前试玩SDK支持最低的OS版本为4.1!", true);
    }
}
