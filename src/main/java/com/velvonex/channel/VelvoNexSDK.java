/*
 * Adapts the generic Channel interface to the login and pay plugins. Each Channel call is
 * forwarded to LoginPlugin or PayPlugin, and the plugin's own callback types are translated back
 * into the core listeners the caller passed in. init registers an init listener and also a
 * standing logout listener that reports to the inherited mLogoutListener. Login yields only an
 * authorize code; the user id and access token come in through onLoginResponse, while pay reads
 * them from the inherited mUserInfo. Exit shows its own confirmation dialog instead of delegating
 * to a plugin.
 */
package com.velvonex.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.Log;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.channel.Channel;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.pay.api.PayPlugin;

public class VelvoNexSDK extends Channel {
    @Override
    public void init(Context context, final InitListener initListener) {
        // Bridges the plugin's InitListener to the core one; success, and failure with its code
        // and message, pass through unchanged.
        LoginPlugin.getInstance().init(
                context,
                new com.velvonex.plugin.login.callback.InitListener() {
                    @Override
                    public void initSuccess() {
                        initListener.initSuccess();
                    }

                    @Override
                    public void initFail(int errorCode, String errorMsg) {
                        initListener.initFail(errorCode, errorMsg);
                    }
                }
        );
        // Set once during init and kept apart from the per-call listener used in logout, so a
        // logout the plugin reports on its own still reaches the inherited mLogoutListener.
        LoginPlugin.getInstance().setLogoutListener(
                new LogoutListener() {
                    @Override
                    public void onLogoutSuccess() {
                        Log.d("velvonex setLogoutListener onLogoutSuccess");
                        mLogoutListener.onLogoutSuccess();
                    }

                    @Override
                    public void onLogoutFail() {

                    }
                });
    }

    @Override
    public void login(final Context context, final CallBackListener<LoginInfo> loginInfoCallBackListener) {
        // Success wraps only the authorize code in a new LoginInfo. Registration outcomes never
        // reach the login callback; they go to PluginManager.onRegister as true or false.
        LoginPlugin.getInstance().login(
                context,
                new LoginListener() {
                    @Override
                    public void onLoginSuccess(String authorizeCode) {
                        Log.d("velvonex onLoginSuccess, authorizeCode is " + authorizeCode);
                        LoginInfo loginInfo = new LoginInfo();
                        loginInfo.setAuthorizeCode(authorizeCode);
                        loginInfoCallBackListener.onSuccess(loginInfo);
                    }

                    @Override
                    public void onLoginFail(int errorCode, String errorMsg) {
                        Log.d("velvonex onLoginFail");
                        loginInfoCallBackListener.onFailure(errorCode, errorMsg);
                    }

                    @Override
                    public void onRegisterSuccess() {
                        Log.d("velvonex onRegisterSuccess");
                        PluginManager.getInstance().onRegister(context, true);
                    }

                    @Override
                    public void onRegisterFail() {
                        Log.d("velvonex onRegisterFail");
                        PluginManager.getInstance().onRegister(context, false);
                    }
                });
    }

    @Override
    public void logout(final Context context, final com.velvonex.core.callback.LogoutListener logoutListener) {
        Log.d("velvonex logout");
        // A fresh per-call listener forwards both outcomes to the listener given to this method,
        // separate from the standing one set in init.
        LoginPlugin.getInstance().logout(
                context,
                new LogoutListener() {
                    @Override
                    public void onLogoutSuccess() {
                        Log.d("velvonex onLogoutSuccess");
                        logoutListener.onLogoutSuccess();
                    }

                    @Override
                    public void onLogoutFail() {
                        logoutListener.onLogoutFail();
                    }
                }
        );
    }

    @Override
    public void onLoginResponse(Context context, UserInfo userInfo) {
        // The superclass handler runs first. The user id and token go on to the login plugin only
        // when the id is not equal to "", so an empty id skips the plugin call.
        super.onLoginResponse(context, userInfo);
        if (!userInfo.getUserId().equals("")) {
            LoginPlugin.getInstance().onLoginResponse(context, userInfo.getUserId(), userInfo.getAccessToken());
        }
    }

    @Override
    public void pay(final Context context, final Order order, Role role, final PayListener payListener) {
        Log.d("velvonex pay");
        // The user id and access token are taken from the inherited mUserInfo. The plugin has two
        // success callbacks, and they take different routes.
        PayPlugin.getInstance().pay(
                context,
                mUserInfo.getUserId(),
                mUserInfo.getAccessToken(),
                role,
                order,
                new com.velvonex.plugin.pay.callback.PayListener() {
                    @Override
                    public void onWalletPaySuccess(String velvonexOrderId) {
                        Log.d("velvonex onWalletPaySuccess");
                        // A wallet payment stores the returned order id on the order and hands the
                        // order to OrderAction, not to the caller's PayListener.
                        order.setVelvonexOrderId(velvonexOrderId);
                        OrderAction.getInstance().onPaySuccess(context, order);
                    }

                    @Override
                    public void onPaySuccess(String velvonexOrderId) {
                        Log.d("velvonex onPaySuccess");
                        // A regular success reports only the order id string to the caller.
                        payListener.paySuccess(velvonexOrderId);
                    }

                    @Override
                    public void onPayFail(int errorCode, String errorMsg) {
                        // The error code and message appear only in this log line, because payFail
                        // takes no arguments.
                        Log.d("velvonex onPayFail, code is " + errorCode + ", msg is " + errorMsg);
                        payListener.payFail();
                    }
                });
    }

    @Override
    public void exit(final Context context, final ExitListener exitListener) {
        Log.d("velvonex exit");
        // Each button dismisses the dialog first. The positive button then reports exitCancel and
        // the negative button reports exitSuccess, which leaves the actual exit to the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(
                "继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitListener.exitCancel();
                    }
                }
        ).setNegativeButton(
                "退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitListener.exitSuccess();
                    }
                }
        ).setMessage(
                "确定要退出游戏吗?"
        ).create().show();
    }

    @Override
    public void uploadRoleInfo(Context context, int actionType, Role role) {
        // Only the role is reported; context and actionType are not passed on.
        LoginPlugin.getInstance().reportRoleInfo(role);
    }

    @Override
    public void onCertified() {
        LoginPlugin.getInstance().onCertified();
    }

    @Override
    public void getCertificationInfo(final Context context, final CertificationInfoListener certificationInfoListener) {
        LoginPlugin.getInstance().getCertificationInfo(new CertificationListener() {
            @Override
            public void getCertificationInfo(int age, boolean isCertification) {
                CertificationInfo certificationInfo = new CertificationInfo();
                certificationInfo.setAge(age);
                // Adulthood is age greater than 17, so age 17 gives false and 18 gives true. The
                // result is sent with the fixed code 104 together with the age and the
                // certification flag.
                certificationInfo.setAdult(age > 17);
                certificationInfo.setRealNameAuthentication(isCertification);
                certificationInfoListener.onResult(104, certificationInfo);
            }
        });
    }
}
