/*
 * Serves as the single entry point a game calls for channel init, login, payment, logout, exit,
 * certification and role reporting, passing each call on to the Project obtained from
 * ProjectManager. Role events also go to JHAnalysisCenter and PluginManager. Most operations move
 * onto the given activity's UI thread before delegating. Shared state is small: init captures
 * mActivity for later use by setLogoutListener, and uploadRoleInfo records mRole, which logout and
 * onDestroy then read to report analytics for the last role. Deprecated overloads turn older
 * callback and bean types into the current listeners and beans, then call the current methods.
 */
package com.velvonex.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.common.bean.LoginInfo;
import com.velvonex.common.bean.OrderInfo;
import com.velvonex.common.bean.PlayerBean;
import com.velvonex.common.bean.UserInfo;
import com.velvonex.common.bean.UserUploadBean;
import com.velvonex.common.interfaces.CallBackListener;
import com.velvonex.common.interfaces.ExitCallBackLister;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.parse.project.Project;
import com.velvonex.core.parse.project.ProjectManager;
import com.velvonex.sdk.analysis.JHAnalysisCenter;
import com.velvonex.sdk.analysis.model.JHADRole;
import com.velvonex.sdk.analysis.model.JHADUser;

public class ChannelApi {
    /**
     * Created lazily by getInstance and kept in a static field, so every caller shares one
     * instance and one Project.
     */
    private static ChannelApi mChannelApi;
    /**
     * Resolved once, when the singleton is built, so every later call reaches this same Project
     * object.
     */
    private Project mProject = ProjectManager.getInstance().getProject();
    /**
     * Set only by init; setLogoutListener posts its work to this activity, so init must have run
     * before it.
     */
    private Activity mActivity;
    /**
     * Last role given to uploadRoleInfo; while it is still null, logout and onDestroy skip their
     * analytics events.
     */
    private Role mRole;

    /**
     * The null check has no lock, so the first call should come from a single thread; every later
     * call returns the same object.
     */
    public static ChannelApi getInstance() {
        if (mChannelApi == null) {
            mChannelApi = new ChannelApi();
        }
        return mChannelApi;
    }

