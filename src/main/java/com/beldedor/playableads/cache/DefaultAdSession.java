/*
 * Drives one ad placement. AdLoader2 is given a handler bound to the main looper, and that handler
 * forwards load results to this session through a weak reference. A successful load dispatches a
 * loaded event and wraps the AdInfo in an ActivityLauncher kept as pendingScene; a failure
 * dispatches a loadFailed event. show promotes the pending launcher to currentScene, releases the
 * previous one, launches the new one and asks the loader for the next ad. The session is
 * registered under its toString() key on construction and unregistered in destroy, which also
 * detaches the handler so that later messages are dropped.
 */
package com.beldedor.playableads.cache;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldedor.playableads.log.StatsReporter;
import com.beldedor.playableads.scene.launch.ActivityLauncher;
import com.beldedor.playableads.scene.launch.Launcher;
import com.beldedor.playableads.scene.model.AdInfo;

import java.lang.ref.WeakReference;

/**
 * 播放广告场景的构造器，负责创建  广告出现 场景 model,以及处理广告事件 的回调
 */
public class DefaultAdSession implements AdSession {

    private AdLoader2 loader;
    private UiHandler uiHandler;

    private StatsReporter adRequest;
    private ContextHolder contextHolder;

    /**
     * Set by onAdLoaded and emptied by show; a non-null, cached pendingScene is what makes the
     * session ready.
     */
    private Launcher pendingScene;
    private Launcher currentScene;

    public DefaultAdSession(ContextHolder contextHolder, StatsReporter adRequest) {
        this.contextHolder = contextHolder;
        this.adRequest = adRequest;

        uiHandler = new UiHandler(this);
        loader = new AdLoader2(contextHolder, uiHandler, adRequest);//广告请求器
        TaskRegistry.getInstance().register(this.toString());
    }

    @Override
    public void load(String affkey) {
        // The placement is passed to the loader only while no cached ad is waiting; calls made
        // while the session is ready are ignored.
        if (!isReady() && loader != null) {
            loader.setPlacement(affkey);
        }
    }

    @Override
    public void destroy() {
        uiHandler.detach();
        loader.destroy();
        TaskRegistry.getInstance().unregister(this.toString());
    }

    @Override
    public synchronized void show(String scene) {
        // Check readiness
        if (!isReady()) {
            return;
        }

        adRequest.reportShow(scene);

        if (currentScene != null) {
            currentScene.release();
        }

        // The launcher is promoted before pendingScene is nulled, so isReady turns false right
        // after a show and stays false until the next load result arrives.
        currentScene = pendingScene;
        currentScene.launch();          //去弹出广告的页面
        pendingScene = null;

        //开始直接预加载第二个广告
        loader.loadNextAd();
    }

    @Override
    public boolean isReady() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && pendingScene != null && pendingScene.isCached();
    }

    private void onAdLoaded(AdInfo item) {
        if (item != null) {
            Bundle args = new Bundle();
            args.putString("eventAction", "com.beldedor.playableads.loaded");
            AdEventDispatcher.getInstance().dispatchEvent(adRequest.getAffKey(), args);

            // The affKey is set on the model, as its eventKey, before the launcher is built from it.
            item.eventKey = adRequest.getAffKey();
            pendingScene = new ActivityLauncher(contextHolder);
            pendingScene.setModel(item);
        }
    }

    private void onAdLoadFailed() {
        Bundle args = new Bundle();
        args.putString("eventAction", "com.beldedor.playableads.loadFailed");
        AdEventDispatcher.getInstance().dispatchEvent(adRequest.getAffKey(), args);
    }

    private static final class UiHandler extends Handler {

        private WeakReference<DefaultAdSession> sessionRef;

        UiHandler(DefaultAdSession key) {
            super(Looper.getMainLooper());
            if (sessionRef != null && sessionRef.get() != null) {
                sessionRef.clear();
            }
            sessionRef = new WeakReference<DefaultAdSession>(key);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (sessionRef == null) {
                return;
            }

            // The session may already be collected, so each case checks for null and a message
            // that arrives after the session is gone does nothing.
            DefaultAdSession session = sessionRef.get();
            switch (msg.what) {
                // Ad loaded, msg.obj carries the ad info
                case 257:
                    if (session != null) {
                        session.onAdLoaded((AdInfo) msg.obj);
                    }
                    break;

                // Ad load failed
                case 258:
                    if (session != null) {
                        session.onAdLoadFailed();
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * After detach, sessionRef.get() returns null, so any 257 or 258 messages still queued are
         * ignored.
         */
        public void detach() {
            sessionRef.clear();
        }
    }
}
