/*
 * Saves and reads typed values in one private preferences file; each call opens the file by name
 * through the Context, and every write goes through apply.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved flags and values (keys in SharedPreferencesKey), in one preferences file.
 */
public class SharedPreferencesHelper {

    /**
     * Every method uses this one file, so all keys share a single namespace.
     */
    private static final String FILE_NAME = "velvonex_sdk";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable and writable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, boolean value) {
        // apply changes the in-memory copy at once and writes to disk in the background, so a read
        // right after already sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void save(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Reading a key stored with another type, such as an int read as a boolean, throws
        // ClassCastException.
        return sp(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    /**
     * -1 when nothing was saved under the key.
     */
    public static long getLong(Context context, String key) {
        // A value actually saved as -1 reads back the same as a missing key.
        return sp(context).getLong(key, -1L);
    }

    /**
     * "" when nothing was saved under the key.
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void removeValue(Context context, String key) {
        // Removing a key that is not there changes nothing.
        sp(context).edit().remove(key).apply();
    }
}
