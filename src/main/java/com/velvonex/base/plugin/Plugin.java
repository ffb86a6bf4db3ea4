package com.velvonex.base.plugin;

import android.content.Context;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;

/**
 * An SDK plugin: PluginManager hands it the app's and the SDK's events; each hook does nothing
 * unless the plugin overrides it.
 */
public abstract class Plugin {

    /**
     * GameApplication passes the Application itself here, before any activity exists.
     */
    public void onApplicationOnCreate(Context context) {
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onInit(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    /**
     * Every plugin gets every result, so each must check requestCode and handle only its own
     * requests.
     */
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onLoginResponse(Context context, UserInfo userInfo) {
    }

    public void onRegister(Context context, boolean isRegisterSuccess) {
    }

    public void uploadRoleInfo(Context context, int actionType, Role role) {
    }

    public void onPaySuccess(Context context, Order order) {
    }

    public void onExit(Context context) {
    }
}
