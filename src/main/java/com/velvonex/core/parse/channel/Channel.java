/*
 * Declares eight abstract operations every channel must supply: init, login, logout, pay, exit,
 * role upload and the two certification calls. Apart from role upload and onCertified, each takes
 * a listener to report through. The base stores the user from onLoginResponse and the listener
 * from setLogoutListener in protected fields for subclasses. The Activity lifecycle, result,
 * permission and new-intent hooks have empty bodies, so a subclass overrides only those it uses.
 */
package com.velvonex.core.parse.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

/**
 * The channel that Project drives; it keeps the logged-in user and the logout listener, and the
 * lifecycle calls do nothing unless a channel needs them.
 */
public abstract class Channel {

    /**
     * Null until onLoginResponse runs; subclasses read it for the current account.
     */
    protected UserInfo mUserInfo;
    /**
     * Null until setLogoutListener is called; held for subclasses to notify.
     */
    protected LogoutListener mLogoutListener;

    public abstract void init(Context context, InitListener initListener);

    public abstract void login(Context context, CallBackListener<LoginInfo> loginInfoCallBackListener);

    public abstract void logout(Context context, LogoutListener logoutListener);

    public abstract void pay(Context context, Order order, Role role, PayListener payListener);

    public abstract void exit(Context context, ExitListener exitListener);

    public abstract void uploadRoleInfo(Context context, int actionType, Role role);

    public abstract void onCertified();

    public abstract void getCertificationInfo(Context context, CertificationInfoListener certificationInfoListener);

    /**
     * A subclass overriding this must call super, or mUserInfo stays unset.
     */
    public void onLoginResponse(Context context, UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }
}
