package com.beldedor.analytics.callback;

/**
 * Gets the server's answer to a report; "ok" means it was taken.
 */
public interface ResultCallback {
    void onResult(String result);
}
