/*
 * A singleton keeps one repeating main-thread task for the current user. setUserData must come
 * first: it stops any running task and stores the user that later replies are checked against.
 * requestGameTimeHeartbeatRate asks for the span, and the task starts only for a positive span and
 * a still-current user id; each tick updates the stored cycle time through CycleGameTimeDao, calls
 * the server, then re-posts itself. stopGameHeartBeatTask cancels the pending tick.
 */
package com.velvonex.core.antiindulgence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.CycleGameTimeDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;

import org.json.JSONObject;

/**
 * Anti-indulgence heartbeat: the server gives the rate ("span", in seconds) for the user's age;
 * every span the played time is added to the user's cycle game time and reported.
 */
public class AntiIndulgenceAction {

    private static AntiIndulgenceAction mInstance;
    /**
     * Bound to the main looper, so ticks run on the UI thread whichever thread starts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UserInfo mUserInfo;
    private Runnable mHeartBeatTask;

    public static synchronized AntiIndulgenceAction getInstance() {
        if (mInstance == null) {
            mInstance = new AntiIndulgenceAction();
        }
        return mInstance;
    }

    /**
     * A new user ends the heartbeat of the one before.
     */
    public void setUserData(UserInfo userInfo) {
        stopGameHeartBeatTask();
        mUserInfo = userInfo;
    }

    public void requestGameTimeHeartbeatRate(final Context context, final String userId, int age) {
        HttpHelper.getGameTimeHeartbeatRate(context, userId, age, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                // Any status other than 1 gives span 0, and optInt gives 0 when "span" is missing;
                // 0 starts nothing.
                int span = responseResult.getStatusCode() == 1 ? responseResult.getData().optInt("span") : 0;
                Log.d("game time heartbeat rate of " + userId + " is " + span);
                // A reply can arrive after another user was set or none at all; comparing ids
                // drops such a stale rate.
                if (span > 0 && mUserInfo != null && userId.equals(mUserInfo.getUserId())) {
                    // The application context is held by the repeating task instead of an
                    // activity.
                    startGameHeartBeatTask(context.getApplicationContext(), userId, span);
                }
            }
        });
    }

    private void startGameHeartBeatTask(final Context context, final String userId, final int span) {
        // Starting again replaces a running task instead of adding a second tick chain.
        stopGameHeartBeatTask();
        final CycleGameTimeDao dao = CycleGameTimeDao.getInstance(context);
        // -1 is taken as no stored row for the user, so one is added before the first update.
        if (dao.queryCycleGameTime(userId) == -1) {
            dao.addCycleGameTime(userId);
        }
        mHeartBeatTask = new Runnable() {
            @Override
            public void run() {
                // Math.max clamps a negative stored time to 0 before adding: stored 120 with span
                // 60 writes 180, stored -1 writes 60.
                dao.updateCycleGameTime(userId, Math.max(dao.queryCycleGameTime(userId), 0) + span);
                HttpHelper.getAntiIndulgenceInfo(context, userId, span, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onFinished(ResponseResult<JSONObject> responseResult) {
                        Log.d("anti-indulgence heartbeat of " + userId + ": " + responseResult.getStatusCode());
                    }
                });
                // Re-posting the same Runnable keeps mHeartBeatTask valid for removeCallbacks.
                mHandler.postDelayed(this, span * 1000L);
            }
        };
        // The first tick comes one span after start, not at once: with span 60 the first addition
        // happens after 60 s.
        mHandler.postDelayed(mHeartBeatTask, span * 1000L);
    }

    public void stopGameHeartBeatTask() {
        if (mHeartBeatTask != null) {
            // Drops the pending tick; clearing the field makes a second stop a no-op.
            mHandler.removeCallbacks(mHeartBeatTask);
            mHeartBeatTask = null;
        }
    }
}
