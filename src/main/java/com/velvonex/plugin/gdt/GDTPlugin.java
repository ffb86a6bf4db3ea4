/*
 * Connects the host plugin lifecycle to GDTAction reporting. When the application is created, it
 * initialises the action SDK with a set id and key read from channel metadata. On each resume it
 * reports app start if READ_PHONE_STATE is held. It reports purchases scaled by a configured rate
 * and forwards registration and role level. onInit only checks the phone-state permission, and if
 * it is missing shows a dialog that leads to the app's settings page. mPermissionUtil is created
 * in onApplicationOnCreate and only forwards permission results, so that callback expects
 * onApplicationOnCreate to have run.
 */
package com.velvonex.plugin.gdt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.plugin.Plugin;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.PermissionUtil;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通渠道实现的插件。
 */
public class GDTPlugin extends Plugin {

    private PermissionUtil mPermissionUtil;

    /**
     * Builds each BigDecimal from the double's decimal string so the product is exact before
     * converting back. For example, 0.1 times 3 gives 0.3 here instead of the 0.30000000000000004
     * that plain double math gives.
     */
    private static double multiply(double d1, double d2){
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.multiply(b2).doubleValue();
    }

    @Override
    public void onApplicationOnCreate(Context context) {
        super.onApplicationOnCreate(context);
        Log.d("GDT onApplicationOnCreate");
        // 从渠道配置读取 actionSetID 和 secretKey，初始化游戏事件流水监测跟踪。
        GDTAction.init(context, ChannelConfigUtil.getInstance().readMeta(context, "GDT_ACTION_SET_ID"),
                ChannelConfigUtil.getInstance().readMeta(context, "GDT_APP_SECRET_KEY"));
        mPermissionUtil = new PermissionUtil();
    }

    @Override
    public void onInit(Context context) {
        Log.d("GDT onInit");
        // Nothing is requested at runtime here; when the permission is missing, the dialog instead
        // sends the user to system settings.
        if (PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            Log.d("GDT request READ_PHONE_STATE onGranted");
        } else {
            Log.e("GDT request READ_PHONE_STATE onDenied");
            showDialog(context);
        }
    }

    @Override
    public void onResume(Context context) {
        Log.d("GDT onResume");
        // START_APP is reported on every resume, not once per launch, and only while the
        // permission is held.
        if (PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // 第三方在此调用 action.logAction 上报，完成游戏启动跟踪
            Log.d("GDTAction.logAction");
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public void onPaySuccess(Context context, Order order) {
        // GDT_RATE from channel metadata must parse as a double and scales the order money. For
        // example, money 6 with rate 100 reports a value of 600.0, which the log labels 分.
        double gdtRate = Double.parseDouble(ChannelConfigUtil.getInstance().readMeta(context, "GDT_RATE"));
        Log.d("GDT 上报金额: " + multiply(order.getMoney(), gdtRate) + " 分");
        JSONObject actionParam = new JSONObject();
        // If put fails, the error is logged and PURCHASE is still reported with whatever the param
        // object holds.
        try {
            actionParam.put("value", multiply(order.getMoney(), gdtRate));
        } catch (JSONException e) {
            Log.e("GDTAction PURCHASE exception " + e.getMessage());
        }
        //第三方应用调用此行代码，完成对游戏充值到账事件的上报
        GDTAction.logAction("PURCHASE", actionParam);
    }

    @Override
    public void onRegister(Context context, boolean isRegisterSuccess) {
        Log.d("GDT 注册上报");
        //第三方应用调用此行代码，完成对新注册用户转化的追踪
        ActionUtils.onRegister("UNKNOWN", isRegisterSuccess);
    }

    /**
     * 请求权限回调。
     */
    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 模拟提示授权弹窗
    private void showDialog(final Context context) {
        final CommonDialog dialog = CommonDialog.getInstance(context);
        dialog.setTitle("授权提示").setMessage("为保证服务的完整性，我们需要获取您的手机信息")
                .setSingle(false).setNegative("取消").setPositive("授权")
                .setOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The context must be an Activity for this cast. The intent opens this
                        // app's details page in system settings, where the user can grant the
                        // permission.
                        Activity activity = (Activity) context;
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 上报用户数据。
     *
     * @param role       角色模型
     */
    @Override
    public void uploadRoleInfo(final Context context, int actionType, Role role) {
        Log.d("gdt uploadRoleInfo");
        // Only the role level is forwarded; actionType and the other role fields are not used.
        ActionUtils.onUpdateLevel(role.getRoleLevel());
    }
}
