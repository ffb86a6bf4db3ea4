/*
 * The phone-binding page has two modes, chosen at construction. Bind mode sends a code to the new
 * number and calls bindPhone. Change mode also sends a code to the current number and calls
 * changePhone with both codes. After the server accepts a send, that button runs its own 60-second
 * countdown. Every request carries a fresh User holding the current user's id and token plus the
 * relevant number. On success, the local record takes the new number and a masked copy, and the
 * container shows a newly built account page.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

/**
 * 绑定手机：新手机号收验证码后绑定；换绑时还要原手机号收到的验证码。
 */
public class BindPhoneView extends BaseRelativeLayout {
    private PersonalCenterContainer mPersonalCenterContainer;
    /**
     * True means change mode. It decides whether the old-phone code row is shown and which confirm
     * request is sent.
     */
    private boolean mChangePhone;
    private EditText mPhone;
    private EditText mVerifyCode;
    private EditText mOldPhoneCode;
    private Button mGetVerifyCode;
    private Button mGetOldPhoneCode;
    /**
     * This is loaded once on the first attach. It supplies the id and token for requests and
     * receives the new number after success.
     */
    private User mCurrentUser;

    public BindPhoneView(Context context, PersonalCenterContainer personalCenterContainer) {
        this(context, personalCenterContainer, false);
    }

    public BindPhoneView(Context context, PersonalCenterContainer personalCenterContainer, boolean changePhone) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        mChangePhone = changePhone;
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_bind_phone_view, this);
    }

    @Override
    public void initVariable() {
        mPhone = findViewById(R.id.jh_edit_phone);
        mVerifyCode = findViewById(R.id.jh_edit_verify_code);
        mOldPhoneCode = findViewById(R.id.jh_verification_code);
        mGetVerifyCode = findViewById(R.id.jh_get_verify_code);
        mGetOldPhoneCode = findViewById(R.id.jh_send_note);
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(this);
        findViewById(R.id.jh_confirm).setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mGetOldPhoneCode.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // In bind mode the old-code field and its button are hidden, and confirm does not check
        // that field.
        if (!mChangePhone) {
            mOldPhoneCode.setVisibility(GONE);
            mGetOldPhoneCode.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        } else if (id == R.id.jh_get_verify_code) {
            String phoneNumber = mPhone.getText().toString();
            if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
                ToastUtil.getInstance(mContext).showShortToast("请输入正确的手机号");
            } else {
                showMyDialog();
                // The number is validated first, so no request goes out for a malformed number.
                HttpHelper.sendCodeV1(mContext, phoneNumber, "bind_phone", sendCodeCallBack(mGetVerifyCode));
            }
        } else if (id == R.id.jh_send_note) {
            showMyDialog();
            // Nothing is validated here. The code goes to the phone number stored for the current
            // user.
            HttpHelper.sendCodeV2(mContext, "unbind_phone", requestUser(mCurrentUser.getPhoneNumber()), sendCodeCallBack(mGetOldPhoneCode));
        } else if (id == R.id.jh_confirm) {
            confirm();
        }
    }

    /**
     * Only the id and access token are copied from the current user, together with the given
     * number, so building a request never changes mCurrentUser.
     */
    private User requestUser(String phoneNumber) {
        User user = new User();
        user.setUserId(mCurrentUser.getUserId());
        user.setAccessToken(mCurrentUser.getAccessToken());
        user.setPhoneNumber(phoneNumber);
        return user;
    }

    /**
     * The button is a parameter so that each send control runs its own countdown. The dialog is
     * hidden first on every outcome.
     */
    private HttpCallBack<String> sendCodeCallBack(final Button button) {
        return new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                hideMyDialog();
                if (responseResult.getStatusCode() == 1) {
                    ToastUtil.getInstance(mContext).showShortToast("验证码已发送，请注意查收");
                    // The button stays disabled while counting, so the same code cannot be
                    // requested again within 60 seconds.
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.jh_verification_code_disable);
                    // The timer ticks once a second for 60 seconds. Integer division drops the
                    // fraction, so 59500 ms left shows as 59s.
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            button.setText(String.format("重新获取(%ss)", millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            button.setEnabled(true);
                            button.setBackgroundResource(R.drawable.jh_selector_verification_code_button);
                            button.setText("获取验证码");
                        }
                    }.start();
                } else {
                    ToastUtil.getInstance(mContext).showShortToast(responseResult.getMessage());
                }
            }
        };
    }

    private void confirm() {
        final String phoneNumber = mPhone.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();
        String oldPhoneCode = mOldPhoneCode.getText().toString();
        if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入正确的手机号");
        } else if (!VerifyUtil.isMsgCodeLegal(verifyCode) || (mChangePhone && !VerifyUtil.isMsgCodeLegal(oldPhoneCode))) {
            ToastUtil.getInstance(mContext).showShortToast("请输入正确的验证码");
        } else {
            HttpCallBack<String> callBack = new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    hideMyDialog();
                    if (responseResult.getStatusCode() == 1) {
                        mCurrentUser.setPhoneNumber(phoneNumber);
                        // This masks characters 4 to 7, so 12345678901 becomes 123****8901.
                        // substring(7) needs at least seven characters; the number passed
                        // isPhoneNumberLegal before the request was sent.
                        mCurrentUser.setBindPhone(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7));
                        // Saving locally means pages that later read getLatestLoginUser(0) see the
                        // new number.
                        UserDao.getInstance(mContext).updatePhone(mCurrentUser);
                        ToastUtil.getInstance(mContext).showLongToast(mChangePhone ? "换绑成功" : "绑定成功，可用此手机号直接登录~");
                        // This builds a new account page instead of going back one step.
                        mPersonalCenterContainer.backToPersonalView();
                    } else {
                        ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                    }
                }
            };
            // The dialog is shown only once the input has passed, and the callback hides it on any
            // outcome.
            showMyDialog();
            if (mChangePhone) {
                HttpHelper.changePhone(mContext, oldPhoneCode, verifyCode, requestUser(phoneNumber), callBack);
            } else {
                HttpHelper.bindPhone(mContext, verifyCode, requestUser(phoneNumber), callBack);
            }
        }
    }
}
