/*
 * Receives an order's outcome on the queue's thread: the open database, a cursor reader, or an
 * update's success.
 */
package com.beldedor.db.order;

import android.database.sqlite.SQLiteDatabase;

import com.beldedor.db.queue.CursorReader;

/**
 * Callback interface for SQL order execution results.
 */
public interface SqlOrderCallback {
    void onVoidExec(SqlOrder order, SQLiteDatabase db);
    void onQueryResult(SqlOrder order, CursorReader reader);
    void onUpdateResult(SqlOrder order, boolean result);
}
