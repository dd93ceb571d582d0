package com.beldedor.playableads.cache;

/**
 * The ad session.
 */
public interface AdSession {

    /**
     * Loads an ad.
     */
    void load(String affkey);

    /**
     * Indicates whether an ad is ready to show or not.
     *
     * @return ready or not
     */
    boolean isReady();

    /**
     * Shows the ad.
     */
    void show(String scene);

    /**
     * Releases the resources.
     */
    void destroy();
}
