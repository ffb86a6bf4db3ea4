/*
 * Runs the login plugin's account flow from one shared instance. login picks the first-time
 * screen, an auto-login, or a manual screen from the latest stored user and the IS_SWITCH_ACCOUNT
 * flag. Results come back through handlerResult, which stores the current user on status 4 and
 * tells the LoginListener. onLoginResponse then fetches the profile, saves the user through
 * UserDao and creates the floating menu, which later receives role info, certification and logout.
 * Preference flags carry state across calls: logout sets IS_SWITCH_ACCOUNT so the next login shows
 * a manual screen, and LOGIN_FAIL_COUNT counts failures. setGameContext must run first, since most
 * methods use mGameContext.
 */
package com.velvonex.plugin.login.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.login.ui.LoginFailTipActivity;
import com.velvonex.plugin.login.ui.LoginIndexActivity;
import com.velvonex.plugin.login.ui.PhoneLoginActivity;
import com.velvonex.plugin.login.widget.AutoLoginTipDialog;

public class AccountAction {

    private static AccountAction instance;

    /**
     * Assigned only in handlerResult on status 4. onLoginResponse, onCertified and
     * getCertificationInfo dereference it, so they rely on an earlier successful login.
     */
    private User mCurrentUser;
    /**
     * startActivity and the dialogs use this context and cast it to Activity, so it must be an
     * Activity.
     */
    private Context mGameContext;
    private LoginListener mLoginListener;

    private LogoutListener mLogoutListener;
    private FloatMenuManager mFloatMenuManager;

    /**
     * Created lazily on the first call and shared by every caller afterwards.
     */
    public static AccountAction getInstance() {
        if (instance == null) {
            instance = new AccountAction();
        }
        return instance;
    }

    /**
     * Inserts the user the first time its id is seen and updates it afterwards, so the store keeps
     * one row per user id; a login with a password (a new one after a reset) stores that password.
     */
    private void updateUser() {
        if (!UserDao.getInstance(mGameContext).hasUser(mCurrentUser.getUserId())) {
            UserDao.getInstance(mGameContext).saveUser(mCurrentUser);
        } else {
            UserDao.getInstance(mGameContext).updateUser(mCurrentUser);
            if (!TextUtils.isEmpty(mCurrentUser.getPassword())) {
                UserDao.getInstance(mGameContext).updatePassword(mCurrentUser);
            }
        }
    }

    public Context getGameContext() {
        return mGameContext;
    }

    private void showAutoLoginTip(User user) {
        new AutoLoginTipDialog(getGameContext(), user, new AutoLoginTipDialog.OnSwitchAccountListener() {
            @Override
            public void onSwitchAccount() {
                // Uses the stored listener, so switching account notifies whoever registered
                // through setLogoutListener.
                logout(mGameContext, mLogoutListener);
            }
        }).show();
    }

