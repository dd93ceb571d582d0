/*
 * Wraps a possibly null Cursor so reads give defaults instead of throwing when the cursor is
 * missing or a column is absent. Callers step with moveToFirst and moveToNext while hasMore is
 * true.
 */
package com.beldedor.db.queue;

import android.database.Cursor;

public class CursorReader {
    private Cursor cursor;

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * False for a null or closed cursor, so a loop ends after close.
     */
    public boolean hasMore() {
        if (cursor != null && !cursor.isClosed()) {
            return !cursor.isAfterLast();
        }
        return false;
    }

    public void moveToFirst() {
        if (cursor != null) {
            cursor.moveToFirst();
        }
    }

    public void moveToNext() {
        if (cursor != null) {
            cursor.moveToNext();
        }
    }

    public String getString(String columnName) {
        if (cursor != null && columnName != null) {
            int idx = cursor.getColumnIndex(columnName);
            if (idx >= 0) {
                return cursor.getString(idx);
            }
        }
        return null;
    }

    public int getIntAt(int columnIndex, int defaultValue) {
        if (cursor != null && columnIndex >= 0 && columnIndex < cursor.getColumnCount()) {
            return cursor.getInt(columnIndex);
        }
        return defaultValue;
    }

    /**
     * A missing column returns -1, which a stored -1 cannot be told apart from.
     */
    public int getInt(String columnName) {
        return getIntOrDefault(columnName, -1);
    }

    public int getIntOrDefault(String columnName, int defaultValue) {
        if (cursor != null && columnName != null) {
            int idx = cursor.getColumnIndex(columnName);
            if (idx >= 0) {
                return cursor.getInt(idx);
            }
        }
        return defaultValue;
    }

    /**
     * The reference is cleared only when an open cursor is closed.
     */
    public void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }
}
