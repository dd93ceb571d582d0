/*
 * Callback given the name of a table whose writes were committed.
 */
package com.beldedor.db.helper;

public interface TableChangeListener {
    void onTableChanged(String table);
}
