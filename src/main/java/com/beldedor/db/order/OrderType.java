/*
 * Kinds of SQL order, which decide how the queue runs each one.
 */
package com.beldedor.db.order;

public enum OrderType {
    ALYDBOrderTypeInsertData,
    ALYDBOrderTypeQueryData,
    ALYDBOrderTypeUpdateData,
    ALYDBOrderTypeDeleteData,
    ALYDBOrderTypeExeVoidCall,
    ALYDBOrderTypeResetSendState
}
