/*
 * Reads the app's package name, its display label and its versionName from the Context's package
 * information.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfo {

    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, and String.valueOf turns it into text.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The app's versionName, "" when it has none.
     */
    public static String getGameVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is logged and answered with the same "" as a missing versionName,
            // so callers never get null.
            Log.e("getGameVersion " + e);
            return "";
        }
    }
}