    private void autoLogin(final User user) {
        Log.d("autoLogin, user is " + user);
        SharedPreferencesHelper.save(mGameContext, "IS_AUTO_LOGIN", true);
        AnalysisUtils.getInstance().saveAnalysisEvent(mGameContext, "jhsdk_second_auto");
        HttpHelper.autoLogin(mGameContext, user, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                int statusCode = responseResult.getStatusCode();
                // On status 4 the response data becomes the user's authorize code, and
                // handlerResult reports success and stores the user.
                if (statusCode == 4) {
                    user.setAuthorizeCode(responseResult.getData());
                    handlerResult(statusCode , "" ,user);
                } else {
                    Toast.makeText(mGameContext, responseResult.getMessage(), Toast.LENGTH_LONG).show();
                    // Setting the switch flag before calling login makes it take the manual-screen
                    // branch rather than auto-login again, so a failing auto-login does not repeat
                    // itself. handlerResult then receives the failing status with an empty user.
                    SharedPreferencesHelper.save(mGameContext, "IS_SWITCH_ACCOUNT", true);
                    login(mGameContext, mLoginListener);
                    handlerResult(statusCode , responseResult.getMessage() ,new User());
                }
            }
        });
    }

    private void startActivity(Bundle bundle, Class tClass) {
        Intent intent = new Intent();
        // The parameters travel under the action_params extra, and the zero-duration transition
        // makes the screen change instant.
        intent.putExtra("action_params", bundle);
        intent.setClass(getGameContext(), tClass);
        getGameContext().startActivity(intent);
        ((Activity) getGameContext()).overridePendingTransition(0, 0);
    }

    private void initFloatManager() {
        mFloatMenuManager = new FloatMenuManager(mGameContext, new FloatMenuManager.FloatMenuListener() {
            @Override
            public void onInitSuccess() {
                mFloatMenuManager.show();
            }

            @Override
            public void onLogoutSuccess() {
                // Without a registered logout listener, a logout from the menu does nothing here.
                if (mLogoutListener != null) {
                    logout(mGameContext, mLogoutListener);
                }
            }
        });
    }

    /**
     * Counts failures in preferences: a stored 0 becomes 1, then 2, and the third failure resets
     * it to 0 and opens the fail tip. The tip therefore shows on every third failure, and a status
     * 4 in handlerResult also resets the count.
     */
    private void whetherShowLoginFailTip() {
        int loginFailCount = SharedPreferencesHelper.getInt(mGameContext, "LOGIN_FAIL_COUNT", 0);
        loginFailCount += 1;
        if (loginFailCount == 3) {
            SharedPreferencesHelper.save(mGameContext, "LOGIN_FAIL_COUNT", 0);
            startActivity(new Bundle(), LoginFailTipActivity.class);
        } else {
            SharedPreferencesHelper.save(mGameContext, "LOGIN_FAIL_COUNT", loginFailCount);
        }
    }

    /**
     * 上报角色数据给浮动菜单。
     */
    void reportRoleInfo(Role role) {
        // Has no effect until initFloatManager has run after a successful profile fetch.
        if (mFloatMenuManager != null) mFloatMenuManager.setRoleInfo(role);
    }

    void setGameContext(Context mGameContext) {
        this.mGameContext = mGameContext;
    }

    void login(Context context, LoginListener loginListener) {
        mLoginListener = loginListener;
        boolean isSwitchAccount = SharedPreferencesHelper.getBoolean(mGameContext, "IS_SWITCH_ACCOUNT", false);
        User user = UserDao.getInstance(context).getLatestLoginUser(0);

        // IS_FIRST_LOGIN is true only when no stored user is found.
        SharedPreferencesHelper.save(context, "IS_FIRST_LOGIN", (null != user) ? false : true);

        if (null == user) {// 第一次行为
            startActivity(new Bundle(), LoginIndexActivity.class);
        } else if (!isSwitchAccount) { // 二次自动登录行为
            autoLogin(user);
        } else { // 控制密码登录
            // The flag is cleared, so only the one login after a logout or failed auto-login goes
            // to a manual screen. User type 1 gets the account screen; any other type gets the
            // phone screen.
            SharedPreferencesHelper.save(mGameContext, "IS_SWITCH_ACCOUNT", false);
            if (user.getUserType() == 1) {  // 三次：控制用户选择密码登录、自动登录
                startActivity(new Bundle(), AccountLoginActivity.class);
            } else {                     // 三次手机号登录窗口
                startActivity(new Bundle(), PhoneLoginActivity.class);
            }
        }
    }

    /**
     * Sets the switch-account flag so the next login skips auto-login. A null logoutListener (none
     * registered yet) is not told.
     */
    void logout(Context context, LogoutListener logoutListener) {
        SharedPreferencesHelper.save(context, "IS_SWITCH_ACCOUNT", true);
        SharedPreferencesHelper.save(context, "IS_AUTO_LOGIN", false);
        // The floating window exists only once the menu has been created, so it is removed only in
        // that case.
        if (mFloatMenuManager != null) {
            mFloatMenuManager.destroyFloatWindow();
        }
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
    }

    void setLogoutListener(LogoutListener mLogoutListener) {
        this.mLogoutListener = mLogoutListener;
    }

    /**
     * 授权登录回调。
     *
     * @param uid 用户id
     */
    void onLoginResponse(Context context, String uid, String accessToken) {
        // Id and token are set before the request so getUserInfo receives them on mCurrentUser.
        mCurrentUser.setUserId(uid);
        mCurrentUser.setAccessToken(accessToken);
        HttpHelper.getUserInfo(context, mCurrentUser, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> responseResult) {
                if (responseResult.getStatusCode() == 1) {
                    User user = responseResult.getData();
                    mCurrentUser.setAge(user.getAge());
                    mCurrentUser.setUserName(user.getUserName());
                    mCurrentUser.setBindPhone(user.getBindPhone());
                    // An empty bind-phone string also clears any stored phone number.
                    if (mCurrentUser.getBindPhone().equals("")){
                        mCurrentUser.setPhoneNumber("");
                    }
                    mCurrentUser.setRegisterTime(user.getRegisterTime());
                    mCurrentUser.setCertification(user.isCertification());
                    mCurrentUser.setUserType(user.getUserType());
                    // Only status 1 creates the floating menu; any other status still saves the
                    // user with just its new id and token.
                    updateUser();
                    initFloatManager();
                } else {
                    updateUser();
                }
            }
        });
        // Runs right after the request is issued, whatever its result.
        VelvonexStatisticsUtil.getInstance().updateUserData(uid);
    }

    /**
     * 认证成功
     */
    void onCertified() {
        mCurrentUser.setCertification(true);
        UserDao.getInstance(mGameContext).updateCertificationStatus(mCurrentUser);
        if (mFloatMenuManager != null) {
            mFloatMenuManager.onCertified();
        }
    }

    public void handlerResult(int statusCode, String message, User user) {
        // Status 4 means success, 5 counts a failure, and 2 and 3 are register callbacks; any
        // other status does nothing. mLoginListener comes from login, so that must have run first.
        if (statusCode == 4) {
            mCurrentUser = user;
            showAutoLoginTip(user);
            SharedPreferencesHelper.save(mGameContext, "LOGIN_FAIL_COUNT", 0);
            mLoginListener.onLoginSuccess(user.getAuthorizeCode());
        } else if (statusCode == 5) {
            whetherShowLoginFailTip();
        } else if (statusCode == 2) {
            mLoginListener.onRegisterSuccess();
        } else if (statusCode == 3) {
            mLoginListener.onRegisterFail();
        }
    }

    /**
     * 拉取当前用户的实名认证信息并回调
     **/
    void getCertificationInfo(final CertificationListener certificationListener) {

        HttpHelper.getUserInfo(mGameContext, mCurrentUser, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> responseResult) {
                if (responseResult.getStatusCode() == 1) {
                    User user = responseResult.getData();
                    mCurrentUser.setAge(user.getAge());
                    mCurrentUser.setCertification(user.isCertification());
                }
                // The listener is always called; when the status is not 1 it receives the values
                // already held.
                certificationListener.getCertificationInfo(mCurrentUser.getAge(), mCurrentUser.isCertification());
            }
        });
    }
}
