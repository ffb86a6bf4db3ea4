// Stand-in for the channel aggregator's API (prj.chameleon.channelapi): the base a channel's adapter extends;
// ChannelInterface hands it every call of the game.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;

public abstract class SingleSDK {
    protected IAccountActionListener accountActionListener;
    protected UserInfo userInfo;
    protected String mChannelId;

    public abstract void init(Activity context, boolean isDebug, IDispatcherCb cb);

    public abstract void logout(Activity context, IDispatcherCb cb);

    public abstract void buy(Activity context, PayParam payParam, IDispatcherCb cb);

    public void login(Activity context, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        this.accountActionListener = accountActionListener;
    }

    /**
     * The game server's answer to a login: {"code":0,"loginInfo":{"uid":"..."}}. Code 0 after a channel login
     * accepts it and the user takes the uid the server verified; anything else refuses it.
     */
    public boolean onLoginRsp(String result) {
        try {
            JSONObject rsp = new JSONObject(result);
            if (userInfo == null || rsp.getInt("code") != 0) {
                return false;
            }
            userInfo.uid = rsp.getJSONObject("loginInfo").getString("uid");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A channel without its own player info answers 40. */
    public void getPlayerInfo(Activity context, IDispatcherCb cb) {
        cb.onFinished(40, null);
    }

    public void uploadUserData(Activity context, UserUploadParam userUploadParam) {
    }

    /** A channel without its own exit dialog answers 26, and the game shows its own. */
    public void exit(Activity context, IDispatcherCb cb) {
        cb.onFinished(26, null);
    }

    public void onCreate(Activity activity) {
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

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
