package com.beldedor.analytics.session;

/**
 * Uploads the stored events whenever flush is called and the provider allows it.
 */
public interface SessionTracker {
    void setStatusProvider(StatusProvider provider);

    void flush();

    void onUserIdChanged();
}
