/*
 * Runs SqlOrders in order on its own handler thread against an EventDbHelper database. enqueue
 * adds to a shared pending list under a lock and posts drainRunnable 50 ms later unless a drain is
 * running or already posted; the drain loops until the list is empty. A leading run of inserts
 * executes as one transaction, after which each table those orders name is reported once to its
 * listener; other types run singly. init must run before enqueue, since it creates the lock, list
 * and handler.
 */
package com.beldedor.db.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.beldedor.db.helper.EventDbHelper;
import com.beldedor.db.helper.TableChangeListener;
import com.beldedor.db.order.OrderType;
import com.beldedor.db.order.SqlOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SqlQueue implements SqlExecutor {
    private SQLiteDatabase database;
    private EventDbHelper dbHelper;
    private Handler handler;
    private List<SqlOrder> pendingOrders;
    private ReadWriteLock rwLock;
    private Lock readLock;
    private Lock writeLock;
    private Map<String, TableChangeListener> resultListeners;
    /**
     * Set once getWritableDatabase succeeds; until then each drain tries to open it first.
     */
    private boolean databaseReady;
    /**
     * True while the drain loops, so enqueue posts nothing; the loop picks up orders added
     * meanwhile.
     */
    private boolean draining;
    /**
     * True from posting until the run starts, so a burst of enqueues within 50 ms posts only one
     * run.
     */
    private boolean scheduled;

    private Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so if the database cannot be opened and the run returns, the next
            // enqueue posts a fresh attempt while the orders wait.
            scheduled = false;
            if (!databaseReady) {
                try {
                    database = dbHelper.getWritableDatabase();
                    databaseReady = database != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!databaseReady) return;

            List<SqlOrder> batch = new ArrayList<SqlOrder>();
            draining = true;
            boolean hasMore = true;

            while (hasMore) {
                batch.clear();
                readLock.lock();
                SqlOrder currentOrder = null;

                // Take a run of leading inserts as one batch, otherwise take the single first order
                if (pendingOrders.size() > 0) {
                    // Example: pending [insert A, insert B, update C, insert D] takes three
                    // passes: A and B together, then C, then D.
                    currentOrder = pendingOrders.get(0);
                    while (currentOrder.type == OrderType.ALYDBOrderTypeInsertData) {
                        batch.add(currentOrder);
                        pendingOrders.remove(currentOrder);
                        if (pendingOrders.size() > 0) {
                            currentOrder = pendingOrders.get(0);
                        } else {
                            currentOrder = null;
                            break;
                        }
                    }
                    // A non-insert first order is removed here by identity, as SqlOrder has no
                    // equals of its own.
                    if (batch.size() == 0) {
                        pendingOrders.remove(currentOrder);
                    }
                } else {
                    hasMore = false;
                    // Cleared under the lock, so an enqueue made after this check posts a drain.
                    draining = false;
                }
                readLock.unlock();

                if (hasMore) {
                    if (batch.size() > 0) {
                        boolean txSuccess = false;
                        // Track which tables were modified (for listener notification)
                        ArrayList<String> modifiedTables =
                                resultListeners != null ? new ArrayList<String>() : null;
                        // Any failing statement ends the transaction without
                        // setTransactionSuccessful, rolling back the whole batch; its orders are
                        // already off the list and are not retried.
                        database.beginTransaction();
                        try {
                            for (SqlOrder o : batch) {
                                if (!TextUtils.isEmpty(o.sql)) {
                                    database.execSQL(o.sql);
                                }
                                if (resultListeners != null && !TextUtils.isEmpty(o.table)
                                        && modifiedTables != null && !modifiedTables.contains(o.table)) {
                                    modifiedTables.add(o.table);
                                }
                            }
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            txSuccess = true;

                            // Notify listeners for each modified table
                            if (resultListeners != null && modifiedTables.size() > 0) {
                                for (String table : modifiedTables) {
                                    TableChangeListener l = resultListeners.get(table);
                                    if (l != null) {
                                        l.onTableChanged(table);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // txSuccess stops a second endTransaction when a listener throws after
                            // the commit.
                            if (!txSuccess) {
                                database.endTransaction();
                            }
                            e.printStackTrace();
                        } finally {
                            batch.clear();
                        }
                        // When an order ended the insert run it is still first in the list, so the
                        // next pass handles it.
                        continue;
                    }

                    if (currentOrder != null) {
                        // The cursor is left open for the callback to close; with no callback it
                        // is closed here. A failed query is logged and the callback is not called.
                        if (!TextUtils.isEmpty(currentOrder.sql) &&
                                currentOrder.type == OrderType.ALYDBOrderTypeQueryData) {
                            Cursor cursor = null;
                            try {
                                cursor = database.rawQuery(currentOrder.sql, null);
                                CursorReader reader = new CursorReader();
                                reader.setCursor(cursor);
                                if (currentOrder.callback != null) {
                                    currentOrder.callback.onQueryResult(currentOrder, reader);
                                } else if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            continue;
                        }

                        // ExeVoidCall runs whatever its sql. A query, update, reset or delete
                        // order with empty SQL is just removed.
                        if (currentOrder.type == OrderType.ALYDBOrderTypeExeVoidCall) {
                            if (currentOrder.callback != null) {
                                currentOrder.callback.onVoidExec(currentOrder, database);
                            }
                        } else if (!TextUtils.isEmpty(currentOrder.sql) &&
                                (currentOrder.type == OrderType.ALYDBOrderTypeUpdateData ||
                                        currentOrder.type == OrderType.ALYDBOrderTypeResetSendState ||
                                        currentOrder.type == OrderType.ALYDBOrderTypeDeleteData)) {
                            // A failure is swallowed and passed to the callback as false.
                            Boolean result = false;
                            try {
                                database.execSQL(currentOrder.sql);
                                result = true;
                            } catch (Exception e) {
                            }
                            if (currentOrder.callback != null) {
                                currentOrder.callback.onUpdateResult(currentOrder, result);
                            }
                        }
                    }
                } else {
                    break;
                }
            }
            draining = false;
        }
    };

    @Override
    public void init(Context context, String dbName, int version) {
        // The database is not opened here but on the first drain, on the queue thread.
        this.dbHelper = new EventDbHelper(context, dbName, null, version);
        // Fair mode, so waiting enqueues and the drain get the lock roughly in arrival order.
        rwLock = new ReentrantReadWriteLock(true);
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
        pendingOrders = new ArrayList<SqlOrder>();
        HandlerThread thread = new HandlerThread("channelSDK");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void enqueue(SqlOrder order) {
        writeLock.lock();
        if (!pendingOrders.contains(order)) {
            pendingOrders.add(order);
        }
        boolean drainingNow = draining;
        boolean alreadyScheduled = scheduled;
        writeLock.unlock();
        if (!drainingNow && !alreadyScheduled) {
            scheduled = true;
            handler.postDelayed(drainRunnable, 50);
        }
    }

    @Override
    public void setResultListener(String tableName, TableChangeListener listener) {
        if (tableName == null || listener == null) return;
        if (resultListeners == null) {
            resultListeners = new ConcurrentHashMap<String, TableChangeListener>();
        }
        resultListeners.put(tableName, listener);
    }
}
