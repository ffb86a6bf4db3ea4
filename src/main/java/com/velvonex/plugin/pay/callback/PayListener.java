/*
 * Payment outcome callbacks: two kinds of success that carry the order id, and a failure that
 * carries a code and a message.
 */
package com.velvonex.plugin.pay.callback;

public interface PayListener {
    void onPaySuccess(String velvonexOrderId);

    void onWalletPaySuccess(String velvonexOrderId);

    void onPayFail(int errorCode, String errorMsg);
}
