/*
 * A singleton fetches the logged-in user's certification state and, for an uncertified user, opens
 * CertificationActivity either at once or when a minute-by-minute main-thread check finds the
 * cycle game time at the limit. startToCalculateGameTime cancels any earlier check and records the
 * user, and a reply is dropped if it was called again meanwhile. Listeners added here are told of
 * logout and certification through one forwarding listener, which the certification screen can get
 * from getCertificationListener.
 */
package com.velvonex.core.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velvonex.base.bean.CertificationInfo;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.CycleGameTimeDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Real name of the logged-in user: a user without it must certify at once when the server forces
 * it, otherwise once the game time of the current cycle reaches the limit.
 */
public class CertificationAction {

    /**
     * Sent as the LIMIT_TYPE extra both for the forced opening and for the time-limit opening.
     */
    public static final int LIMIT_GAME_TIME = 1;
    /**
     * Seconds an uncertified user may play in one game-time cycle.
     */
    static final int NO_CERTIFICATION_GAME_TIME = 3600;
    /**
     * 60 s between checks, so reaching the limit is noticed up to one minute late.
     */
    private static final long CHECK_SPAN = 60 * 1000L;

    private static CertificationAction mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each listener is added once thanks to the contains check, and no method of this class
     * removes them.
     */
    private final List<CertificationListener> mListeners = new ArrayList<>();
    private UserInfo mUserInfo;
    /**
     * Starts as an empty object so getCertificationInfo has a value before the first reply; a
     * successful reply replaces it.
     */
    private CertificationInfo mCertificationInfo = new CertificationInfo();
    private Runnable mCheckTask;

    private final CertificationListener mCertificationListener = new CertificationListener() {
        @Override
        public void onLogout() {
            // Iterates a copy, so a listener that adds another during the callback causes no
            // ConcurrentModificationException.
            for (CertificationListener listener : new ArrayList<>(mListeners)) {
                listener.onLogout();
            }
        }

        @Override
        public void onCertified() {
            for (CertificationListener listener : new ArrayList<>(mListeners)) {
                listener.onCertified();
            }
        }
    };

    public static synchronized CertificationAction getInstance() {
        if (mInstance == null) {
            mInstance = new CertificationAction();
        }
        return mInstance;
    }

    public void addCertificationListener(CertificationListener certificationListener) {
        if (!mListeners.contains(certificationListener)) {
            mListeners.add(certificationListener);
        }
    }

    /**
     * Tells every added listener.
     */
    public CertificationListener getCertificationListener() {
        return mCertificationListener;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public CertificationInfo getCertificationInfo() {
        return mCertificationInfo;
    }

    public void startToCalculateGameTime(final Context context, final UserInfo userInfo) {
        // Stops the previous user's check before switching users.
        stopToCalculateGameTime();
        mUserInfo = userInfo;
        User user = new User();
        user.setUserId(userInfo.getUserId());
        user.setAccessToken(userInfo.getAccessToken());
        HttpHelper.getCertificationInfo(context, user, new HttpCallBack<CertificationInfo>() {
            @Override
            public void onFinished(ResponseResult<CertificationInfo> responseResult) {
                // Compared by reference: a reply to an older call is ignored once
                // startToCalculateGameTime ran again, even for the same user id; a status other
                // than 1 keeps the old info and starts no check.
                if (responseResult.getStatusCode() != 1 || userInfo != mUserInfo) {
                    return;
                }
                mCertificationInfo = responseResult.getData();
                if (mCertificationInfo.isCertification()) {
                    // Certified users get neither the screen nor a time check.
                    return;
                }
                if (mCertificationInfo.isForceCertification()) {
                    openCertification(context, LIMIT_GAME_TIME);
                } else {
                    checkGameTime(context, userInfo.getUserId());
                }
            }
        });
    }

    private void checkGameTime(final Context context, final String userId) {
        mCheckTask = new Runnable() {
            @Override
            public void run() {
                // Reads the same per-user cycle time that AntiIndulgenceAction's heartbeat adds
                // to; -1 for no row is below the limit and keeps checking.
                int gameTime = CycleGameTimeDao.getInstance(context).queryCycleGameTime(userId);
                Log.d("game time of uncertified user " + userId + " is " + gameTime);
                // For example 3540 re-posts the check, while 3600 or more opens certification.
                if (gameTime >= NO_CERTIFICATION_GAME_TIME) {
                    // Cleared and not re-posted, so the screen opens only once per start and a
                    // later stop has nothing to remove.
                    mCheckTask = null;
                    openCertification(context, LIMIT_GAME_TIME);
                } else {
                    mHandler.postDelayed(this, CHECK_SPAN);
                }
            }
        };
        // The first check runs right away, then once per CHECK_SPAN.
        mHandler.post(mCheckTask);
    }

    private void openCertification(Context context, int limitType) {
        Intent intent = new Intent(context, CertificationActivity.class);
        intent.putExtra("LIMIT_TYPE", limitType);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void stopToCalculateGameTime() {
        if (mCheckTask != null) {
            // Only the pending check is removed; the stored user and certification info stay.
            mHandler.removeCallbacks(mCheckTask);
            mCheckTask = null;
        }
    }
}