    /**
     * The lifecycle methods forward straight to the Project on the caller's thread, with no
     * UI-thread hop.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mProject.onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        mProject.onStart(activity);
    }

    public void onResume(Activity activity) {
        mProject.onResume(activity);
    }

    public void onPause(Activity activity) {
        mProject.onPause(activity);
    }

    public void onStop(Activity activity) {
        mProject.onStop(activity);
    }

    public void onRestart(Activity activity) {
        mProject.onRestart(activity);
    }

    /**
     * Forwards destruction first; then, if a role was reported earlier, sends an exit event for it
     * with the user id the Project holds at this moment.
     */
    public void onDestroy(Activity activity) {
        mProject.onDestroy(activity);

        if (mRole != null) {
            JHADUser jhadUser = new JHADUser();
            jhadUser.setUserId(mProject.getUserInfo().getUserId());
            JHADRole jhadRole = new JHADRole();
            // String concatenation turns the numeric level into text, so a level of 30 is sent as
            // "30".
            jhadRole.setRoleLevel(mRole.getRoleLevel() + "");
            jhadRole.setRoleName(mRole.getRoleName());
            jhadRole.setServerId(mRole.getServerId());
            jhadRole.setServerName(mRole.getServerName());
            jhadRole.setRoleId(mRole.getRoleId());
            JHAnalysisCenter.onExit(activity, jhadUser, jhadRole);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mProject.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        mProject.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        mProject.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Stores the activity for setLogoutListener, then on the UI thread initialises the Project
     * before starting JHAnalysisCenter with ids from MetaInfo and the game version from
     * DeviceInfo.
     */
    public void init(final Activity activity, final InitListener initListener) {
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.init(activity, initListener);

                JHAnalysisCenter.init(activity, MetaInfo.getGameId(activity),
                        MetaInfo.getChannelId(activity), MetaInfo.getPackageId(activity), DeviceInfo.getGameVersion(activity));
            }
        });

    }

    /**
     * Success reaches the old callback as an empty string; failure passes its code and message
     * through unchanged.
     */
    @Deprecated
    public void init(Activity activity, final CallBackListener<String> initCallBackListener) {
        init(activity, new InitListener() {
            @Override
            public void initSuccess() {
                initCallBackListener.onSuccess("");
            }

            @Override
            public void initFail(int code, String msg) {
                initCallBackListener.onFailure(code, msg);
            }
        });
    }

    /**
     * Login is posted to the UI thread, so loginListener hears the result only after that posted
     * work runs.
     */
    public void login(final Activity activity, final LoginListener loginListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.login(activity, loginListener);
            }
        });

    }

    /**
     * A successful login's authorize code is wrapped in a new LoginInfo for the old callback.
     */
    @Deprecated
    public void login(Activity activity, final CallBackListener<LoginInfo> loginInfoCallBackListener) {
        login(activity, new LoginListener() {
            @Override
            public void onLoginSuccess(String authorizeCode) {
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setAuthorizeCode(authorizeCode);
                loginInfoCallBackListener.onSuccess(loginInfo);
            }

            @Override
            public void onLoginFail(int code, String msg) {

            }
        });
    }

    /**
     * Copies the access token, user id and extra data from the older UserInfo type into the base
     * UserInfo, then takes the normal onLoginResponse path.
     */
    @Deprecated
    public void loginBack(Activity activity, UserInfo oldUserInfo) {
        com.velvonex.base.bean.UserInfo userInfo = new com.velvonex.base.bean.UserInfo();
        userInfo.setAccessToken(oldUserInfo.getAccessToken());
        userInfo.setUserId(oldUserInfo.getUserId());
        userInfo.setExtraData(oldUserInfo.getExtraData());
        onLoginResponse(activity, userInfo);
    }


    /**
     * Hands a login result obtained outside this class to the Project, on the UI thread like the
     * other account calls.
     */
    public void onLoginResponse(final Activity activity,
                                final com.velvonex.base.bean.UserInfo userInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.onLoginResponse(activity, userInfo);
            }
        });
    }

    /**
     * The logout event is sent as soon as mProject.logout returns, independent of what
     * logoutListener later receives, and only when a role has been reported.
     */
    public void logout(final Activity activity, final LogoutListener logoutListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.logout(activity, logoutListener);
                if (mRole != null) {
                    JHADUser jhadUser = new JHADUser();
                    jhadUser.setUserId(mProject.getUserInfo().getUserId());

                    JHADRole jhadRole = new JHADRole();
                    jhadRole.setRoleLevel(mRole.getRoleLevel() + "");
                    jhadRole.setRoleName(mRole.getRoleName());
                    jhadRole.setServerId(mRole.getServerId());
                    jhadRole.setServerName(mRole.getServerName());
                    jhadRole.setRoleId(mRole.getRoleId());

                    JHAnalysisCenter.onLogoutSuccess(activity, jhadUser, jhadRole);
                }
            }
        });
    }

    /**
     * LogoutListener's failure carries no detail, so it reaches the old callback as code 0 with an
     * empty message.
     */
    @Deprecated
    public void logout(Activity activity, final CallBackListener callBackListener) {
        logout(activity, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                callBackListener.onSuccess("");
            }

            @Override
            public void onLogoutFail() {
                callBackListener.onFailure(0, "");
            }
        });
    }

    /**
     * Order and role go to the Project unchanged; the work is posted to the UI thread.
     */
    public void pay(final Activity activity, final Order order, final Role role, final PayListener payListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.pay(activity, order, role, payListener);
            }
        });
    }

    /**
     * Splits the flat OrderInfo into an Order and a Role; only the role's id, name and server
     * fields are copied, and its level and other fields stay as new Role() leaves them.
     */
    @Deprecated
    public void pay(Activity activity, OrderInfo orderInfo, final CallBackListener callBackListener) {

        Order order = new Order();
        order.setMoney(orderInfo.getCpMoney());
        order.setOrderId(orderInfo.getCpOrderNo());
        order.setNotifyUrl(orderInfo.getNotifyUrl());
        order.setPayInfo(orderInfo.getPayInfo());
        order.setProductId(orderInfo.getProductId());
        order.setProductName(orderInfo.getProductName());
        order.setProductCount(orderInfo.getProductCount());

        Role role = new Role();
        role.setRoleId(orderInfo.getRoleId());
        role.setRoleName(orderInfo.getRoleName());
        role.setServerId(orderInfo.getServerId());
        role.setServerName(orderInfo.getServerName());

        pay(activity, order, role, new PayListener() {
            @Override
            public void paySuccess(String velvonexOrderId) {
                callBackListener.onSuccess("");
            }

            @Override
            public void payFail() {
                callBackListener.onFailure(0, "");
            }
        });
    }

    /**
     * Exit is delegated on the UI thread; the Project decides whether exitSuccess or exitCancel
     * fires.
     */
    public void exit(final Activity activity, final ExitListener exitListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.exit(activity, exitListener);
            }
        });
    }

    /**
     * Maps the two ExitListener outcomes one to one onto the older ExitCallBackLister methods.
     */
    @Deprecated
    public void exit(Activity activity, final ExitCallBackLister exitCallBackLister) {
        exit(activity, new ExitListener() {
            @Override
            public void exitSuccess() {
                exitCallBackLister.onExitSuccess();
            }

            @Override
            public void exitCancel() {
                exitCallBackLister.onExitCancel();
            }
        });
    }

    /**
     * The result, with its result code, arrives through certificationInfoListener after the posted
     * work runs.
     */
    public void getCertificationInfo(final Activity activity, final CertificationInfoListener certificationInfoListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.getCertificationInfo(activity, certificationInfoListener);
            }
        });
    }

    /**
     * Every certification result reaches onSuccess, with the result code in retCode; age becomes
     * text through String.valueOf, so 18 becomes "18", and ID card, mobile and real name are
     * filled with fixed empty strings.
     */
    @Deprecated
    public void getPlayerInfo(Activity activity, final CallBackListener<PlayerBean> callBackListener) {
        getCertificationInfo(activity, new CertificationInfoListener() {
            @Override
            public void onResult(int resultCode, CertificationInfo certificationInfo) {
                PlayerBean playerBean = new PlayerBean();
                playerBean.setAdult(certificationInfo.isAdult());
                playerBean.setAge(String.valueOf(certificationInfo.getAge()));
                playerBean.setIdCard("");
                playerBean.setMobile("");
                playerBean.setRealName("");
                playerBean.setRealNameAuthentication(certificationInfo.isRealNameAuthentication());
                playerBean.setRetCode(resultCode);
                callBackListener.onSuccess(playerBean);
            }
        });
    }

    /**
     * Posts through mActivity rather than a passed activity, which is why init must come first.
     */
    public void setLogoutListener(final LogoutListener logoutListener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.setLogoutListener(logoutListener);
            }
        });
    }


    /**
     * Wraps the old callback the same way the deprecated logout does: empty string on success,
     * code 0 on failure.
     */
    @Deprecated
    public void setLogoutListener(final CallBackListener<String> callback) {
        setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                callback.onSuccess("");
            }

            @Override
            public void onLogoutFail() {
                callback.onFailure(0, "");
            }
        });
    }

    /**
     * mRole is set at once on the caller's thread, so logout and onDestroy see the new role even
     * before the posted work below has run.
     */
    public void uploadRoleInfo(final Activity activity, final int actionType, Role role) {
        mRole = role;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JHADUser jhadUser = new JHADUser();
                // The user id is read when the runnable runs, so it reflects whichever user the
                // Project holds at that time.
                jhadUser.setUserId(mProject.getUserInfo().getUserId());

                JHADRole jhadRole = new JHADRole();
                jhadRole.setRoleLevel(role.getRoleLevel() + "");
                jhadRole.setRoleName(role.getRoleName());
                jhadRole.setServerId(role.getServerId());
                jhadRole.setServerName(role.getServerName());
                jhadRole.setRoleId(role.getRoleId());

                // 1 = enter game, 3 = role update, 2 = role created
                if (actionType == 1) {
                    JHAnalysisCenter.onEnterGame(activity, jhadUser, jhadRole);
                } else if (actionType == 3) {
                    JHAnalysisCenter.onRoleUpdate(activity, jhadUser, jhadRole);
                } else if (actionType == 2) {
                    JHAnalysisCenter.onCreateRole(activity, jhadUser, jhadRole);
                } else {
                    throw new IllegalStateException();
                }
                // Runs only after the analytics event above succeeds, because an unknown
                // actionType throws first. It passes this call's role, the one the event above
                // reported, even when a later call has already replaced mRole.
                mProject.uploadRoleInfo(activity, actionType, role);
                // Plugins get the same action type and role, after the Project does.
                PluginManager.getInstance().uploadRoleInfo(activity, actionType, role);
            }
        });
    }

    /**
     * Copies each field of the older bean into a Role and keeps the bean's own action type, so a
     * type other than 1, 2 or 3 makes the posted work throw, as in uploadRoleInfo.
     */
    @Deprecated
    public void uploadUserData(Activity activity, UserUploadBean userUploadBean) {
        Role role = new Role();
        role.setBalance(userUploadBean.getBalance());
        role.setCareerLevel(userUploadBean.getCareerLevel());
        role.setPartyName(userUploadBean.getPartyName());
        role.setPower(userUploadBean.getPower());
        role.setRoleId(userUploadBean.getRoleId());
        role.setRoleLevel(userUploadBean.getRoleLevel());
        role.setRoleName(userUploadBean.getRoleName());
        role.setServerId(userUploadBean.getServerId());
        role.setServerName(userUploadBean.getServerName());
        role.setVipLevel(userUploadBean.getVipLevel());
        uploadRoleInfo(activity, userUploadBean.getActionType(), role);
    }

    /**
     * These ids come from the Project, while init feeds JHAnalysisCenter from MetaInfo directly.
     */
    public String getGameId(Context context) {
        return mProject.getGameId(context);
    }

    public String getChannelId(Context context) {
        return mProject.getChannelId(context);
    }

    public String getPackageId(Context context) {
        return mProject.getPackageId(context);
    }
}
