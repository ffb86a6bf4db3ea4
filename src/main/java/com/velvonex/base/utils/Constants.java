/*
 * Collects string key names as public constants (one is package-private), each valued as a
 * lower-case snake_case word, so every user of a key shares one spelling.
 */
package com.velvonex.base.utils;

public class Constants {

    /*    当前应用程序信息
          key 游戏标识*/
    public static final String GAME_NAME = "game_name";

    /*key 渠道标识*/
    public static final String AUTHORIZE_CODE = "authorize_code";

    /**
     * Keys for the OAID, VAID and AAID values, kept as separate keys.
     */
    public static final String ANDROID_OAID = "android_oaid";

    public static final String ANDROID_VAID = "android_vaid";

    public static final String ANDROID_AAID = "android_aaid";

    /*key 用户手机号码*/
    public static final String PHONE = "phone";

    /*key 场景id*/
    public static final String SCENE = "scene";

    /*key 用户的customdata*/
    public static final String CUSTOM = "custom";

    /*key 内部订单号*/
    public static final String VELVONEX_ORDER_NO = "velvonex_order_no";

    /*key 外部传入订单号*/
    public static final String CP_ORDER = "cp_order";

    /*key 渠道透传参数*/
    public static final String EXTRA = "extra";

    /*key h5 页面title*/
    public static final String TITLE = "title";

    /*key h5 页面url*/
    public static final String CONTENT = "content";

    /*key 版本更新包下载地址*/
    public static final String UPDATE_PACKAGE_URL = "update_package_url";

    /**
     * Pairs with UPDATE_PACKAGE_URL as the key for the update package's size.
     */
    public static final String UPDATE_PACKAGE_SIZE = "update_package_size";

    public static final String USER_NAME = "user_name";

    public static final String ROLE = "role";

    public static final String PASSWORD = "password";

    public static final String SERVER = "server";

    /**
     * Three registration keys share the reg_ prefix: time, type and status.
     */
    public static final String REG_TIME = "reg_time";
    public static final String REG_TYPE = "reg_type";
    public static final String REG_STATUS = "reg_status";

    public static final String SPAN = "span";
    /**
     * A different key from PHONE (mobile_phone against phone), so the two never read each other's
     * value.
     */
    public static final String MOBILE_PHONE = "mobile_phone";
    /**
     * Unbinding and binding codes use separate keys, both distinct from VERIFY_CODE.
     */
    public static final String UNBIND_VERIFY_CODE = "unbind_verify_code";
    public static final String BIND_VERIFY_CODE = "bind_verify_code";
    public static final String ACTIVITY = "activity";
    public static final String PAY_TYPE = "pay_type";
    public static final String ORDER_LIST = "order_list";
    public static final String USER = "user";
    public static final String AGE = "age";
    public static final String IS_CERTIFICATION = "is_certification";
    public static final String PAYMENT = "payment";
    public static final String CERTIFICATION_REGISTER ="certification_register";
    /**
     * Only a key string; Url.VERIFY_CODE, with the same name, is an endpoint address.
     */
    public static final String VERIFY_CODE = "verify_code";
    public static final String VELVONEX_USER = "velvonex_user";

    public static final String FORCE_CERTIFICATION = "force_certification";

    /**
     * A separate key from SPAN, so the two values never collide.
     */
    public static final String ORDER_SPAN = "order_span";
    public static final String USER_ID = "user_id";

    public static final String VELVONEX_TOKEN = "velvonex_token";

    /**
     * Package-private, unlike the rest, so only code in com.velvonex.base.utils uses it.
     */
    static final String DEVICE_UUID = "device_uuid";

    /**
     * LOGIN_PARAMS and VELVONEX_PARAMS are two distinct keys.
     */
    public static final String LOGIN_PARAMS = "login_params";

    public static final String VELVONEX_PARAMS = "velvonex_params";

    public static final String PRIVACY_POLICY_SWITCH = "privacy_policy_switch";
}
