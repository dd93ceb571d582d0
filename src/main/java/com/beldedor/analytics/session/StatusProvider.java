package com.beldedor.analytics.session;

import com.beldedor.db.order.SqlOrderCallback;

/**
 * What a session tracker needs from its owner: the database queue, the network and the user id.
 */
public interface StatusProvider {
    void enqueueCallbackOrder(SqlOrderCallback callback, Object data);

    boolean isNetworkAvailable();

    boolean hasUserId();
}
