/*
 * Holds key strings, each valued as its own constant name in capitals, so code that reads and
 * writes through these constants always uses the same spelling.
 */
package com.velvonex.base.utils;

public class SharedPreferencesKey {
    //是否自动登录
    public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
    //    登录失败次数
    public static final String LOGIN_FAIL_COUNT = "LOGIN_FAIL_COUNT";
    //是否为首次登录
    public static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";
    public static final String FORCE_UPDATE_DOWNLOAD_ID = "FORCE_UPDATE_DOWNLOAD_ID";
    //是否已同意隐私政策
    public static final String IS_PRIVACY_AGREED = "IS_PRIVACY_AGREED";

    public static final String IS_SWITCH_ACCOUNT = "IS_SWITCH_ACCOUNT";


}
