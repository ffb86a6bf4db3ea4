/*
 * Static checks for login input; each returns false for null and requires the whole string to
 * match its pattern.
 */
package com.velvonex.plugin.login.utils;

import java.util.regex.Pattern;

/**
 * 登录界面输入校验：帐号 6-20 位字母或数字，密码 6-20 位不含空格的字母、数字或符号，
 * 手机号为 1 开头的 11 位号码，短信验证码为 4-6 位数字。
 */
public class VerifyUtil {

    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z0-9]{6,20}");
    /**
     * The range 0x21–0x7e is printable ASCII without the space, so a space or any non-ASCII
     * character fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7e]{6,20}");
    /**
     * Eleven digits: 1, then 3–9, then nine more, so "13012345678" passes and "12012345678" fails
     * on its second digit.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");
    private static final Pattern MSG_CODE = Pattern.compile("[0-9]{4,6}");

    private VerifyUtil() {
    }

    public static boolean isAccountLegal(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    public static boolean isPasswordLegal(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isPhoneNumberLegal(String phoneNumber) {
        return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
    }

    public static boolean isMsgCodeLegal(String code) {
        return code != null && MSG_CODE.matcher(code).matches();
    }
}
