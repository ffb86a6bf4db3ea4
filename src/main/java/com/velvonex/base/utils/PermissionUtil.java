package com.velvonex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.velvonex.base.callback.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions and hands the answer to the waiting listener once the activity's
 * onRequestPermissionsResult is passed on here. Each request gets its own request code, so
 * several PermissionUtils can be handed the same results.
 */
public class PermissionUtil {

    /**
     * Shared by all instances so each request gets its own code; codes start at 1000.
     */
    private static final AtomicInteger sNextRequestCode = new AtomicInteger(1000);

    private int mRequestCode = -1;
    private PermissionListener mListener;
    private List<String> mAsked;

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Permissions already held are not asked again; when all are held the listener hears at once.
     */
    public void requestPermissions(Context context, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Nothing is stored in this case, so a later result for this instance is ignored.
            listener.onGranted();
            return;
        }
        mListener = listener;
        mAsked = missing;
        // Request codes must fit in 16 bits; after 65535 the counter wraps back to 0.
        mRequestCode = sNextRequestCode.getAndIncrement() & 0xffff;
        // The context must be an Activity; the answer comes back through its
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), mRequestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of other requests, and a second result for this one, are ignored.
        if (mListener == null || requestCode != mRequestCode) {
            return;
        }
        // Cleared before calling out so the listener hears this request only once.
        PermissionListener listener = mListener;
        mListener = null;
        List<String> denied = new ArrayList<>();
        if (grantResults.length == 0) {
            // an interrupted request comes back empty: nothing was granted
            denied.addAll(mAsked);
        }
        // Results pair with permissions by index.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
