/*
 * Project variant that starts the channel's login once the announcement finishes, turning its
 * result into the login listener's success or failure, and passes payment unchanged to the
 * channel.
 */
package com.velvonex.core.parse.project;

import android.content.Context;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.core.announcement.AnnouncementListener;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.PayListener;

/**
 * The Project the SDK runs: after the announcement the channel's login answers the login listener,
 * and pay hands the order to the channel.
 */
public class VelvonexProject extends Project {

    @Override
    public AnnouncementListener getAnnouncementListener() {
        // A new listener is built on each call; mChannel and mLoginListener come from Project and
        // must be set before onFinished runs.
        return new AnnouncementListener() {
            @Override
            public void onFinished(Context context) {
                mChannel.login(context, new CallBackListener<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        // Only the authorize code of the login info reaches the listener.
                        mLoginListener.onLoginSuccess(loginInfo.getAuthorizeCode());
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        mLoginListener.onLoginFail(errorCode, errorMsg);
                    }
                });
            }
        };
    }

    @Override
    public void pay(Context context, Order order, Role role, PayListener payListener) {
        mChannel.pay(context, order, role, payListener);
    }
}
