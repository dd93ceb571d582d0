package com.beldedor.analytics.network.monitor;

public interface ConnectionListener {
    /**
     * changed tells whether availability differs from the previous notice.
     */
    void onConnectionChanged(boolean isNetworkAvailable, boolean changed);
}
