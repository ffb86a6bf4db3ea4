/*
 * Holds the absolute addresses of the server endpoints that the network layer posts to, plus the
 * addresses of web pages built on one H5 base. Nearly all share one server host, while the
 * anti-indulgence init and agent log endpoints sit on hosts of their own.
 */
package com.velvonex.base.network;

public class Url {

    /**
     * Package-private, like every endpoint down to GET_CASH, so only code in
     * com.velvonex.base.network itself can read them; the subpackage holding RequestTask cannot.
     */
    static final String AUTO_LOGIN = "https://sdk-server.sample.example/autoLogin";
    static final String ACCOUNT_LOGIN = "https://sdk-server.sample.example/accountLogin";
    static final String ACCOUNT_REGISTER = "https://sdk-server.sample.example/accountRegister";
    static final String LOGIN_PHONE = "https://sdk-server.sample.example/phoneLogin";
    static final String PAYMENT_ORDER = "https://sdk-server.sample.example/paymentOrder";
    static final String VERIFY_CODE = "https://sdk-server.sample.example/verifyCode";
    static final String SEND_CODE = "https://sdk-server.sample.example/sendCode";
    static final String SEND_CODE_V2 = "https://sdk-server.sample.example/sendCodeV2";
    static final String FORGET_PASSWORD = "https://sdk-server.sample.example/forgetPassword";
    static final String RESET_PASSWORD = "https://sdk-server.sample.example/resetPassword";
    static final String BIND_PHONE = "https://sdk-server.sample.example/bindPhone";
    static final String DEVICE_ACTIVE = "https://sdk-server.sample.example/deviceActive";
    static final String ORDER = "https://sdk-server.sample.example/order";
    static final String SDK_ORDER = "https://sdk-server.sample.example/sdkOrder";
    static final String OAUTH = "https://sdk-server.sample.example/oauth";
    static final String QUICK_REGISTER = "https://sdk-server.sample.example/quickRegister";
    static final String CERTIFICATION = "https://sdk-server.sample.example/certification";
    static final String GET_CUSTOMER_SERVICE = "https://sdk-server.sample.example/getCustomerService";
    static final String GET_FLOAT_MENU_ITEMS = "https://sdk-server.sample.example/getItems";
    static final String IS_SHOW_NOTICE = "https://sdk-server.sample.example/isShowNotice";
    static final String GET_USER_INFO = "https://sdk-server.sample.example/getUserInfo";
    static final String GET_VELVONEX_PARAMS = "https://sdk-server.sample.example/getVelvonexParams";
    static final String IS_FORCE_UPDATE = "https://sdk-server.sample.example/isForceUpdate";
    /**
     * The constant name differs from its path: this posts to getReportInfo.
     */
    static final String GET_HEARTBEAT_RATE = "https://sdk-server.sample.example/getReportInfo";
    static final String CHANGE_PASSWORD = "https://sdk-server.sample.example/changePassword";
    static final String CHANGE_PHONE = "https://sdk-server.sample.example/changePhone";
    static final String GET_GAME_INFO = "https://sdk-server.sample.example/getGameInfo";
    static final String PAY_TYPE_LIST = "https://sdk-server.sample.example/payTypeList";
    static final String GET_PAID_ORDER = "https://sdk-server.sample.example/getPaidOrder";
    /**
     * The red-packet group shares the redPacket path: info, join, level prize, record and, under
     * GET_CASH, withdraw; each string is posted exactly as written.
     */
    static final String GET_RED_PACKET_ACTIVITY_INFO = "https://sdk-server.sample.example//redPacket/getInfo";
    static final String JOIN_RED_PACKET_ACTIVITY = "https://sdk-server.sample.example//redPacket/add";
    static final String GET_LEVEL_PRIZE = "https://sdk-server.sample.example//redPacket/getLevelPrize";
    static final String GET_RED_PACKET_GET_RECORD = "https://sdk-server.sample.example//redPacket/getRecord";
    static final String GET_LIMIT_PAY_STATUS = "https://sdk-server.sample.example/getLimitPayStatus";
    static final String GET_CASH = "https://sdk-server.sample.example//redPacket/withdraw";
    /**
     * On its own host, so RequestTask's log, which strips only the main server prefix, prints this
     * address in full.
     */
    static final String GET_ANTI_INDULGENCE_INFO ="https://anti-indulgence.sample.example/init";
    /**
     * Public, unlike the endpoints above, and on a separate analysis host.
     */
    public static final String AGENT_LOG = "https://analysis.sample.example/agent/log";

    /**
     * Pages are routed after the hash, so each page name and its query string below sit inside the
     * URL fragment.
     */
    public static final String BASE_H5 = "https://sdk-server.sample.example/index.html#/";

    /**
     * The %s must be filled by String.format before use; formatting with true gives the base
     * followed by user_agreement?hasLogo=true.
     */
    public static final String USER_PROTOCOL = BASE_H5 + "user_agreement?hasLogo=%s";
    public static final String BASE_SECRET_AGREE = BASE_H5 + "secret_agree?hasLogo=%s";

    /**
     * The same string as BASE_SECRET_AGREE, so both constants open the same secret_agree page.
     */
    public static final String PRIVACY_PROTOCOL = BASE_H5 + "secret_agree?hasLogo=%s";

}
