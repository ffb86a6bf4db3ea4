/*
 * Base class for a game SDK project: it ties one channel obtained from ChannelManager to shared
 * services such as privacy consent, permissions, force update, announcements, anti-indulgence,
 * certification, order polling and plugins. Startup runs as a chain of callbacks. initProject
 * picks the channel, then init shows the privacy prompt. Agreement requests READ_PHONE_STATE and,
 * whatever the answer, activates the device and checks for an update. Only after that does the
 * channel init, and its outcome is sent to InitManager and the caller. A successful login response
 * starts the heartbeat, the game-time timer and order polling, and a successful logout stops all
 * three.
 */
package com.velvonex.core.parse.project;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.PermissionUtil;
import com.velvonex.core.announcement.AnnouncementAction;
import com.velvonex.core.announcement.AnnouncementListener;
import com.velvonex.core.antiindulgence.AntiIndulgenceAction;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.certification.CertificationAction;
import com.velvonex.core.certification.CertificationListener;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.channel.Channel;
import com.velvonex.core.parse.channel.ChannelManager;
import com.velvonex.core.parse.init.InitManager;
import com.velvonex.core.privacy.PrivacyAction;
import com.velvonex.core.privacy.PrivacyListener;
import com.velvonex.core.update.ForceUpdateAction;
import com.velvonex.core.update.ForceUpdateListener;

import java.util.List;

/**
 * Subclasses supply the announcement listener that login uses and the pay flow; all other work is
 * delegated to mChannel and the shared singletons.
 */
public abstract class Project {

    /**
     * Guards initProject so the channel and permission helper are created only once per instance.
     */
    private boolean hasInit;
    protected Channel mChannel;
    /**
     * Created lazily by getUserInfo and replaced with the server's object on a successful login
     * response.
     */
    private UserInfo mUserInfo;

    protected Context mContext;
    protected LoginListener mLoginListener;
    protected LogoutListener mLogoutListener;
    /**
     * Kept from init until the privacy and update steps finish, when channelInit finally reports
     * to it.
     */
    private InitListener mInitListener;

    /**
     * These three action fields are assigned only in init, so onLoginResponse, logout and the
     * logout listeners need init to have run first.
     */
    protected AntiIndulgenceAction mAntiIndulgenceAction;
    protected CertificationAction mCertificationAction;
    private OrderAction mOrderAction;

    /**
     * Created in initProject and used by the privacy agree step and onRequestPermissionsResult, so
     * initProject must come before the user agrees to the privacy policy.
     */
    private PermissionUtil mPermissionUtil;

    /**
     * Synchronized together with the hasInit flag, so repeated or concurrent calls keep the first
     * channel and PermissionUtil rather than replacing them.
     */
    synchronized void initProject() {
        Log.d(this.getClass().getSimpleName() + " initProject, hasInit = " + hasInit);
        if (!hasInit) {
            mChannel = ChannelManager.getInstance().getChannel();
            mPermissionUtil = new PermissionUtil();
            hasInit = true;
        }
    }

    /**
     * Never returns null; before a login it returns an empty UserInfo that later callers share.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }

        return mUserInfo;
    }

    public void init(Context context, InitListener initListener) {
        Log.d(this.getClass().getSimpleName() + " init");
        mContext = context;
        mInitListener = initListener;
        mAntiIndulgenceAction = AntiIndulgenceAction.getInstance();
        mCertificationAction = CertificationAction.getInstance();
        mOrderAction = OrderAction.getInstance();

        // init returns here. The rest of initialization runs inside mPrivacyListener, at once if
        // consent was stored earlier, otherwise after the network check or the agreement screen.
        PrivacyAction.getInstance().showPrivacy(mContext, mPrivacyListener);
    }

    /**
     * Login does not call the channel directly; the subclass's announcement listener decides what
     * happens after the announcement is fetched.
     */
    public void login(Context context, LoginListener loginListener) {
        mLoginListener = loginListener;
        AnnouncementAction.getAnnouncement(context, getAnnouncementListener());
    }

    public void onLoginResponse(final Activity activity, UserInfo userInfo) {
        Log.d(this.getClass().getSimpleName() + " onLoginResponse, userInfo is " + userInfo);
        // An empty user id marks a failed verification. Nothing is stored, no timers start and no
        // listener is told, so the caller only sees the log line.
        if (userInfo.getUserId().equals("")) {
            Log.e("onLoginResponse 二验失败");
        } else {
            this.mUserInfo = userInfo;
            // 防沉迷
            this.mAntiIndulgenceAction.setUserData(this.mUserInfo);
            // The certification listener is added on every successful login response, so it can be
            // registered more than once if login repeats without logout.
            this.mCertificationAction.addCertificationListener(mCertificationListener);
            this.mCertificationAction.startToCalculateGameTime(mContext, mUserInfo);
            this.mOrderAction.startPolling(mContext, mUserInfo);
            this.mChannel.onLoginResponse(activity, mUserInfo);
            PluginManager.getInstance().onLoginResponse(activity, mUserInfo);

            // 防沉迷
            this.mChannel.getCertificationInfo(activity, new CertificationInfoListener() {
                @Override
                public void onResult(int resultCode, CertificationInfo certificationInfo) {
                    AntiIndulgenceAction.getInstance().requestGameTimeHeartbeatRate(activity, mUserInfo.getUserId(), certificationInfo.getAge());
                }
            });
        }
    }

    public void logout(Context context, final LogoutListener logoutListener) {
        Log.d(this.getClass().getSimpleName() + " logout");
        // Cleanup runs only when the channel reports success; on failure the heartbeat, timer and
        // polling keep running.
        mChannel.logout(context, new LogoutListener() {
            public void onLogoutSuccess() {
                mAntiIndulgenceAction.stopGameHeartBeatTask();
                mCertificationAction.stopToCalculateGameTime();
                mOrderAction.stopPolling();
                logoutListener.onLogoutSuccess();
            }

            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        });
    }

