/*
 * Robolectric tests of two SQLite data-access singletons on the test application's database. The
 * order test adds orders, counts retries, and marks one order as arrived, then checks which orders
 * are still listed as unfinished. The cycle test adds, updates, and queries a user's play time. It
 * then forces the cycle's end time into the past through a separate DBHelper connection, which
 * shows how the next-cycle check renews the row.
 */
package com.velvonex.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.velvonex.base.bean.Order;
import com.velvonex.base.utils.TimeUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an order with fixed money, product, and pay info; only the order id differs between
     * orders.
     */
    private static Order order(String velvonexOrderId) {
        Order order = new Order();
        order.setVelvonexOrderId(velvonexOrderId);
        order.setMoney(600);
        order.setProductId("p60");
        order.setProductName("60钻石");
        order.setProductCount(1);
        order.setPayInfo("60钻石");
        return order;
    }

    /**
     * Counts the entries whose order id equals the given one, so both absence and duplicates show.
     */
    private static int count(List<Order> orders, String orderId) {
        int n = 0;
        for (Order order : orders) {
            n += orderId.equals(order.getOrderId()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void orderIsKeptPolledAtMostFiveTimesAndDroppedOnceArrived() {
        OrderDao dao = OrderDao.getInstance(context);
        // addOrder gives -1 when the insert fails.
        assertTrue(dao.addOrder(order("vx-o1")) != -1);
        assertTrue(dao.addOrder(order("vx-o2")) != -1);
        Order stored = dao.getOrder("vx-o1");
        assertEquals(600, stored.getMoney());
        // An order saved without a pay type reads back as "unknown".
        assertEquals("unknown", stored.getPayType());
        assertNull(dao.getOrder("vx-none"));

        for (int i = 1; i <= 5; i++) {
            // Each call returns the new retry count, 1 through 5 for the same order.
            assertEquals(i, dao.updateOrderRetryTime("vx-o1"));
        }
        // An order that does not exist gives 0 and is not created.
        assertEquals(0, dao.updateOrderRetryTime("vx-none"));
        dao.setOrderArrived("vx-o2");
        List<Order> open = dao.getNoArrivedOrder();
        // After five retries vx-o1 is no longer listed, and vx-o2 is not listed once it has
        // arrived.
        assertEquals(0, count(open, "vx-o1"));
        assertEquals(0, count(open, "vx-o2"));
    }

    @Test
    public void cycleGameTimeIsKeptUpdatedAndRestartedAfterItsEnd() throws Exception {
        // The dao is a singleton: drop the one an earlier test made on its own application's database.
        Field instance = CycleGameTimeDao.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CycleGameTimeDao dao = CycleGameTimeDao.getInstance(context);
        // -1 stands for no row for this user.
        assertEquals(-1, dao.queryCycleGameTime("u-cycle"));
        assertTrue(dao.addCycleGameTime("u-cycle") != -1);
        // A second add for the same user fails with -1, so a user has at most one cycle row.
        assertEquals(-1, dao.addCycleGameTime("u-cycle"));
        dao.updateCycleGameTime("u-cycle", 120);
        assertEquals(120, dao.queryCycleGameTime("u-cycle"));
        assertFalse(dao.isNextCycleGameTime("u-cycle"));

        // A second connection on the same database file, used to move the end time one second into
        // the past without going through the dao.
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        ContentValues ended = new ContentValues();
        ended.put("end_time", TimeUtil.unixTime() - 1);
        db.update(DBHelper.GAME_CYCLE_TIME_TABLE, ended, "uid=?", new String[]{"u-cycle"});
        db.close();
        // The first check sees the ended cycle and starts a new one, so the check right after it
        // finds no ended cycle.
        assertTrue(dao.isNextCycleGameTime("u-cycle"));
        assertFalse(dao.isNextCycleGameTime("u-cycle"));
        // the renewed cycle starts from no play time
        assertEquals(0, dao.queryCycleGameTime("u-cycle"));
    }
}
