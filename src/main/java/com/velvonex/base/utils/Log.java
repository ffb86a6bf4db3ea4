package com.velvonex.base.utils;

/**
 * The SDK's log: one tag for every message; debug lines only while the switch is on.
 */
public class Log {

    private static final String TAG = "VelvonexSDK";
    /**
     * While this stays true every debug line is written.
     */
    private static final boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) {
            // String.valueOf logs a null message as "null".
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    /**
     * Error lines ignore the debug switch.
     */
    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
