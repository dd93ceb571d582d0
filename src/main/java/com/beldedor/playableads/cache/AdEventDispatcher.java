/*
 * Routes playable-ad events for each placement string to two kinds of per-placement callback: a
 * StatsReporter that records statistics and a PlayableEventListener that gets lifecycle callbacks.
 * The package-private register methods fill two concurrent maps, and unregister empties both for a
 * placement. dispatchEvent reads the "eventAction" string from a Bundle and calls the matching
 * methods on whatever is registered for that placement. notifyDisplay reports only to the
 * statistics side. One lazily created instance holds both maps, so registration and dispatch from
 * different threads share the same state.
 */
package com.beldedor.playableads.cache;

import android.os.Bundle;
import android.text.TextUtils;

import com.beldedor.playableads.listeners.PlayableEventListener;
import com.beldedor.playableads.listeners.PlayableLoadListener;
import com.beldedor.playableads.log.Logger;
import com.beldedor.playableads.log.StatsReporter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告事件分发器
 */
public final class AdEventDispatcher {
    /**
     * Statistics reporters keyed by placement. There is at most one per key, and a later register
     * for the same placement replaces the earlier reporter.
     */
    private final ConcurrentHashMap<String, StatsReporter> eventListeners;
    /**
     * Ad callbacks keyed by placement, with the same one-per-key replacement rule as the
     * reporters.
     */
    private final ConcurrentHashMap<String, PlayableEventListener> adListeners;
    private static AdEventDispatcher instance;

    /**
     * Creates the instance on first use under the class lock. The second null check stops two
     * threads that both saw null from each building an instance.
     */
    public static AdEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (AdEventDispatcher.class) {
                if (instance == null) {
                    instance = new AdEventDispatcher();
                }
            }
        }
        return instance;
    }


    private AdEventDispatcher() {
        eventListeners = new ConcurrentHashMap<String, StatsReporter>();
        adListeners = new ConcurrentHashMap<String, PlayableEventListener>();
    }

    /**
     * 注册埋点接口
     */
    void registerEventListener(String placement, StatsReporter adListener) {
        // An empty or null placement, or a null listener, is ignored without error.
        // ConcurrentHashMap would throw on a null key or value.
        if (TextUtils.isEmpty(placement)) {
            return;
        }
        if (adListener == null) {
            return;
        }
        eventListeners.put(placement, adListener);
    }

    /**
     * 注册广告回调接口
     */
    void registerAdListener(String placement, PlayableEventListener adListener) {
        if (TextUtils.isEmpty(placement)) {
            return;
        }
        if (adListener == null) {
            return;
        }
        adListeners.put(placement, adListener);
    }

    /**
     * 解绑当前广告位所有相关引用
     */
    void unregister(String placement) {
        if (TextUtils.isEmpty(placement)) {
            return;
        }
        // Clears both maps so that no callback of either kind fires for this placement afterwards.
        // Removing an absent key does nothing.
        adListeners.remove(placement);
        eventListeners.remove(placement);
    }

    /**
     * 分发试玩广告事件
     */
    public void dispatchEvent(String placement, Bundle extras) {
        // extras must be non-null, and placement must be non-null too, because
        // ConcurrentHashMap.get throws on a null key. A missing or empty action ends the dispatch
        // with no effect.
        String action = extras.getString("eventAction");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        PlayableEventListener adListener = adListeners.get(placement);
        StatsReporter adEventListener = eventListeners.get(placement);
        // Unknown actions match no case and do nothing. Where both kinds of callback fire, the
        // statistics report runs before the listener callback.
        switch (action) {
            case "com.beldedor.playableads.close":
                Logger.d("广告位" + placement + "：关闭试玩窗口.");
                if (adEventListener != null)
                    adEventListener.reportClose();
                if (adListener != null) {
                    adListener.onClosed();
                }
                break;
            case "com.beldedor.playableads.reward":
                Logger.d("广告位" + placement + "：达到发放奖励标准.");
                if (adEventListener != null)
                    adEventListener.reportReward();
                // Reward callbacks exist only on PlayableLoadListener, so a listener that is only
                // a PlayableEventListener gets nothing for the reward and noReward actions.
                if (adListener != null && (adListener instanceof PlayableLoadListener)) {
                    ((PlayableLoadListener) adListener).onRewarded();
                }
                break;
            case "com.beldedor.playableads.noReward":
                if (adEventListener != null)
                    adEventListener.reportNoReward();
                Logger.d("广告位" + placement + "：未达到奖励标准.");
                if (adListener != null && (adListener instanceof PlayableLoadListener)) {
                    ((PlayableLoadListener) adListener).onRewardFailed(extras.getString("reason"));
                }
                break;
            // The played, loaded and loadFailed actions reach only the ad listener and produce no
            // statistics report here.
            case "com.beldedor.playableads.played":
                Logger.d("广告位" + placement + "：开始播放试玩广告.");
                if (adListener != null) {
                    adListener.onPlayed();
                }
                break;
            case "com.beldedor.playableads.clicked":
                Logger.d("广告位" + placement + "：点击跳转GP商店.");
                if (adEventListener != null) {
                    // Passes the "status" extra through as is, which is null when absent.
                    adEventListener.reportClickPlace(extras.getString("status"));
                }
                if (adListener != null) {
                    adListener.onClicked();
                }
                break;
            case "com.beldedor.playableads.loaded":
                if (adListener != null) {
                    adListener.onLoaded();
                }
                break;
            case "com.beldedor.playableads.loadFailed":
                if (adListener != null) {
                    adListener.onLoadFailed();
                }
                break;
        }
    }

    /**
     * 上报广告展示
     */
    public void notifyDisplay(String placement) {
        // Display is reported only to statistics, with no listener callback. A null placement
        // throws here for the same reason as in dispatchEvent.
        StatsReporter adEventListener = eventListeners.get(placement);
        if (adEventListener != null)
            adEventListener.reportShowOk();
    }
}
