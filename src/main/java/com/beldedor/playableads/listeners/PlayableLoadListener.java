package com.beldedor.playableads.listeners;

/**
 * 离线包展示事件
 */
public interface PlayableLoadListener extends PlayableEventListener {

    /**
     * 加载
     */
    void onLoad();

    /**
     * 展示
     */
    void onShow(String eventId);
}
