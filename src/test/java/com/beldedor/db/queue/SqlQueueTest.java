package com.beldedor.db.queue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.beldedor.db.order.OrderType;
import com.beldedor.db.order.SqlOrder;
import com.beldedor.db.order.SqlOrderCallback;
import com.beldedor.db.order.SqlOrderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqlQueueTest {

    @Test
    public void ordersRunInTurnAndQueriesReadBack() throws Exception {
        SqlQueue queue = new SqlQueue();
        queue.init(RuntimeEnvironment.getApplication(), "queue_test.db", 4);
        final List<String> changed = new ArrayList<String>();
        queue.setResultListener("EventTable2", table -> changed.add(table));

        queue.enqueue(insert("a"));
        queue.enqueue(insert("b"));
        queue.enqueue(SqlOrderFactory.createSqlOrder(
                "UPDATE EventTable2 SET value='B' WHERE key='b'", OrderType.ALYDBOrderTypeUpdateData));
        queue.enqueue(insert("c"));
        final List<String> rows = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        SqlOrder query = SqlOrderFactory.createSqlOrder(
                "SELECT key, value FROM EventTable2 ORDER BY ID", OrderType.ALYDBOrderTypeQueryData);
        query.callback = new SqlOrderCallback() {
            @Override
            public void onVoidExec(SqlOrder order, SQLiteDatabase db) {
            }

            @Override
            public void onQueryResult(SqlOrder order, CursorReader reader) {
                for (reader.moveToFirst(); reader.hasMore(); reader.moveToNext()) {
                    rows.add(reader.getString("key") + "=" + reader.getString("value"));
                }
                reader.close();
                done.countDown();
            }

            @Override
            public void onUpdateResult(SqlOrder order, boolean result) {
            }
        };
        queue.enqueue(query);

        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            SystemClock.sleep(60);
            done.await(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getCount() == 0);
        assertEquals("[a=A, b=B, c=C]", rows.toString());
        assertEquals("[EventTable2, EventTable2]", changed.toString());
    }

    private static SqlOrder insert(String key) {
        SqlOrder order = SqlOrderFactory.createSqlOrder("INSERT INTO EventTable2(key, value) VALUES ('"
                + key + "','" + key.toUpperCase() + "')", OrderType.ALYDBOrderTypeInsertData);
        order.table = "EventTable2";
        return order;
    }
}
