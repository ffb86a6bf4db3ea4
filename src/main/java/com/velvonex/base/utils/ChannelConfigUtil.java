package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's settings from the manifest's application meta-data.
 */
public class ChannelConfigUtil {

    private static ChannelConfigUtil mInstance;
    private Bundle mMetaData;

    public static synchronized ChannelConfigUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ChannelConfigUtil();
        }
        return mInstance;
    }

    /**
     * The value as text (aapt stores numbers and booleans typed), or null when the key is absent.
     */
    public synchronized String readMeta(Context context, String key) {
        // The meta-data Bundle is read once and kept; a failed lookup leaves it null, so the next
        // call tries again.
        if (mMetaData == null) {
            try {
                mMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("readMeta " + e);
            }
            if (mMetaData == null) {
                return null;
            }
        }
        // Bundle.get returns the typed value, so an integer 123 comes back as "123" and a boolean
        // as "true".
        Object value = mMetaData.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
