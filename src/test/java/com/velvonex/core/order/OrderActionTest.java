/*
 * Checks OrderAction's polling of orders that have not arrived. Two orders are recorded through
 * onPaySuccess and the server marks one of them paid. The paid one must be reported exactly once
 * as a PURCHASE to GDTAction and leave the waiting list, while the unpaid one is still asked for
 * in later rounds. Counts are taken relative to GDTAction.reports() at the start, because that
 * list may already hold reports made before this test.
 */
package com.velvonex.core.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qq.gdt.action.GDTAction;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.OrderDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OrderActionTest {

    /**
     * The report text expected for an order whose money is 700, as set in order().
     */
    private static final String PURCHASE = "PURCHASE {\"value\":700}";

    private static Order order(String velvonexOrderId) {
        Order order = new Order();
        order.setVelvonexOrderId(velvonexOrderId);
        order.setMoney(700);
        order.setProductName("70钻石");
        order.setProductId("p70");
        order.setProductCount(1);
        order.setPayInfo("x");
        return order;
    }

    /**
     * Keeps only ids with the core- prefix, so that orders other code left in the database are not
     * counted.
     */
    private static List<String> waiting(Context context) {
        List<String> ids = new ArrayList<>();
        for (Order order : OrderDao.getInstance(context).getNoArrivedOrder()) {
            if (order.getOrderId().startsWith("core-")) {
                ids.add(order.getOrderId());
            }
        }
        return ids;
    }

    @Test
    public void pollingReportsAPaidOrderOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String uid = SdkServer.addAccount("core_order", "secret1");
        UserInfo user = new UserInfo();
        user.setUserId(uid);
        user.setAccessToken(SdkServer.authorize("core_order"));
        // nanoTime suffixes keep these ids distinct from orders stored by earlier runs.
        String paid = "core-paid-" + System.nanoTime();
        String unpaid = "core-unpaid-" + System.nanoTime();
        int reported = Collections.frequency(GDTAction.reports(), PURCHASE);

        OrderAction.getInstance().onPaySuccess(context, order(paid));
        OrderAction.getInstance().onPaySuccess(context, order(unpaid));
        SdkServer.markPaid(paid);
        OrderAction.getInstance().startPolling(context, user);
        try {
            // Waits up to 10 s (200 × 50 ms) for the paid order to leave the waiting list.
            for (int i = 0; i < 200 && waiting(context).contains(paid); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(reported + 1, Collections.frequency(GDTAction.reports(), PURCHASE));
            // the next rounds (every order_span) ask again for the unpaid order only
            for (int round = 0; round < 2; round++) {
                // Moves the looper clock 31 s for each round, then sleeps 1 s of real time so that
                // the round's answer can be posted before idling again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Still only one PURCHASE more than at the start, after both extra rounds.
            assertEquals(reported + 1, Collections.frequency(GDTAction.reports(), PURCHASE));
            assertEquals(Collections.singletonList(unpaid), waiting(context));
        } finally {
            // Stops the polling even when an assert fails, so that it cannot keep running into
            // later tests.
            OrderAction.getInstance().stopPolling();
        }
    }
}
