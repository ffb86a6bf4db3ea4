/*
 * Wraps each SDK server endpoint in a static method that turns caller objects into a request,
 * sends it, and turns the reply into a ResponseResult for an HttpCallBack. Each method fills its
 * own TreeMap with nested Bean objects, Gson JsonObjects or plain values. It hands that map to a
 * fresh HttpRequest.HttpRequestBuilder with a fixed URL and supplies an anonymous CallBack. A
 * successful reply is read as an envelope of ret, msg and content through the three private
 * readers, and ret equal to SUCCESS selects the data branch. The status written into the result is
 * chosen per method: 0 and 1 for most calls, with separate codes for the registration, login and
 * ordering flows. No state is kept between calls, and deviceActive is the only method without a
 * caller callback.
 */
package com.velvonex.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.velvonex.base.bean.Announcement;
import com.velvonex.base.bean.CertificationInfo;
import com.velvonex.base.bean.ForceUpdateInfo;
import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.base.CallBack;
import com.velvonex.base.network.base.HttpRequest;
import com.velvonex.base.network.base.ResponseFailure;
import com.velvonex.base.network.base.ResponseSuccess;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * The value 1 has three roles here: it is the server's "ret" success value, the "true" value
     * of integer flags inside content, and the generic success status handed to callers. Changing
     * it would shift all three roles at once, so give any new meaning its own constant.
     */
    private static final int SUCCESS = 1;

    /**
     * optInt with an explicit default of 0 means a reply that lacks "ret", or has a value that
     * cannot be read as a number, is treated as a failure by every ret == SUCCESS check. org.json
     * coerces numeric strings, so a reply with "ret":"1" still counts as success.
     */
    private static int getResultCode(JSONObject response) {
        return response.optInt("ret", 0);
    }

    /**
     * optString returns an empty string rather than null when "msg" is absent. The failure
     * branches that forward it therefore hand callers an empty message instead of a null one.
     */
    private static String getMsg(JSONObject response) {
        return response.optString("msg");
    }

    /**
     * optJSONObject yields null both when "content" is missing and when it is a JSON array. For
     * that reason the endpoints whose content is a list read it with
     * response.optJSONArray("content") instead of calling this helper.
     */
    private static JSONObject getContent(JSONObject response) {
        return response.optJSONObject("content");
    }

    /**
     * 获取包参数
     */
    public static void getVelvonexParams(Context context, final HttpCallBack<PackageParams> httpCallBack) {
        // The map stays empty because this endpoint takes no request-specific fields. Whatever the
        // builder adds on its own is not visible here. A TreeMap keeps its keys in sorted order,
        // so iteration over the parameters follows alphabetical order rather than insertion order.
        Map<String, Object> mParamMap = new TreeMap<>();
        // The result is created before the request and captured by the anonymous callback. Exactly
        // one of onSuccess or onFail fills it, and that method then passes it to onFinished, so
        // the caller always gets the same object type whichever path runs.
        final ResponseResult<PackageParams> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/getVelvonexParams")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getVelvonexParams success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        // Only a ret of 1 leads to parsing. The package settings are nested one
                        // level deeper than usual, under content.velvonex_params, rather than
                        // sitting directly in content.
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            JSONObject resultObj = content.optJSONObject("velvonex_params");
                            PackageParams packageParams = new PackageParams();
                            // The server sends these switches as integers, and only an exact 1
                            // becomes true. For example, certification_register 1 gives true,
                            // while 0, 2 or a missing key all give false, because optInt defaults
                            // to 0.
                            packageParams.setCertificationRegister(resultObj.optInt("certification_register") == SUCCESS); //是否开启现在注册实名
                            packageParams.setForceCertification(resultObj.optInt("force_certification") == SUCCESS); //是否开启强制实名
                            packageParams.setPrivacyPolicySwitch(resultObj.optInt("privacy_policy_switch") == SUCCESS); //是否显示隐私设置
                            // order_span is copied as a plain integer with no unit conversion. If
                            // the key is missing, optInt gives 0 and that 0 is stored as the
                            // polling time.
                            packageParams.setOrderPollingTime(resultObj.optInt("order_span"));
                            responseResult.setData(packageParams);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            // On a refused request no PackageParams is attached, so the data stays
                            // at whatever ResponseResult holds by default. Callers should check
                            // the status before reading the data.
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getGameInfo fail, result = " + result);
                        // A transport failure is reported with the same status 0 as a server
                        // refusal, and without a message. Callers of this method cannot tell the
                        // two cases apart from the result.
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 获取游戏公告信息
     */
    public static void getAnnouncement(Context context, final HttpCallBack<Announcement> httpCallBack) {
        // No fields are sent. The announcement text is chosen by the server from whatever the
        // request builder attaches by itself.
        Map<String, Object> mParamMap = new TreeMap<>();
        final ResponseResult<Announcement> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/isShowNotice")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getAnnouncement success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            Announcement announcement = new Announcement();
                            // Both fields use optString, so a reply that lacks "title" or
                            // "content" gives an empty string rather than null. A caller testing
                            // for a blank title will see "" in that case.
                            announcement.setTitle(content.optString("title"));
                            announcement.setContent(content.optString("content"));
                            responseResult.setData(announcement);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            responseResult.setStatusCode(SUCCESS);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getAnnouncement fail, result = " + result);
                        responseResult.setStatusCode(SUCCESS);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 强制更新检测
     */
    public static void isForceUpdate(Context context, final HttpCallBack<ForceUpdateInfo> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        final ResponseResult<ForceUpdateInfo> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/isForceUpdate")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper isForceUpdate success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            ForceUpdateInfo forceUpdateInfo = new ForceUpdateInfo();
                            // The package size is kept as text exactly as the server sends it,
                            // with no numeric parsing. Both fields become "" when absent, which
                            // callers can test before offering a download.
                            forceUpdateInfo.setPackageSize(content.optString("update_package_size"));
                            forceUpdateInfo.setPackageUrl(content.optString("update_package_url"));
                            responseResult.setData(forceUpdateInfo);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            responseResult.setStatusCode(SUCCESS);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper isForceUpdate fail, result = " + result);
                        responseResult.setStatusCode(SUCCESS);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 获取实名认证信息
     */
    public static void getCertificationInfo(Context context, User user, final HttpCallBack<CertificationInfo> httpCallBack) {
        // Sends the user id under "user" and the access token under "velvonex_token". The same URL
        // is used by getUserInfo; this method extracts only the certification-related fields from
        // the reply, into a CertificationInfo.
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        final ResponseResult<CertificationInfo> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/getUserInfo")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getCertificationInfo success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            // The user record is nested under content.user. All four fields below
                            // are read from that nested object, not from content itself.
                            JSONObject userInfo = content.optJSONObject("user");
                            CertificationInfo certificationInfo = new CertificationInfo();
                            certificationInfo.setAge(userInfo.optInt("age"));
                            // reg_time is read here as a string. getUserInfo reads the same key
                            // from the same endpoint as an int, so each method keeps whatever form
                            // its own bean setter accepts.
                            certificationInfo.setRegisterTime(userInfo.optString("reg_time"));
                            // Both certification flags follow the integer-flag rule. Only a value
                            // of exactly 1 maps to true; 0, any other number, or a missing key
                            // maps to false.
                            certificationInfo.setCertification(userInfo.optInt("is_certification") == SUCCESS);
                            certificationInfo.setForceCertification(userInfo.optInt("force_certification") == SUCCESS);
                            responseResult.setData(certificationInfo);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            // On refusal the server's msg is forwarded with status 0, so the
                            // caller can show the server's own reason for not returning the
                            // certification state.
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getCertificationInfo fail, result = " + result);
                        // For transport failures the message comes from ResponseFailure instead of
                        // the reply body, because there is no reply to read.
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 实名认证
     */
    public static void certification(Context context, String name, String idCard, User user, final HttpCallBack<String> httpCallBack) {
        // Packs the user id, real name, identity card number and a fixed area code of "CN" into
        // the "user" bean. The access token goes alongside under "velvonex_token", the same token
        // layout used by the other authenticated calls.
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setRealName(name);
        userBean.setIdCard(idCard);
        userBean.setAreaCode("CN");
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/certification")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper certification success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Success carries an empty string as data. Callers learn the outcome
                            // only from status 1.
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                            // The statistics event is recorded after the result is filled but
                            // before onFinished. It uses VelvonexStatisticsUtil, whereas the other
                            // success events in this class go through AnalysisUtils.
                            VelvonexStatisticsUtil.getInstance().saveEvent(context, "jhsdk_user_certification_success");
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper certification fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 获取已支付订单列表
     */
    public static void getPaidOrder(Context context, User user, List<String> orderIdList, final HttpCallBack<List<String>> httpCallBack) {
        // Besides the user and token beans, the caller's list of order ids is placed under
        // "order_list" as the List object itself. Turning it into JSON is left to the request
        // builder.
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        mParamMap.put("order_list", orderIdList);
        final ResponseResult<List<String>> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/getPaidOrder")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getPaidOrder success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // A fresh list is built for each reply, so the returned data never
                            // shares storage with the JSON array it was read from.
                            List<String> paidOrderIdList = new ArrayList<>();
                            JSONObject content = getContent(response);

                            JSONArray orderList = content.optJSONArray("order_list");
                            // Copies the server's paid ids in their order. For example,
                            // ["A1","B2"] becomes a two-element list "A1","B2". optString turns
                            // non-string elements into text, so a number 42 becomes "42".
                            for (int i = 0; i < orderList.length(); i++) {
                                String orderId = orderList.optString(i);
                                paidOrderIdList.add(orderId);
                            }

                            responseResult.setData(paidOrderIdList);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            // A refused lookup attaches no list, so callers should test for status
                            // 1 before iterating over the data.
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getPaidOrder fail, result = " + result);
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 上报激活事件
     */
    public static void deviceActive(Context context) {
        // This is a one-way report: no HttpCallBack is taken, and both outcomes are only logged. A
        // caller cannot learn whether the activation was accepted.
        Map<String, Object> mParamMap = new TreeMap<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/deviceActive")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("deviceActive success");
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("deviceActive fail msg is " + result.getMessage());
                    }
                });
    }

    /**
     * 一键注册
     */
    public static void quickRegister(Context context, final HttpCallBack<User> httpCallBack) {
        // Quick registration sends an empty TreeMap created inline. The server generates the
        // account and returns its id, name and password.
        final ResponseResult<User> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/quickRegister")
                .addParams(new TreeMap<String, Object>())
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        // the response carries the generated password, so it is not logged
                        Log.d("HttpHelper quickRegister success");
                        JSONObject response = result.getResponseContent();
                        Log.d("");
                        // The User is created before ret is checked but is attached to the result
                        // only in the success branch. On failure the data is left unset.
                        User user = new User();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            // Account fields sit under content.velvonex_user. The returned
                            // password is stored on the User as received.
                            JSONObject velvonexUser = content.optJSONObject("velvonex_user");
                            user.setUserId(velvonexUser.optString("user_id"));
                            user.setUserName(velvonexUser.optString("user_name"));
                            user.setPassword(velvonexUser.optString("password"));
                            user.setUserType(1); //快速注册
                            responseResult.setData(user);
                            // Registration flows use 2 for success and 3 for failure, the same
                            // pair accountRegister reports. Callers switch on these codes rather
                            // than on the generic 0 and 1.
                            responseResult.setStatusCode(2);
                            // The analytics event is recorded only on the success branch, after
                            // the result is filled and before the callback fires.
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "jhsdk_first_fast_success");
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(3);
                        }

                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper quickRegister fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(3);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 账号登录
     */
    public static void accountLogin(Context context, User loginUser, final HttpCallBack<User> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        // The plain password from loginUser is passed through MD5Util.md5 before it goes into the
        // bean, so the map holds only the digest. Credentials are sent under "velvonex_user"
        // rather than the "user" key used by token-based calls.
        Bean.User userBean = new Bean.User();
        userBean.setUserName(loginUser.getUserName());
        userBean.setPassword(MD5Util.md5(loginUser.getPassword()));
        mParamMap.put("velvonex_user", userBean);

        final ResponseResult<User> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/accountLogin")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper accountLogin success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // The authorize code comes from content.velvonex_token and the user id
                            // from content.user. getContent is called once per field, and each
                            // call reads the same "content" object.
                            String authorizeCode = getContent(response).optJSONObject("velvonex_token").optString("authorize_code");
                            String userId = getContent(response).optJSONObject("user").optString("user_id");
                            User user = new User();
                            user.setAuthorizeCode(authorizeCode);
                            user.setUserId(userId);
                            responseResult.setData(user);
                            // Login flows report 4 for success and 5 for failure. autoLogin and
                            // phoneLogin use the same pair, so a caller can share one handler for
                            // all three login methods.
                            responseResult.setStatusCode(4);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "ACCOUNT_LOGIN_SUCCESS");
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(5);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper accountLogin fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(5);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 自动登录
     */
    public static void autoLogin(Context context, User user, final HttpCallBack<String> httpCallBack) {
        // Auto login sends only the stored user id and access token. No password is involved, and
        // the reply yields a new authorize code.
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        if (TextUtils.isEmpty(user.getAccessToken())) {
            velvonexTokenBean.setAccessToken("accessToken");
        } else {
            velvonexTokenBean.setAccessToken(user.getAccessToken());
        }
        mParamMap.put("velvonex_token", velvonexTokenBean);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/autoLogin")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper autoLogin success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Only the authorize code is returned as data. Unlike accountLogin, no
                            // User object is built, because the caller already has the user id.
                            String authorizeCode = getContent(response).optJSONObject("velvonex_token").optString("authorize_code");

                            responseResult.setData(authorizeCode);
                            responseResult.setStatusCode(4);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "jhsdk_second_auto_success");
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(5);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper autoLogin fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(5);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 账号注册
     */
    public static void accountRegister(Context context, User registerUser, final HttpCallBack<String> httpCallBack) {
        // As in accountLogin, the password is replaced by its MD5Util.md5 digest before it is
        // placed under "velvonex_user". The result data is only a status marker, not a user
        // record.
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserName(registerUser.getUserName());
        userBean.setPassword(MD5Util.md5(registerUser.getPassword()));
        mParamMap.put("velvonex_user", userBean);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/accountRegister")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // A successful registration returns an empty string and status 2. The
                            // caller must log in afterwards to obtain an authorize code.
                            responseResult.setData("");
                            responseResult.setStatusCode(2);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "ACCOUNT_REGISTER_SUCCESS");
                        } else {
                            String msg = getMsg(response);
                            // The server message is compared for exact equality with the fixed
                            // account-already-exists text. Only that text triggers the repeat log
                            // and analytics event; any other wording, even a small change, skips
                            // both while still reporting status 3.
                            if ("该帐号已存在".equals(msg)) {
                                Log.d("ACCOUNT_REGISTER_REPEAT");
                                AnalysisUtils.getInstance().saveAnalysisEvent(context, "ACCOUNT_REGISTER_REPEAT");
                            }
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(3);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(3);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 手机号登录
     */
    public static void phoneLogin(Context context, String phoneNumber, String verifyCode, final HttpCallBack<String> httpCallBack) {
        // Sends the phone number and SMS verify code under "velvonex_user". No password or token
        // is needed, because the code itself authenticates the request.
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setMobilePhone(phoneNumber);
        userBean.setVerifyCode(verifyCode);
        mParamMap.put("velvonex_user", userBean);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/phoneLogin")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // reg_status tells a fresh account from an existing one. It is read
                            // before the branch because both outcomes of that branch still return
                            // an authorize code.
                            int regStatus = getContent(response).optJSONObject("user").optInt("reg_status");
                            String authorizeCode = getContent(response).optJSONObject("velvonex_token").optString("authorize_code");
                            // A reg_status of 1 gives status 2 (marked as a new user). Any other
                            // value, including a missing key read as 0, gives status 4 and the
                            // login analytics event. Example: reg_status 1 gives 2, and reg_status
                            // 0 gives 4.
                            if (regStatus == SUCCESS) {
                                responseResult.setStatusCode(2); //新用户
                            } else {
                                responseResult.setStatusCode(4); //老用户登录成功
                                AnalysisUtils.getInstance().saveAnalysisEvent(context, "PHONE_LOGIN_SUCCESS");
                            }
                            // The authorize code is attached in both reg_status cases, so new and
                            // returning users can both continue the login without another request.
                            responseResult.setData(authorizeCode);

                        } else {
                            responseResult.setStatusCode(5);
                            responseResult.setMessage(getMsg(response));
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        responseResult.setStatusCode(5);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 发送验证码
     */
    public static void sendCodeV1(Context context, String phoneNumber, String scene, final HttpCallBack<String> httpCallBack) {
        // The phone number goes in the "user" bean and the scene as a plain top-level string. No
        // user id or token is sent, which sets this apart from sendCodeV2.
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setMobilePhone(phoneNumber);
        mParamMap.put("user", userBean);
        mParamMap.put("scene", scene);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/sendCode")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Success sets only the status. The data stays unset, and callers
                            // should not expect any payload.
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            responseResult.setStatusCode(0);
                            responseResult.setMessage(getMsg(response));
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 获取客服信息
     */
    public static void getCustomerService(Context context, final HttpCallBack<JSONObject> httpCallBack) {
        // The request has no fields. The reply's content object is passed through unparsed, so
        // callers read the individual customer service fields themselves.
        Map<String, Object> mParamMap = new TreeMap<>();
        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/getCustomerService")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // The whole content object is handed over. If the server omits it,
                            // getContent returns null and the caller receives null data with
                            // status 1.
                            responseResult.setData(getContent(response));
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 忘记密码
     *
     * @param context
     * @param verifyCode
     * @param user
     * @param httpCallBack
     */
    public static void forgetPassword(Context context,String verifyCode, User user, final HttpCallBack<String> httpCallBack) {
        // The phone number and the new password both come from the User argument. The password is
        // replaced by its MD5Util.md5 digest before being sent with the verify code, so the User
        // must carry the new plain password when this is called.
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setMobilePhone(user.getPhoneNumber());
        userBean.setPassword(MD5Util.md5(user.getPassword()));
        userBean.setVerifyCode(verifyCode);
        mParamMap.put("velvonex_user", userBean);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/forgetPassword")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Success carries no data, only status 1 and an analytics event
                            // recorded before the callback.
                            responseResult.setStatusCode(SUCCESS);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "jhsdk_forgetpw_success");
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 发送验证码V2
     */
    public static void sendCodeV2(Context context, String scene, User user, final HttpCallBack<String> httpCallBack) {
        // Unlike sendCodeV1, this version identifies the account by user id and access token, and
        // also sends the phone number stored on the User. The scene value travels as a plain
        // top-level string.
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setMobilePhone(user.getPhoneNumber());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        mParamMap.put("scene", scene);
        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/sendCodeV2")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper sendCodeV2 success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper sendCodeV2 fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(Context context, User oldUser, final HttpCallBack<User> httpCallBack) {
        // Uses the same endpoint as getCertificationInfo, but this method builds a fresh User from
        // the reply. oldUser supplies only the id and token and is not modified.
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(oldUser.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(oldUser.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        final ResponseResult<User> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/getUserInfo")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getUserInfo success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            JSONObject userInfo = content.optJSONObject("user");
                            User user = new User();
                            // age and is_certification map the same way as in
                            // getCertificationInfo; is_certification becomes true only when it
                            // equals 1.
                            user.setAge(userInfo.optInt("age"));
                            user.setUserName(userInfo.optString("user_name"));
                            // reg_time is read as an int here, so a non-numeric value from the
                            // server becomes 0 through optInt.
                            user.setRegisterTime(userInfo.optInt("reg_time"));
                            // mobile_phone is stored as the bound phone. A missing key gives an
                            // empty string, not null.
                            user.setBindPhone(userInfo.optString("mobile_phone"));
                            user.setCertification(userInfo.optInt("is_certification") == SUCCESS);
                            // Maps reg_type to a user type: 2 gives type 2, 3 leaves the User's
                            // type as constructed, and anything else gives type 1. Example:
                            // reg_type 0 or a missing key gives type 1, and reg_type 3 gives the
                            // default.
                            int regType = userInfo.optInt("reg_type");
                            if (regType == 2) {
                                user.setUserType(2);
                            } else if (regType != 3) {
                                user.setUserType(1);
                            }
                            responseResult.setData(user);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getUserInfo fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 验证码校验
     */
    public static void verifyCode(Context context, String verifyCode, String scene, User user, final HttpCallBack<String> httpCallBack) {
        // Sends the user id, the phone from the User and the entered code under "user", with the
        // scene beside it. No access token is added, so this call does not require a logged-in
        // token.
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setMobilePhone(user.getPhoneNumber());
        userBean.setVerifyCode(verifyCode);
        mParamMap.put("user", userBean);
        mParamMap.put("scene", scene);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/verifyCode")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            responseResult.setStatusCode(0);
                            responseResult.setMessage(getMsg(response));
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Fetches floating-menu items for a logged-in user by sending the user id and token. The
     * reply's content is a JSON array, which is handed to the caller unparsed.
     */
    public static void getFloatMenuItem(Context context, User user, final HttpCallBack<JSONArray> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        final ResponseResult<JSONArray> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/getItems")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getFloatMenuItem success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // content is read directly as an array because getContent would return
                            // null for an array value. A missing or non-array content gives null
                            // data with status 1.
                            JSONArray content = response.optJSONArray("content");
                            responseResult.setData(content);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("deviceActive fail msg is " + result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * 修改密码
     *
     * @param context
     */
    public static void changePassword(Context context, String oldPassword, String newPassword, User user, final HttpCallBack<String> httpCallBack) {
        // Both the old and the new password are passed through MD5Util.md5 before sending, so the
        // server compares digests. Both go in the "velvonex_user" bean together with the user id.
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setPassword(MD5Util.md5(oldPassword));
        userBean.setNewPassword(MD5Util.md5(newPassword));
        mParamMap.put("velvonex_user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/changePassword")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper changePassword success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Success carries an empty string. The analytics event is recorded
                            // before onFinished, so it is saved even if the caller's handler
                            // throws.
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "jhsdk_user_changekey_success");
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper changePassword fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Resets the password by verify code rather than by old password. The code, the user's phone
     * and the digested new password go under "velvonex_user", and the token under
     * "velvonex_token".
     */
    public static void resetPassword(Context context, String verifyCode, String newPassword, User user, final HttpCallBack<String> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setMobilePhone(user.getPhoneNumber());
        userBean.setVerifyCode(verifyCode);
        userBean.setPassword(MD5Util.md5(newPassword));
        mParamMap.put("velvonex_user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/resetPassword")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper resetPassword success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Like changePassword, success returns an empty string and status 1
                            // and records its own analytics event. Failure forwards the server's
                            // msg with status 0.
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "jhsdk_user_resetkey_success");

                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper resetPassword fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Binds the phone number already stored on the User, using the SMS code. Unlike the password
     * calls, this bean is sent under "user", so the key name depends on the endpoint.
     */
    public static void bindPhone(Context context, String verifyCode, User user, final HttpCallBack<String> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setMobilePhone(user.getPhoneNumber());
        userBean.setVerifyCode(verifyCode);
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/bindPhone")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper bindPhone success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Success returns an empty string and status 1 and records the
                            // phone-bind event. The caller should refresh user data itself to see
                            // the new binding.
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "jhsdk_user_phonebind_success");

                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper bindPhone fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Changing the bound phone needs two codes: one for the phone being unbound and one for the
     * new phone. They go as top-level strings "unbind_verify_code" and "bind_verify_code", outside
     * the user bean.
     */
    public static void changePhone(Context context, String oldPhoneVerifyCode, String newPhoneNumberVerifyCode, User user, final HttpCallBack<String> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setMobilePhone(user.getPhoneNumber());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);

        mParamMap.put("unbind_verify_code", oldPhoneVerifyCode);
        mParamMap.put("bind_verify_code", newPhoneNumberVerifyCode);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/changePhone")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper changePhone success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Success gives an empty string and status 1 and records the
                            // change-phone event before notifying the caller.
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                            AnalysisUtils.getInstance().saveAnalysisEvent(context, "jhsdk_user_changephone_success");
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper changePhone fail, result = " + result);
                        responseResult.setMessage(result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Fetches game details with no request fields and returns only the game_name string from
     * content. A missing name gives an empty string with status 1.
     */
    public static void getGameInfo(Context context, final HttpCallBack<String> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/getGameInfo")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getGameInfo success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            responseResult.setData(content.optString("game_name"));
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getGameInfo fail, result = " + result);
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Sends the user id and token plus two beans built from the Role: its identity and stats under
     * "role", and its server id and name under "server". The whole content object is returned to
     * the caller.
     */
    public static void getRedPacketActivityInfo(Context context, User user, Role role, final HttpCallBack<JSONObject> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        // Each role stat is converted with String.valueOf before sending, so a level of 35 travels
        // as the text "35". The same four conversions are repeated in the other red-packet calls.
        roleBean.setRoleLevel(String.valueOf(role.getRoleLevel()));
        roleBean.setCareerLevel(String.valueOf(role.getCareerLevel()));
        roleBean.setPower(String.valueOf(role.getPower()));
        roleBean.setVipLevel(String.valueOf(role.getVipLevel()));
        mParamMap.put("role", roleBean);
        Bean.Server serverBean = new Bean.Server();
        // Server identity is taken from the Role object, not passed separately, so the Role must
        // already carry the server id and name.
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        mParamMap.put("server", serverBean);

        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example//redPacket/getInfo")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getRedPacketActivityInfo success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            JSONObject content = getContent(response);
                            responseResult.setData(content);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getRedPacketActivityInfo fail, result = " + result);
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Adds the activity id to the same user, token, role and server layout as the activity-info
     * call. It is wrapped in a Gson JsonObject as {"id": activityId} under "activity".
     */
    public static void getRedPacketRecord(Context context, User user, Role role, String activityId, final HttpCallBack<JSONArray> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        roleBean.setRoleLevel(String.valueOf(role.getRoleLevel()));
        roleBean.setCareerLevel(String.valueOf(role.getCareerLevel()));
        roleBean.setPower(String.valueOf(role.getPower()));
        roleBean.setVipLevel(String.valueOf(role.getVipLevel()));
        mParamMap.put("role", roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        mParamMap.put("server", serverBean);
        JsonObject activityBean = new JsonObject();
        activityBean.addProperty("id", activityId);
        mParamMap.put("activity", activityBean);

        final ResponseResult<JSONArray> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example//redPacket/getRecord")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getRedPacketRecord success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // The record list is the reply's top-level content array, read without
                            // getContent because that helper only returns objects.
                            JSONArray content = response.optJSONArray("content");
                            responseResult.setData(content);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getRedPacketRecord fail, result = " + result);
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Uses the same user, token, role, server and activity layout as the record request; only the
     * endpoint differs. Joining returns no payload beyond the status.
     */
    public static void joinRedPacketActivity(Context context, String activityId, User user, Role role, final HttpCallBack<String> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        roleBean.setRoleLevel(String.valueOf(role.getRoleLevel()));
        roleBean.setCareerLevel(String.valueOf(role.getCareerLevel()));
        roleBean.setPower(String.valueOf(role.getPower()));
        roleBean.setVipLevel(String.valueOf(role.getVipLevel()));
        mParamMap.put("role", roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        mParamMap.put("server", serverBean);
        JsonObject activityBean = new JsonObject();
        activityBean.addProperty("id", activityId);
        mParamMap.put("activity", activityBean);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example//redPacket/add")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper joinRedPacketActivity success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper joinRedPacketActivity fail, result = " + result);
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Builds the same red-packet request layout, sent to the withdraw endpoint. The reply has
     * three outcomes instead of the usual two.
     */
    public static void getCash(Context context, String activityId, User user, Role role, final HttpCallBack<String> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        roleBean.setRoleLevel(String.valueOf(role.getRoleLevel()));
        roleBean.setCareerLevel(String.valueOf(role.getCareerLevel()));
        roleBean.setPower(String.valueOf(role.getPower()));
        roleBean.setVipLevel(String.valueOf(role.getVipLevel()));
        mParamMap.put("role", roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        mParamMap.put("server", serverBean);
        JsonObject activityBean = new JsonObject();
        activityBean.addProperty("id", activityId);
        mParamMap.put("activity", activityBean);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example//redPacket/withdraw")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getCash success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // On success the server's msg is kept as the message rather than
                            // discarded, so the caller can show the text the server returns with a
                            // successful withdrawal.
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(SUCCESS);
                        } else if (ret == 2) {
                            responseResult.setStatusCode(2);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper joinRedPacketActivity fail, result = " + result);
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Adds a "level_red_packet" object to the usual red-packet layout. It holds the integer level
     * as a JSON number, so level 3 is sent as {"level":3}, not as text.
     */
    public static void getLevelPrize(Context context, String activityId, User user, Role role,int level, final HttpCallBack<String> httpCallBack){
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        roleBean.setRoleLevel(String.valueOf(role.getRoleLevel()));
        roleBean.setCareerLevel(String.valueOf(role.getCareerLevel()));
        roleBean.setPower(String.valueOf(role.getPower()));
        roleBean.setVipLevel(String.valueOf(role.getVipLevel()));
        mParamMap.put("role", roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        mParamMap.put("server", serverBean);
        JsonObject activityBean = new JsonObject();
        activityBean.addProperty("id", activityId);
        mParamMap.put("activity", activityBean);
        JsonObject levelPrize = new JsonObject();
        levelPrize.addProperty("level", level);
        mParamMap.put("level_red_packet", levelPrize);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example//redPacket/getLevelPrize")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getLevelPrize success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // A claimed level prize returns only an empty string and status 1; the
                            // reward details are not read from the reply.
                            responseResult.setData("");
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper getLevelPrize fail, result = " + result);
                        responseResult.setStatusCode(0);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Builds a "cp_order" bean that nests product, role and server beans. Only the role id and
     * name are copied here, without the stats the red-packet calls send. Currency is fixed to CNY
     * and the payment type to "unknown".
     */
    public static void sdkOrder(Context context, User user, Role role, Order order, final HttpCallBack<String> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.CpOrder cpOrderBean = new Bean.CpOrder();
        cpOrderBean.setCpOrderNo(order.getOrderId());
        cpOrderBean.setNotifyUrl(order.getNotifyUrl());
        // Money and product count are converted with String.valueOf, so a money value of 6.0 is
        // sent as "6.0". Any formatting therefore follows Java's default string form of the
        // getter's type.
        cpOrderBean.setCpMoney(String.valueOf(order.getMoney()));
        cpOrderBean.setCpCurrency("CNY"); //人民币
        Bean.Product productBean = new Bean.Product();
        productBean.setProductId(order.getProductId());
        productBean.setProductName(order.getProductName());
        productBean.setProductCount(String.valueOf(order.getProductCount()));
        cpOrderBean.setProduct(productBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        cpOrderBean.setRole(roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        cpOrderBean.setServer(serverBean);
        mParamMap.put("cp_order", cpOrderBean);
        JsonObject paymentBean = new JsonObject();
        paymentBean.addProperty("pay_type", "unknown");
        mParamMap.put("payment", paymentBean);

        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/sdkOrder")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper sdkOrder success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // The server-side order number under content.velvonex_order_no is
                            // returned with status 7. paymentOrder takes such an id and sends it
                            // back under velvonex_order.
                            String velvonexOrderNo = getContent(response).optString("velvonex_order_no");
                            responseResult.setData(velvonexOrderNo);
                            responseResult.setStatusCode(7);
                        } else if (ret == -2) {
                            String msg = getMsg(response);
                            responseResult.setData(getContent(response).optString("velvonex_order_no"));
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(8);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            // Ordering flows report 7 for success and 6 for failure, a pair shared
                            // with paymentOrder and getPayTypeList.
                            responseResult.setStatusCode(6);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper sdkOrder fail, result = " + result);
                        responseResult.setStatusCode(6);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Repeats the cp_order layout from sdkOrder, but with the pay type chosen by the caller. It
     * adds the server order number under "velvonex_order", so the server can tie the payment to
     * the order created earlier.
     */
    public static void paymentOrder(Context context, String velvonexOrderId, String payType, User user, Role role, Order order, final HttpCallBack<JSONObject> httpCallBack) {
        final Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.CpOrder cpOrderBean = new Bean.CpOrder();
        cpOrderBean.setCpOrderNo(order.getOrderId());
        cpOrderBean.setNotifyUrl(order.getNotifyUrl());
        cpOrderBean.setCpMoney(String.valueOf(order.getMoney()));
        cpOrderBean.setCpCurrency("CNY"); //人民币
        Bean.Product productBean = new Bean.Product();
        productBean.setProductId(order.getProductId());
        productBean.setProductName(order.getProductName());
        productBean.setProductCount(String.valueOf(order.getProductCount()));
        cpOrderBean.setProduct(productBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        cpOrderBean.setRole(roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        cpOrderBean.setServer(serverBean);
        mParamMap.put("cp_order", cpOrderBean);
        JsonObject paymentBean = new JsonObject();
        paymentBean.addProperty("pay_type", payType);
        mParamMap.put("payment", paymentBean);
        JsonObject velvonexOrder = new JsonObject();
        velvonexOrder.addProperty("velvonex_order_no", velvonexOrderId);
        mParamMap.put("velvonex_order", velvonexOrder);

        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(mParamMap)
                .addUrl("https://sdk-server.example/paymentOrder")
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper paymentOrder success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // The whole content object is handed over with status 7. Reading the
                            // payment fields is left to the caller.
                            responseResult.setData(getContent(response));
                            responseResult.setStatusCode(7);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(6);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("HttpHelper paymentOrder fail, result = " + result);
                        responseResult.setStatusCode(6);
                        responseResult.setMessage(result.getMessage());
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Lists the available payment types as the raw content array. It reports with the ordering
     * status pair, 7 for success and 6 for failure, rather than 0 and 1.
     */
    public static void getPayTypeList(Context context, final HttpCallBack<JSONArray> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        final ResponseResult<JSONArray> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context).addParams(mParamMap).addUrl("https://sdk-server.example/payTypeList").execute(new CallBack() {
            @Override
            public void onSuccess(ResponseSuccess result) {
                Log.d("HttpHelper getPayTypeList success, result = " + result);
                JSONObject response = result.getResponseContent();
                int ret = getResultCode(response);
                if (ret == SUCCESS) {
                    // content is an array, so it is read directly from the reply; getContent would
                    // return null for an array.
                    JSONArray content = response.optJSONArray("content");
                    responseResult.setData(content);
                    responseResult.setStatusCode(7);
                } else {
                    String msg = getMsg(response);
                    responseResult.setMessage(msg);
                    responseResult.setStatusCode(6);
                }
                httpCallBack.onFinished(responseResult);
            }

            @Override
            public void onFail(ResponseFailure result) {
                Log.d("getPayTypeList fail msg is " + result.getMessage());
                responseResult.setStatusCode(6);
                // Transport failures set status 6 without a message, while server refusals forward
                // msg. Callers should allow for an empty message.
                httpCallBack.onFinished(responseResult);
            }
        });
    }

    /**
     * Exchanges third-party login parameters for an authorize code. login_params is put in as
     * given, and "custom" is added only when non-null, so the key is left out entirely rather than
     * sent as null.
     */
    public static void oauth(Context context, LoginInfo loginInfo, final HttpCallBack<String> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        mParamMap.put("login_params", loginInfo.getLoginParams());
        if (loginInfo.getCustom() != null) {
            mParamMap.put("custom", loginInfo.getCustom());
        }
        final ResponseResult<String> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/oauth")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper oauth success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // The authorize code is read from content.velvonex_token, as in the
                            // account logins, but this call reports status 1 and 0 rather than the
                            // login pair 4 and 5.
                            String authorizeCode = getContent(response).optJSONObject("velvonex_token").optString("authorize_code");
                            responseResult.setData(authorizeCode);
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("oauth fail msg is " + result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }


    /**
     * Sends the user id and age under "user" to the report-info endpoint. The content object is
     * returned unparsed for the caller to read.
     */
    public static void getGameTimeHeartbeatRate(Context context, String userId, int age, final HttpCallBack<JSONObject> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(userId);
        userBean.setAge(age);
        mParamMap.put("user", userBean);
        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/getReportInfo")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getGameTimeHeartbeatRate success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            responseResult.setData(getContent(response));
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("getGameTimeHeartbeatRate fail msg is " + result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }


    /**
     * 获取防沉迷信息
     * @param context
     * @param userId
     * @param span
     * @param httpCallBack
     */
    public static void getAntiIndulgenceInfo(Context context, String userId, int span, final HttpCallBack<JSONObject> httpCallBack) {
        // This request goes to a separate anti-indulgence host. It carries only the user id and an
        // "extra" object with the integer span, for example {"span": 60}, and no access token.
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(userId);
        mParamMap.put("user", userBean);
        JsonObject extra = new JsonObject();
        extra.addProperty("span", span);
        mParamMap.put("extra", extra);
        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://mkt-anti-indulgence.example/init")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper getAntiIndulgenceInfo success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // The content object is passed through with status 1. Failures give
                            // status 0, with msg only when the server replied.
                            responseResult.setData(getContent(response));
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("getAntiIndulgenceInfo fail msg is " + result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Checks whether a purchase is limited before ordering. It sends the user's age with the user
     * id, plus the same cp_order layout as sdkOrder but without any payment object.
     */
    public static void hasPayLimit(Context context, User user, Order order, Role role, final HttpCallBack<JSONObject> httpCallBack){
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        userBean.setAge(user.getAge());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.CpOrder cpOrderBean = new Bean.CpOrder();
        cpOrderBean.setCpOrderNo(order.getOrderId());
        cpOrderBean.setNotifyUrl(order.getNotifyUrl());
        cpOrderBean.setCpMoney(String.valueOf(order.getMoney()));
        cpOrderBean.setCpCurrency("CNY"); //人民币
        Bean.Product productBean = new Bean.Product();
        productBean.setProductId(order.getProductId());
        productBean.setProductCount(String.valueOf(order.getProductCount()));
        productBean.setProductName(order.getProductName());
        cpOrderBean.setProduct(productBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        cpOrderBean.setRole(roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        cpOrderBean.setServer(serverBean);
        mParamMap.put("cp_order", cpOrderBean);
        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/getLimitPayStatus")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper hasPayLimit success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            // Whatever limit details the server returns in content are passed
                            // through as they are. Status 1 means only that the check ran, not
                            // that payment is allowed.
                            responseResult.setData(getContent(response));
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        Log.d("hasPayLimit fail msg is " + result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

    /**
     * Places an order for channel payment. It sends the cp_order layout with pay_type fixed to
     * "channel", and adds "custom" only when the caller provides it. The reply's content object is
     * returned with status 1 and 0, not the ordering pair 7 and 6.
     */
    public static void thirdSdkOrder(Context context, User user, Order order, Role role, Object custom, final HttpCallBack<JSONObject> httpCallBack) {
        Map<String, Object> mParamMap = new TreeMap<>();
        Bean.User userBean = new Bean.User();
        userBean.setUserId(user.getUserId());
        mParamMap.put("user", userBean);
        Bean.VelvonexToken velvonexTokenBean = new Bean.VelvonexToken();
        velvonexTokenBean.setAccessToken(user.getAccessToken());
        mParamMap.put("velvonex_token", velvonexTokenBean);
        Bean.CpOrder cpOrderBean = new Bean.CpOrder();
        cpOrderBean.setCpOrderNo(order.getOrderId());
        cpOrderBean.setNotifyUrl(order.getNotifyUrl());
        cpOrderBean.setCpMoney(String.valueOf(order.getMoney()));
        cpOrderBean.setCpCurrency("CNY"); //人民币
        Bean.Product productBean = new Bean.Product();
        productBean.setProductId(order.getProductId());
        productBean.setProductCount(String.valueOf(order.getProductCount()));
        productBean.setProductName(order.getProductName());
        cpOrderBean.setProduct(productBean);
        Bean.Role roleBean = new Bean.Role();
        roleBean.setRoleId(role.getRoleId());
        roleBean.setRoleName(role.getRoleName());
        cpOrderBean.setRole(roleBean);
        Bean.Server serverBean = new Bean.Server();
        serverBean.setServerId(role.getServerId());
        serverBean.setServerName(role.getServerName());
        cpOrderBean.setServer(serverBean);
        mParamMap.put("cp_order", cpOrderBean);
        JsonObject payment = new JsonObject();
        payment.addProperty("pay_type", "channel");
        mParamMap.put("payment", payment);
        // Leaving out a null custom keeps the key absent from the map, so the request carries no
        // "custom" field at all rather than a null value.
        if (custom != null){
            mParamMap.put("custom", custom);
        }
        final ResponseResult<JSONObject> responseResult = new ResponseResult<>();
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addUrl("https://sdk-server.example/order")
                .addParams(mParamMap)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        Log.d("HttpHelper thirdSdkOrder success, result = " + result);
                        JSONObject response = result.getResponseContent();
                        int ret = getResultCode(response);
                        if (ret == SUCCESS) {
                            responseResult.setData(getContent(response));
                            responseResult.setStatusCode(SUCCESS);
                        } else {
                            String msg = getMsg(response);
                            responseResult.setMessage(msg);
                            responseResult.setStatusCode(0);
                        }
                        httpCallBack.onFinished(responseResult);
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        // Transport failures are logged at error level here, unlike the
                        // debug-level logging in the other methods, and are reported as status 0
                        // with no message.
                        Log.e("thirdSdkOrder fail msg is " + result.getMessage());
                        responseResult.setStatusCode(0);
                        httpCallBack.onFinished(responseResult);
                    }
                });
    }

}