    public void getCertificationInfo(Activity activity, CertificationInfoListener certificationInfoListener) {
        mChannel.getCertificationInfo(activity, certificationInfoListener);
    }

    /**
     * Like logout(), a channel-initiated logout stops the heartbeat, the certification timer and
     * order polling.
     */
    public void setLogoutListener(final LogoutListener logoutListener) {
        // Also read by mCertificationListener, which reuses this listener when certification
        // forces a logout.
        mLogoutListener = logoutListener;
        mChannel.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                mAntiIndulgenceAction.stopGameHeartBeatTask();
                mCertificationAction.stopToCalculateGameTime();
                mOrderAction.stopPolling();
                logoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        });
    }

    public void exit(final Activity activity, final ExitListener exitListener) {
        Log.d(this.getClass().getSimpleName() + " exit");
        // Plugins are told about exit only when the channel confirms it; a cancel goes straight
        // back to the caller.
        mChannel.exit(activity, new ExitListener() {
            public void exitSuccess() {
                PluginManager.getInstance().onExit(activity);
                exitListener.exitSuccess();
            }

            public void exitCancel() {
                exitListener.exitCancel();
            }
        });
    }

    public void uploadRoleInfo(Context context, int actionType, Role role) {
        Log.d(this.getClass().getSimpleName() + " uploadRoleInfo");
        mChannel.uploadRoleInfo(context, actionType, role);
    }

    /**
     * These three IDs come from MetaInfo, not from the channel, so they do not depend on
     * initProject.
     */
    public String getChannelId(Context context) {
        return MetaInfo.getChannelId(context);
    }

    public String getPackageId(Context context) {
        return MetaInfo.getPackageId(context);
    }

    public String getGameId(Context context) {
        return MetaInfo.getGameId(context);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(this.getClass().getSimpleName() + " onCreate");
        mChannel.onCreate(activity, savedInstanceState);
        PluginManager.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        Log.d(this.getClass().getSimpleName() + " onStart");
        mChannel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        Log.d(this.getClass().getSimpleName() + " onRestart");
        mChannel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        Log.d(this.getClass().getSimpleName() + " onResume");
        mChannel.onResume(activity);
        PluginManager.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(this.getClass().getSimpleName() + " onPause");
        // Statistics are reported before the channel and plugins pause.
        VelvonexStatisticsUtil.getInstance().reportData(activity);
        mChannel.onPause(activity);
        PluginManager.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        Log.d(this.getClass().getSimpleName() + " onStop");
        mChannel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(this.getClass().getSimpleName() + "onDestroy");
        mChannel.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(this.getClass().getSimpleName() + " onActivityResult");
        mChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(this.getClass().getSimpleName() + " onRequestPermissionsResult");
        mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // This forwarding is how the READ_PHONE_STATE request made in the privacy agree step
        // receives its outcome.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(this.getClass().getSimpleName() + " onNewIntent");
        mChannel.onNewIntent(activity, intent);
    }

    public abstract AnnouncementListener getAnnouncementListener();

    public abstract void pay(Context context, Order order, Role role, PayListener payListener);

    /**
     * Drives the initialization chain that init starts: privacy consent, then the permission
     * request, then device activation and the update check, then channel init.
     */
    private PrivacyListener mPrivacyListener = new PrivacyListener() {
        @Override
        public void agree() {
            Log.d("user agree privacy agreement");
            // Granted and denied take the same path, so the permission is optional and startup
            // never stops here.
            mPermissionUtil.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE},
                    new PermissionListener() {
                        @Override
                        public void onGranted() {
                            Log.d("project request READ_PHONE_STATE onGranted");
                            HttpHelper.deviceActive(mContext);
                            checkUpdate();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            Log.d("project request READ_PHONE_STATE onDenied");
                            HttpHelper.deviceActive(mContext);
                            checkUpdate();
                        }
                    });
        }

        @Override
        public void disagree() {
            Log.d("user disagree privacy agreement");
            ((Activity) mContext).finish();
            System.exit(0);
        }

        // The force-update check gates channel init; if updateFinish is never called, the caller's
        // InitListener never hears back.
        private void checkUpdate() {
            ForceUpdateAction.checkUpdate(mContext, new ForceUpdateListener() {
                @Override
                public void updateFinish() {
                    channelInit(mContext, mInitListener);
                }
            });
        }

        private void channelInit(final Context context, final InitListener initListener) {
            mChannel.init(context, new InitListener() {
                @Override
                public void initSuccess() {
                    PluginManager.getInstance().onInit(context);
                    // InitManager's state is updated before the caller's listener runs, so code
                    // reacting to the callback sees the new state.
                    InitManager.getInstance().setInitState(true);
                    initListener.initSuccess();
                }

                @Override
                public void initFail(int code, String msg) {
                    InitManager.getInstance().setInitState(false);
                    initListener.initFail(code, msg);
                }
            });
        }
    };

    /**
     * Registered with CertificationAction on each successful login response, letting certification
     * force a logout or report completion to the channel.
     */
    private CertificationListener mCertificationListener = new CertificationListener() {
        @Override
        public void onLogout() {
            // Passes mLogoutListener, so setLogoutListener must have been called first, or
            // logout's success callback has no listener to call.
            Project.this.logout(mContext, mLogoutListener);
        }

        @Override
        public void onCertified() {
            Log.d("用户完成实名制");
            mChannel.onCertified();
        }
    };
}
