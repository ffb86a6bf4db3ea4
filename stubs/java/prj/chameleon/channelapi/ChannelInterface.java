// Stand-in for the channel aggregator's API (prj.chameleon.channelapi): the game's static entry; it hands each
// call to the SingleSDK the app declares in its manifest meta-data, with the channel ids declared there.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

public final class ChannelInterface {
    private static SingleSDK sSdk;
    private static String sGameChannelId;

    private static synchronized SingleSDK sdk(Context context) {
        if (sSdk == null) {
            try {
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                SingleSDK sdk = (SingleSDK) Class.forName(meta.getString("chameleon_single_sdk"))
                        .getDeclaredConstructor().newInstance();
                sdk.mChannelId = String.valueOf(meta.get("chameleon_channel_id"));
                sGameChannelId = String.valueOf(meta.get("chameleon_game_channel_id"));
                sSdk = sdk;
            } catch (Exception e) {
                throw new IllegalStateException("no SingleSDK declared in the manifest", e);
            }
        }
        return sSdk;
    }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        sdk(activity).init(activity, isDebug, cb);
    }

    public static void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        sdk(activity).login(activity, cb, accountActionListener);
    }

    public static boolean onLoginRsp(String loginRsp) {
        return sSdk != null && sSdk.onLoginRsp(loginRsp);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        sdk(activity).logout(activity, cb);
    }

    public static void buy(Activity activity, PayParam payParam, IDispatcherCb cb) {
        sdk(activity).buy(activity, payParam, cb);
    }

    public static void getPlayerInfo(Activity activity, IDispatcherCb cb) {
        sdk(activity).getPlayerInfo(activity, cb);
    }

    public static void uploadUserData(Activity activity, UserUploadParam userUploadParam) {
        sdk(activity).uploadUserData(activity, userUploadParam);
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        sdk(activity).exit(activity, cb);
    }

    public static String getChannelID() {
        return sSdk == null ? null : sSdk.mChannelId;
    }

    public static String getGameChannelId() {
        return sGameChannelId;
    }

    public static void onCreate(Activity activity) {
        sdk(activity).onCreate(activity);
    }

    public static void onStart(Activity activity) {
        sdk(activity).onStart(activity);
    }

    public static void onRestart(Activity activity) {
        sdk(activity).onRestart(activity);
    }

    public static void onResume(Activity activity) {
        sdk(activity).onResume(activity);
    }

    public static void onPause(Activity activity) {
        sdk(activity).onPause(activity);
    }

    public static void onStop(Activity activity) {
        sdk(activity).onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        sdk(activity).onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sdk(activity).onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        sdk(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        sdk(activity).onWindowFocusChanged(activity, hasFocus);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        sdk(activity).onSaveInstanceState(activity, outState);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        sdk(activity).onConfigurationChanged(activity, newConfig);
    }
}
