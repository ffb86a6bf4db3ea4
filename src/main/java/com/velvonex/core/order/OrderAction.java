/*
 * Keeps payments made on the device until the server confirms them. onPaySuccess stores the order
 * in OrderDao, and checkPaidOrder sends the ids of orders not yet arrived to the server; it marks
 * those listed as paid, reports each to PluginManager and bumps the retry time of the rest.
 * startPolling fetches the span from the server and runs checkPaidOrder on a main-thread handler
 * at that span; stopPolling cancels it and drops the user. The context, user and checking flag are
 * shared by both paths, and a check only starts once startPolling has set the user.
 */
package com.velvonex.core.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.OrderDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders paid on the device are kept until the server lists them as paid; polled every order_span
 * seconds, each paid order is reported to the plugins once.
 */
public class OrderAction {

    /**
     * Seconds between checks when the server gives no positive span or the params request fails.
     */
    private static final int DEFAULT_POLLING_SPAN = 60;

    private static OrderAction mInstance;
    /**
     * Bound to the main looper, so polling runs and is cancelled on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private User mUser;
    private Runnable mPollingTask;
    /**
     * True while a paid-order request is outstanding; a check arriving meanwhile is dropped, not
     * queued.
     */
    private boolean mChecking;

    public static synchronized OrderAction getInstance() {
        if (mInstance == null) {
            mInstance = new OrderAction();
        }
        return mInstance;
    }

    /**
     * Stores the order and, with a user logged in, asks the server at once; the plugins hear of it
     * when the server lists it as paid.
     */
    public void onPaySuccess(Context context, Order order) {
        OrderDao.getInstance(context.getApplicationContext()).addOrder(order);
        if (mUser != null) {
            checkPaidOrder();
        }
    }

    public void startPolling(Context context, UserInfo userInfo) {
        // Cancels any earlier schedule first, so two users never poll side by side.
        stopPolling();
        mContext = context.getApplicationContext();
        final User user = new User();
        user.setUserId(userInfo.getUserId());
        user.setAccessToken(userInfo.getAccessToken());
        mUser = user;
        HttpHelper.getVelvonexParams(mContext, new HttpCallBack<PackageParams>() {
            @Override
            public void onFinished(ResponseResult<PackageParams> responseResult) {
                // Drops a late answer when stopPolling or another startPolling replaced the user
                // while the params request was in flight.
                if (mUser != user) {
                    return;
                }
                int span = responseResult.getStatusCode() == 1 ? responseResult.getData().getOrderPollingTime() : 0;
                // Example: a span of 30 gives 30000 ms; a span of 0 or a failed status falls back
                // to 60, giving 60000 ms.
                final long delay = (span > 0 ? span : DEFAULT_POLLING_SPAN) * 1000L;
                Log.d("order polling every " + delay + " ms");
                mPollingTask = new Runnable() {
                    @Override
                    public void run() {
                        checkPaidOrder();
                        // Reposts itself after each check; removeCallbacks in stopPolling breaks
                        // this chain.
                        mHandler.postDelayed(this, delay);
                    }
                };
                // The first check runs at once, not after one delay.
                mHandler.post(mPollingTask);
            }
        });
    }

    public void stopPolling() {
        if (mPollingTask != null) {
            mHandler.removeCallbacks(mPollingTask);
            mPollingTask = null;
        }
        mUser = null;
    }

    private void checkPaidOrder() {
        final OrderDao orderDao = OrderDao.getInstance(mContext);
        final List<Order> orders = orderDao.getNoArrivedOrder();
        // Nothing is sent when no order is waiting or a check is still in flight.
        if (mChecking || orders.isEmpty()) {
            return;
        }
        List<String> orderIds = new ArrayList<>();
        for (Order order : orders) {
            orderIds.add(order.getOrderId());
        }
        mChecking = true;
        HttpHelper.getPaidOrder(mContext, mUser, orderIds, new HttpCallBack<List<String>>() {
            @Override
            public void onFinished(ResponseResult<List<String>> responseResult) {
                // Cleared before the status test, so a failed request does not block later checks.
                mChecking = false;
                if (responseResult.getStatusCode() != 1) {
                    return;
                }
                for (Order order : orders) {
                    // The stored order id is the SDK's order id.
                    if (responseResult.getData().contains(order.getOrderId())) {
                        orderDao.setOrderArrived(order.getOrderId());
                        // Copies the stored id into the Velvonex order id before the plugins see
                        // the order.
                        order.setVelvonexOrderId(order.getOrderId());
                        PluginManager.getInstance().onPaySuccess(mContext, order);
                    } else {
                        orderDao.updateOrderRetryTime(order.getOrderId());
                    }
                }
            }
        });
    }
}
