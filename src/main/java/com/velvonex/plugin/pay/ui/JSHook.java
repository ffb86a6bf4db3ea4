/*
 * Bridges a payment web page to native payment flows. The page calls jhGetObject with a JSON
 * request: an empty jhGet returns the order amount and the pay types fetched when this object was
 * built, a pay type name starts a server payment call, three fixed phrases close the screen, and
 * anything else is read as a transfer status. The payment reply carries a pay URL that PayTask
 * handles for ALIPAY or a view intent opens for WECHAT, and outcomes go to the listener stored in
 * PayPlugin.
 */
package com.velvonex.plugin.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.pay.api.PayPlugin;
import com.velvonex.plugin.pay.bean.AliPayResult;
import com.velvonex.plugin.pay.bean.JHGetBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSHook {

    private Context mContext;

    // Filled by the network callback and read by the bridge thread: it is replaced whole, never
    // changed in place, and stays empty until the pay types arrive.
    private volatile ArrayList<Object> mPayTypes = new ArrayList<>();

    private static final String ALIPAY = "alipay";
    private static final String WECHAT = "wechat";


    private String mOrderNo;

    /**
     * The pay type request starts here and answers later, so a page asking for the order before it
     * arrives gets an empty content array.
     */
    JSHook(Context context, String orderNo) {
        mContext = context;
        mOrderNo = orderNo;
        getPayTypeList(context);
    }

    private void getPayTypeList(Context context) {
        HttpHelper.getPayTypeList(context, new HttpCallBack<JSONArray>() {
            @Override
            public void onFinished(ResponseResult<JSONArray> responseResult) {
                // Only status 7 fills the list; any other status leaves mPayTypes as it was, and
                // an item that cannot be read is logged and skipped rather than ending the loop.
                if (responseResult.getStatusCode() == 7) {
                    JSONArray data = responseResult.getData();
                    ArrayList<Object> types = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            types.add(data.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mPayTypes = types;

                }

            }
        });

    }

    /**
     * Called by page script on a WebView bridge thread, not the main thread. The request must
     * parse to a JHGetBean with a non-null jhGet, as every branch compares it, and needs a
     * transStatus too when jhGet matches no keyword.
     */
    @JavascriptInterface
    public String jhGetObject(String jhGetobject) {
        String callBack = "";
        JHGetBean jhGetBean = new Gson().fromJson(jhGetobject, JHGetBean.class);

        // The reply has the form {"cpOrderBean":{"cp_money":...},"payTypeBean":{"content":[...]}};
        // if an earlier put throws, dataBean may stay empty and "{}" is returned.
        if (jhGetBean.getJhGet().equals("")) {
            //客户端获取订单信息
            Order order = PayPlugin.getInstance().getOrder();

            JSONObject payTypeBean = new JSONObject();
            JSONObject cpOrderBean = new JSONObject();
            JSONObject dataBean = new JSONObject();
            try {
                cpOrderBean.put("cp_money", order.getMoney());
                JSONArray payType = new JSONArray();
                // The for-each reads mPayTypes once, so a list swapped in by the callback during
                // the loop does not change this reply.
                for (Object type : mPayTypes) {
                    payType.put(type);
                }
                payTypeBean.put("content", payType);
                dataBean.put("cpOrderBean", cpOrderBean);
                dataBean.put("payTypeBean", payTypeBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBack = dataBean.toString();

        } else if (jhGetBean.getJhGet().equals(WECHAT)) {
            // Only the server request starts here; the reply string just acknowledges the type,
            // and the outcome reaches the listener later.
            pay(WECHAT);
            callBack = "客户端获取支付类型：微信支付";
        } else if (jhGetBean.getJhGet().equals(ALIPAY)) {
            // 支付宝支付
            pay(ALIPAY);
            callBack = "客户端获取支付类型：支付宝支付";
        } else if (jhGetBean.getJhGet().equals("无情离开")) {
            ((Activity) mContext).finish();
            callBack = "客户端获取h5意图：无情离开";
        } else if (jhGetBean.getJhGet().equals("返回游戏重新下单")) {
            ((Activity) mContext).finish();
            callBack = "客户端获取h5意图：重新下单";
        } else if (jhGetBean.getJhGet().equals("支付完成")) {
            ((Activity) mContext).finish();
            callBack = "客户端获取支付宝支付：支付完成";
        } else {
            // Five fixed codes map to fixed messages; an unknown code echoes jhGet back, since
            // callBack is still empty at this point.
            if (jhGetBean.getTransStatus().equals("A001")) {
                callBack = "客户端微信支付结果：支付成功";
            } else if (jhGetBean.getTransStatus().equals("A002")) {
                callBack = "客户端微信支付结果：订单支付失败";
            } else if (jhGetBean.getTransStatus().equals("A003")) {
                callBack = "客户端微信支付结果：支付结果未知";
            } else if (jhGetBean.getTransStatus().equals("A004")) {
                callBack = "客户端微信支付结果：订单受理成功";
            } else if (jhGetBean.getTransStatus().equals("A005")) {
                callBack = "客户端微信支付结果：订单受理失败";
            } else {
                callBack += jhGetBean.getJhGet();
            }
        }

        return callBack;
    }

    /**
     * Reads user, role and order from PayPlugin at call time, so they are those of the latest
     * PayPlugin.pay. Status 6 reports the fixed code 1001, status 7 takes pay_params.pay_url from
     * the data and pays with it, and any other status does nothing.
     */
    private void pay(final String payType) {
        User user = PayPlugin.getInstance().getUser();
        Role role = PayPlugin.getInstance().getRole();
        Order order = PayPlugin.getInstance().getOrder();
        HttpHelper.paymentOrder(mContext, mOrderNo, payType, user, role, order, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                int statusCode = responseResult.getStatusCode();
                if (statusCode == 6) {
                    PayPlugin.getInstance().getPayListener().onPayFail(1001, "支付失败");
                } else if (statusCode == 7) {
                    JSONObject responseResultData = responseResult.getData();
                    JSONObject payParams = responseResultData.optJSONObject("pay_params");
                    String payUrl = payParams.optString("pay_url");
                    doPay(payUrl, payType);
                }
            }
        });
    }

    /**
     * 处理支付宝支付结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mHandler belongs to the thread that built this JSHook, which in PayActivity is the
            // main thread, so listener calls from here run there; only what 1, the value aliPay
            // posts, is handled.
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    AliPayResult aliPayResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = aliPayResult.getResultStatus();
                    Log.d(aliPayResult.toString());
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayPlugin.getInstance().getPayListener().onPaySuccess(mOrderNo);

                    } else {
                        // Every status other than the one checked above gets the same code 1001
                        // used for a server failure.
                        PayPlugin.getInstance().getPayListener().onPayFail(1001, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * A payType other than the two constants does nothing; for WECHAT, a failed install check only
     * shows a toast and the listener is not told.
     */
    private void doPay(String url, String payType) {
        if (payType.equals(ALIPAY)) {
            aliPay(mContext, url);
        } else if (payType.equals(WECHAT)) {
            if (isWeChatPaySupported(mContext)) {
                wechatPay(mContext, url);
            } else {
                ToastUtil.getInstance(mContext).showLongToast("请先安装微信客户端");
            }
        }
    }

    /**
     * 阿里支付
     */
    private void aliPay(final Context context, final String url) {
        // payV2 waits until the payment ends, so its result map is posted to mHandler as message 1
        // instead of being handled on this thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipayTask = new PayTask((Activity) context);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipayTask.payV2(url, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * 微信支付
     */
    private void wechatPay(Context context, String url) {

        // Hands the pay URL to any app that takes ACTION_VIEW for it and reports success at once,
        // without waiting for any outcome from that app.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
        PayPlugin.getInstance().getPayListener().onPaySuccess(mOrderNo);
    }

    /**
     * 检查微信是否安装
     *
     * @return 判断结果
     */
    private static boolean isWeChatPaySupported(Context context) {
        // Scans every installed package for one fixed package name; a null list or no match gives
        // false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        final List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                final String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;

    }

}
