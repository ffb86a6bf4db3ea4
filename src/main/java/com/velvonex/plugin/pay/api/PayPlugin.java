/*
 * Starts a payment and keeps the data of the payment under way for the pay screen. pay stores the
 * user, role, order and listener in one shared instance, asks the server to create the order, then
 * reports a failure, reports a wallet payment, or opens PayActivity with the id the server
 * returned. JSHook reads the stored values back through the getters, so they hold whatever the
 * latest pay call set.
 */
package com.velvonex.plugin.pay.api;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.pay.callback.PayListener;
import com.velvonex.plugin.pay.ui.PayActivity;

public class PayPlugin {
    private User mUser;

    private Role mRole;

    private Order mOrder;

    private PayListener mPayListener;

    private static PayPlugin mPayPlugin;

    private PayPlugin() {
    }

    /**
     * Creates the instance on first use and returns that same one on every later call.
     */
    public static PayPlugin getInstance() {
        if (mPayPlugin == null) {
            mPayPlugin = new PayPlugin();
        }
        return mPayPlugin;
    }

    public PayListener getPayListener() {
        return mPayListener;
    }

    public User getUser() {
        return mUser;
    }

    public Role getRole() {
        return mRole;
    }

    public Order getOrder() {
        return mOrder;
    }

    /**
     * The User is built fresh from userId and accessToken on each call, while role and order are
     * kept as the references passed in.
     */
    public void pay(final Context context, String userId, String accessToken, final Role role, Order order, final PayListener payListener) {
        mPayListener = payListener;
        mUser = new User();
        mUser.setUserId(userId);
        mUser.setAccessToken(accessToken);
        mRole = role;
        mOrder = order;
        HttpHelper.sdkOrder(context, mUser, mRole, mOrder, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                int statusCode = responseResult.getStatusCode();
                // Status 6 passes the server's own code and message to onPayFail; status 8 shows
                // the message and hands the response data to onWalletPaySuccess; every other
                // status opens the pay page.
                if (statusCode == 6) {
                    payListener.onPayFail(statusCode, responseResult.getMessage());
                } else if (statusCode == 8) {
                    ToastUtil.getInstance(context).showLongToast(responseResult.getMessage());
                    payListener.onWalletPaySuccess(responseResult.getData());
                } else {
                    jumpToPayActivity(responseResult, context);
                }
            }
        });
    }

    /**
     * 跳转支付页面
     */
    private void jumpToPayActivity(ResponseResult<String> responseResult, Context context) {
        // The response data is used unchanged as the order id the pay page reads.
        String velvonexOrderId = responseResult.getData();
        Intent intent = new Intent();
        intent.setClass(context, PayActivity.class);
        intent.putExtra(PayActivity.VELVONEX_ORDER_ID, velvonexOrderId);
        context.startActivity(intent);
    }

}
