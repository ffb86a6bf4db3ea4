// Stand-in for Alipay's app-pay SDK (PayTask.payV2): no wallet app here, so every payment comes back
// unpaid (cancelled, or failed for an empty order string) unless a test's own call sets the next answer paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean sNextPaid;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** Makes only the next payV2 answer paid. */
    public static void setNextAnswerPaid(boolean paid) {
        sNextPaid = paid;
    }

    /**
     * isShowPayLoading is ignored; Alipay's SDK shows a loading view when true.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (orderInfo == null || orderInfo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
            result.put("result", "");
        } else if (sNextPaid) {
            sNextPaid = false;
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"order\":\"" + orderInfo + "\",\"app\":\"" + mActivity.getPackageName() + "\"}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        Log.i("PayTask", "payV2 " + orderInfo + " -> " + result.get("resultStatus"));
        return result;
    }
}
