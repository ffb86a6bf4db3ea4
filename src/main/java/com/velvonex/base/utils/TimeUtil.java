package com.velvonex.base.utils;

public class TimeUtil {

    /**
     * Seconds since the epoch.
     */
    public static int unixTime() {
        // Integer division drops the fraction: 1500 ms gives 1.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
