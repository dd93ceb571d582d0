/*
 * One queued database request: type, SQL text, table, callback and data.
 */
package com.beldedor.db.order;

public class SqlOrder {
    public OrderType type;
    public SqlOrderCallback callback;
    public String sql;
    public String table;
    public Object data;
}
