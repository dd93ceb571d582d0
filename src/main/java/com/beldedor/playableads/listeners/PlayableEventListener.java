package com.beldedor.playableads.listeners;

/**
 * 离线包
 */
public interface PlayableEventListener {
    /**
     * 数据请求成功
     */
    void onLoaded();

    /**
     * 视图正式展示
     */
    void onPlayed();

    /**
     * 异常
     */
    void onLoadFailed();

    /**
     * 关闭广告
     */
    void onClosed();

    /**
     * 点击上报
     **/
    void onClicked();
}
