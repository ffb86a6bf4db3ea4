/*
 * Sends analytics events to Url.AGENT_LOG through HttpRequest. init stores the game ids in a
 * shared static map and reports "init". Every other event copies that map and adds its own name,
 * the time, and the user and role when given. Events sent before init carry no game ids, and
 * outcomes are only logged.
 */
package com.velvonex.sdk.analysis;

import android.content.Context;

import com.velvonex.base.network.Url;
import com.velvonex.base.network.base.CallBack;
import com.velvonex.base.network.base.HttpRequest;
import com.velvonex.base.network.base.ResponseFailure;
import com.velvonex.base.network.base.ResponseSuccess;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;
import com.velvonex.sdk.analysis.model.JHADRole;
import com.velvonex.sdk.analysis.model.JHADUser;

import java.util.Map;
import java.util.TreeMap;

/**
 * Analytics events (init, role and session events) posted to Url.AGENT_LOG with the game's ids.
 */
public class JHAnalysisCenter {

    /**
     * Filled by init and read by every post; a second init overwrites the values.
     */
    private static final Map<String, Object> sGameParams = new TreeMap<>();

    public static void init(Context context, String gameId, String channelId, String packageId, String gameVersion) {
        sGameParams.put("game_id", gameId);
        sGameParams.put("channel_id", channelId);
        sGameParams.put("package_id", packageId);
        sGameParams.put("game_version", gameVersion);
        post(context, "init", null, null);
    }

    public static void onEnterGame(Context context, JHADUser user, JHADRole role) {
        post(context, "enter_game", user, role);
    }

    public static void onCreateRole(Context context, JHADUser user, JHADRole role) {
        post(context, "create_role", user, role);
    }

    public static void onRoleUpdate(Context context, JHADUser user, JHADRole role) {
        post(context, "role_update", user, role);
    }

    public static void onLogoutSuccess(Context context, JHADUser user, JHADRole role) {
        post(context, "logout", user, role);
    }

    public static void onExit(Context context, JHADUser user, JHADRole role) {
        post(context, "exit", user, role);
    }

    private static void post(Context context, final String event, JHADUser user, JHADRole role) {
        // A copy, so the per-event keys never land in the shared map.
        Map<String, Object> params = new TreeMap<>(sGameParams);
        params.put("event", event);
        params.put("time", TimeUtil.unixTime());
        // User and role are added only when given; init sends neither.
        if (user != null) {
            params.put("user", user);
        }
        if (role != null) {
            params.put("role", role);
        }
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(params)
                .addUrl(Url.AGENT_LOG)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("JHAnalysisCenter " + event + " reported");
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("JHAnalysisCenter " + event + " fail, " + result.getMessage());
                    }
                });
    }
}
