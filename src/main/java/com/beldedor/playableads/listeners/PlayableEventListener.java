package com.beldedor.playableads.listeners;

/**
 * 离线包
 */
public interface PlayableEventListener {
    /**
     * 数据请求成功
     */
    void onLoadOk();

    /**
     * 视图正式展示
     */
    void onShowOk();

    /**
     * 异常
     */
    void onError();

    /**
     * 关闭广告
     */
    void onClose();

    /**
     * 点击上报
     **/
    void onClick2();
}
