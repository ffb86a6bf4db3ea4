package com.velvonex.base.utils;

import android.content.Context;

/**
 * The SDK's ids and switches declared in the manifest's meta-data.
 */
public class MetaInfo {

    public static String getGameId(Context context) {
        return read(context, "VELVONEX_GAME_ID");
    }

    public static String getChannelId(Context context) {
        return read(context, "VELVONEX_CHANNEL_ID");
    }

    public static String getPackageId(Context context) {
        return read(context, "VELVONEX_PACKAGE_ID");
    }

    /**
     * Whether the SDK's screens show the logo.
     */
    public static boolean hasShowLogo(Context context) {
        // Only "true", in any letter case, turns the logo on; an absent key reads as "" and gives
        // false.
        return Boolean.parseBoolean(read(context, "VELVONEX_HAS_LOGO"));
    }

    /**
     * Absent keys read as "", so these getters never return null.
     */
    private static String read(Context context, String key) {
        String value = ChannelConfigUtil.getInstance().readMeta(context, key);
        return value == null ? "" : value;
    }
}
