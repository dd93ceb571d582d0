/*
 * Contract for an ordered SQL executor: open a database, queue orders, and register per-table
 * change listeners.
 */
package com.beldedor.db.queue;

import android.content.Context;

import com.beldedor.db.helper.TableChangeListener;
import com.beldedor.db.order.SqlOrder;

public interface SqlExecutor {
    void init(Context context, String dbName, int version);

    void enqueue(SqlOrder order);

    void setResultListener(String tableName, TableChangeListener listener);
}
