/*
 * Builds SqlOrder instances: callback-only orders typed ExeVoidCall that run code with the
 * database, and plain SQL orders of a given type with no table or callback.
 */
package com.beldedor.db.order;

public class SqlOrderFactory {

    public static SqlOrder createCallbackOrder(SqlOrderCallback callback, Object data) {
        SqlOrder order = new SqlOrder();
        order.type = OrderType.ALYDBOrderTypeExeVoidCall;
        order.callback = callback;
        order.data = data;
        return order;
    }

    public static SqlOrder createSqlOrder(String sql, OrderType type) {
        SqlOrder order = new SqlOrder();
        order.sql = sql;
        order.type = type;
        return order;
    }
}
