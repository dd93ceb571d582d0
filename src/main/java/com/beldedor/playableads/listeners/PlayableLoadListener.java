package com.beldedor.playableads.listeners;

/**
 * 离线包展示事件
 */
public interface PlayableLoadListener extends PlayableEventListener {

    /**
     * 达到发放奖励标准
     */
    void onRewarded();

    /**
     * 未达到奖励标准
     */
    void onRewardFailed(String reason);
}
