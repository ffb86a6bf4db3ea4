/*
 * One activity runs both steps. It starts on the step-one layout, and once the server accepts the
 * code it swaps in the step-two layout in place instead of starting another activity. The phone
 * number, verified code and new password stay in fields across the swap. onClick handles ids from
 * both layouts, and each request shows the dialog and hides it in its callback.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

/**
 * 忘记密码：第一步用手机号收验证码并校验，第二步设新密码；成功后带手机号和新密码回到帐号登录，页面上的返回按钮也回到帐号登录。
 */
public class ForgetPasswordStepOneActivity extends BaseActivity {

    private static final String SCENE = "forget_password";

    private EditText mPhone;
    private EditText mVerifyCode;
    private EditText mPassword;
    /**
     * This is built once and filled step by step: readPhone sets the phone and resetPassword sets
     * the password. The same object goes to every request.
     */
    private final User mUser = new User();
    /**
     * This is set only after verifyCode succeeds, then sent again with forgetPassword.
     */
    private String mCode;

    @Override
    public void initVariable() {
        mPhone = findViewById(R.id.jh_edit_phone);
        mVerifyCode = findViewById(R.id.jh_edit_verify_code);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(this);
        findViewById(R.id.jh_get_verify_code).setOnClickListener(this);
        findViewById(R.id.jh_next_step).setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_forget_password_step_one;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_back) {
            // Back on either layout opens account login with an empty bundle rather than the
            // previous screen.
            startActivity(true, new Bundle(), AccountLoginActivity.class);
        } else if (id == R.id.jh_get_verify_code) {
            sendCode();
        } else if (id == R.id.jh_next_step) {
            checkCode();
        } else if (id == R.id.jh_reset_password) {
            // This id is wired only after the step-two layout is set, which is also when mPassword
            // is assigned.
            resetPassword();
        }
    }

    /**
     * Send and check both use this, so the phone is validated and stored each time. Empty input
     * gets a different message from a malformed number.
     */
    private boolean readPhone() {
        String phone = mPhone.getText().toString();
        if (!VerifyUtil.isPhoneNumberLegal(phone)) {
            showToast(phone.equals("") ? "请先输入手机号" : "请输入正确的手机号");
            return false;
        }
        mUser.setPhoneNumber(phone);
        return true;
    }

    private void sendCode() {
        if (!readPhone()) {
            return;
        }
        showMyDialog();
        // The callback only toasts the outcome; the send button stays enabled for repeat sends.
        HttpHelper.sendCodeV2(this, SCENE, mUser, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                hideMyDialog();
                showToast(result.getStatusCode() == 1 ? "验证码已发送，请注意查收" : result.getMessage());
            }
        });
    }

    private void checkCode() {
        if (!readPhone()) {
            return;
        }
        // The phone is re-read, so if the number was edited after sending, the edited number is
        // the one verified.
        final String code = mVerifyCode.getText().toString();
        if (!VerifyUtil.isMsgCodeLegal(code)) {
            showToast("请输入正确的验证码");
            return;
        }
        showMyDialog();
        HttpHelper.verifyCode(this, code, SCENE, mUser, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                hideMyDialog();
                if (result.getStatusCode() == 1) {
                    mCode = code;
                    // Replacing the content view drops the step-one views, so the back and reset
                    // listeners are bound again on the new layout. mVerifyCode still refers to the
                    // old field but is not read again.
                    setContentView(R.layout.jh_activity_forget_password_step_two);
                    mPassword = findViewById(R.id.jh_edit_password);
                    findViewById(R.id.jh_back).setOnClickListener(ForgetPasswordStepOneActivity.this);
                    findViewById(R.id.jh_reset_password).setOnClickListener(ForgetPasswordStepOneActivity.this);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void resetPassword() {
        final String password = mPassword.getText().toString();
        if (!VerifyUtil.isPasswordLegal(password)) {
            showToast("密码不符合要求");
            return;
        }
        mUser.setPassword(password);
        showMyDialog();
        // The code verified in step one is sent together with the stored phone and the new
        // password.
        HttpHelper.forgetPassword(this, mCode, mUser, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                hideMyDialog();
                if (result.getStatusCode() == 1) {
                    showToast("密码重置成功");
                    Bundle bundle = new Bundle();
                    // The phone and password go to AccountLoginActivity under the keys phone and
                    // password.
                    bundle.putString("phone", mUser.getPhoneNumber());
                    bundle.putString("password", password);
                    startActivity(true, bundle, AccountLoginActivity.class);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
