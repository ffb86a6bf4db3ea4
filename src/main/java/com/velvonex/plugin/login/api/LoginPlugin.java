/*
 * Exposes the login plugin's entry points as a lazily created singleton that forwards each call to
 * the shared AccountAction. init must come first, because it binds AccountAction to the game
 * context and runs data migration. Every other method dereferences mAccountAction, which only init
 * sets.
 */
package com.velvonex.plugin.login.api;

import android.content.Context;

import com.velvonex.base.bean.Role;
import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.migrate.MigrateData;

public class LoginPlugin {

    /**
     * Null until init assigns it.
     */
    private AccountAction mAccountAction;
    private static LoginPlugin mLoginPlugin;

    private LoginPlugin() {
    }

    public static LoginPlugin getInstance() {
        if (mLoginPlugin == null) {
            mLoginPlugin = new LoginPlugin();
        }
        return mLoginPlugin;
    }

    private void initAction(Context context) {
        mAccountAction = AccountAction.getInstance();
        mAccountAction.setGameContext(context);
    }

    public void init(Context context, final InitListener initListener) {
        Log.d("LoginPlugin init");
        initAction(context);
        // The init listener hears only through the migration's onSuccess, so initSuccess fires
        // once migration completes.
        MigrateData.migrate(context, new MigrateData.OnMigrateCompleteListener() {
            @Override
            public void onSuccess() {
                initListener.initSuccess();
            }
        });
    }

    public void login(Context context, LoginListener loginListener) {
        mAccountAction.login(context, loginListener);
    }

    public void logout(Context context, LogoutListener logoutListener) {
        mAccountAction.logout(context, logoutListener);
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        mAccountAction.setLogoutListener(logoutListener);
    }

    public void onLoginResponse(Context context, String uid, String accessToken) {
        mAccountAction.onLoginResponse(context, uid, accessToken);
    }

    public void reportRoleInfo(Role role) {
        mAccountAction.reportRoleInfo(role);
    }

    public void onCertified() {
        mAccountAction.onCertified();
    }

    public void getCertificationInfo(CertificationListener certificationListener) {
        mAccountAction.getCertificationInfo(certificationListener);
    }
}
