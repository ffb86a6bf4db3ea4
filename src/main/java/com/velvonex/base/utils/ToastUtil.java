/*
 * One shared instance shows short or long toasts through the application context stored on each
 * getInstance call.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static ToastUtil mInstance;
    private Context mContext;

    public static synchronized ToastUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ToastUtil();
        }
        // Each call stores the application context, not the passed activity, so the singleton
        // keeps no screen alive.
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public void showShortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }
}
