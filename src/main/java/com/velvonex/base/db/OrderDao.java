/*
 * Keeps a local record of payment orders in order_polling and tracks whether each one has arrived.
 * addOrder inserts a row with is_arrived 0 and retry_time 0. getNoArrivedOrder lists the rows
 * still waiting, updateOrderRetryTime counts each check, and setOrderArrived marks a row done. A
 * row leaves that list once it is marked arrived or its retry_time reaches 5, and getOrder reads a
 * single order back by order_id.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.Order;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDao {

    private DBHelper mDBHelper;
    private static OrderDao mInstance;
    //table column
    private final static String MONEY = "money";
    private final static String ORDER_ID = "order_id";
    private final static String PAY_TYPE = "pay_type";
    private final static String PRODUCT_ID = "product_id";
    private final static String PRODUCT_NAME = "product_name";
    private final static String PAY_INFO = "pay_info";
    private final static String PRODUCT_COUNT = "product_count";
    private final static String IS_ARRIVED = "is_arrived";
    private final static String RETRY_TIME = "retry_time";

    /**
     * Only the first call builds the instance; later calls return it and ignore their context.
     */
    public static OrderDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OrderDao(context);
        }
        return mInstance;
    }


    private OrderDao(Context context) {
        mDBHelper = new DBHelper(context);
    }

    /**
     * 查询订单信息
     *
     * @param orderId
     * @return
     */
    public Order getOrder(String orderId) {
        // Stays null when no row matches. order_id is not unique in the table, so with several
        // matches the last row read wins; retry_time and is_arrived are not loaded here.
        Cursor cursor = null;
        Order order = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            cursor = db.query(DBHelper.ORDER_POLLING_TABLE,
                    new String[]{MONEY, ORDER_ID, PAY_TYPE, PRODUCT_ID, PRODUCT_NAME, PRODUCT_COUNT, PAY_INFO},
                    String.format("%s=?", ORDER_ID),
                    new String[]{orderId}, null, null, null);
            while (cursor.moveToNext()) {
                order = new Order();
                order.setMoney(cursor.getInt(0));
                order.setOrderId(cursor.getString(1));
                order.setPayType(cursor.getString(2));
                order.setProductId(cursor.getString(3));
                order.setProductName(cursor.getString(4));
                order.setProductCount(cursor.getInt(5));
                order.setPayInfo(cursor.getString(6));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return order;

    }

    /**
     * 添加一条订单数据
     *
     * @param order 实体类对象
     * @return 添加数据成功/失败
     */
    public long addOrder(Order order) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MONEY, order.getMoney());
        // The stored order_id comes from getVelvonexOrderId, and getOrder, setOrderArrived and the
        // retry methods all look rows up by that same value.
        values.put(ORDER_ID, order.getVelvonexOrderId());
        values.put(PAY_TYPE, order.getPayType());
        values.put(PRODUCT_ID, order.getProductId());
        values.put(PRODUCT_NAME, order.getProductName());
        values.put(PAY_INFO, order.getPayInfo());
        values.put(PRODUCT_COUNT, order.getProductCount());
        // New orders start unarrived with no retries, which places them straight into the results
        // of getNoArrivedOrder.
        values.put(IS_ARRIVED, 0);
        values.put(RETRY_TIME, 0);
        int unixTime = TimeUtil.unixTime();
        values.put("create_time", unixTime);
        values.put("update_time", unixTime);

        // Returns the new row id, or -1 when the insert fails, for example when a not-null column
        // such as pay_info receives a null value.
        long result = db.insert(DBHelper.ORDER_POLLING_TABLE, null, values);
        if (result == -1) {
            Log.e("OrderDao addOrder data error");
        } else {
            Log.d("OrderDao addOrder data success");
        }
        values.clear();
        db.close();
        return result;
    }

    /**
     * 查询没有到账的订单信息
     *
     * @return 返回订单信息
     */
    public List<Order> getNoArrivedOrder() {
        List<Order> orderList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            // Only rows still unarrived with retry_time below 5 are returned. For example, a row
            // at retry 4 is still listed, but once updateOrderRetryTime raises it to 5 it no
            // longer is.
            cursor = db.query(DBHelper.ORDER_POLLING_TABLE,
                    new String[]{MONEY, ORDER_ID, PAY_TYPE, PRODUCT_ID, PRODUCT_NAME, PRODUCT_COUNT, PAY_INFO, RETRY_TIME},
                    String.format("%s=? and %s<5", IS_ARRIVED, RETRY_TIME),
                    new String[]{"0"}, null, null, null);
            while (cursor.moveToNext()) {
                Order order = new Order();
                order.setMoney(cursor.getInt(0));
                order.setOrderId(cursor.getString(1));
                order.setPayType(cursor.getString(2));
                order.setProductId(cursor.getString(3));
                order.setProductName(cursor.getString(4));
                order.setProductCount(cursor.getInt(5));
                order.setPayInfo(cursor.getString(6));
                // This query is the only one in this class that loads retry_time into the Order.
                order.setRetryTime(cursor.getInt(7));
                orderList.add(order);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return orderList;
    }

    /**
     * 更新订单到账状态
     *
     * @param orderId
     */
    public void setOrderArrived(String orderId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only is_arrived changes; retry_time keeps its count, and every row sharing the order_id
        // is updated.
        values.put(IS_ARRIVED, 1);

        long result = db.update(DBHelper.ORDER_POLLING_TABLE, values, String.format("%s=?", ORDER_ID), new String[]{orderId});
        if (result == -1) {
            Log.e("OrderDao setOrderArrived error");
        } else {
            Log.d("OrderDao setOrderArrived success");
        }
        values.clear();
        db.close();

    }

    /**
     * 更新轮询到账状态的次数
     *
     * @param orderId
     * @return
     */

    public int updateOrderRetryTime(String orderId) {
        // getOrderRetryTime returns -1 for a missing order or a failed query, so the increment
        // turns that into 0 and the guard below skips the write. A stored 2 becomes 3 and is
        // saved.
        int orderRetryTime = getOrderRetryTime(orderId);
        orderRetryTime++;
        Log.d("updateOrderRetryTime, " + orderId + " now orderRetryTime is " + orderRetryTime);

        if (orderRetryTime != 0) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(RETRY_TIME, orderRetryTime);
            long result = db.update(DBHelper.ORDER_POLLING_TABLE, values, String.format("%s=?", ORDER_ID), new String[]{orderId});
            if (result == -1) {
                Log.e("OrderDao updateOrderRetryTime error");
            } else {
                Log.d("OrderDao updateOrderRetryTime success");
            }
            values.clear();
            db.close();
        }
        // Returns the new count, or 0 when no order matched.
        return orderRetryTime;
    }

    /**
     * 获取订单的轮询到账次数
     *
     * @param orderId
     * @return
     */
    private int getOrderRetryTime(String orderId) {
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            cursor = db.query(DBHelper.ORDER_POLLING_TABLE,
                    new String[]{RETRY_TIME},
                    String.format("%s=?", ORDER_ID),
                    new String[]{String.valueOf(orderId)}, null, null, null, null);
            // Returns the first matching row's retry_time; the finally block still closes the
            // cursor and the database after this early return.
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            // A failed query gives -1, the same value as no matching row, so callers cannot tell
            // the two apart.
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return -1;
    }
}
