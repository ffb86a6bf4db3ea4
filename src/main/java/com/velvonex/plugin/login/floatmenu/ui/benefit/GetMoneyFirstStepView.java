/*
 * Binds a phone number to the most recently logged-in user inside the red-packet flow, using an
 * SMS verification code. Tapping the get-code button checks the number and asks the server to send
 * a code. It then disables that button and runs a 60-second countdown on a background timer whose
 * ticks are posted to the UI thread. Confirming checks both fields and sends the bind request with
 * the stored user's id and token. On success it writes the number and a masked copy back to the
 * local user record, then moves the container on to an already-bound view.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

public class GetMoneyFirstStepView extends BaseRelativeLayout {
    /**
     * Navigation host for this screen: the back button returns to the previous view, and a
     * successful bind swaps this view for AlreadyBindPhoneView.
     */
    private RedPacketContainer mRedPacketContainer;

    private ImageView mBack;
    protected EditText mPhone;
    private ImageView mPhoneDelete;
    protected EditText mVerifyCode;
    private ImageView mVerifyCodeDelete;
    private Button mGetVerifyCode;
    private Button mConfirm;
    /**
     * Loaded once in initVariable; confirm reads its id and token for the request and, only after
     * the server accepts, updates and persists its phone fields.
     */
    protected User mCurrentUser;

    public GetMoneyFirstStepView(Context context, RedPacketContainer redPacketContainer) {
        super(context);
        mRedPacketContainer = redPacketContainer;
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mPhone = findViewById(R.id.jh_edit_phone);
        mPhoneDelete = findViewById(R.id.jh_phone_delete);
        mVerifyCode = findViewById(R.id.jh_edit_verify_code);
        mVerifyCodeDelete = findViewById(R.id.jh_verify_code_delete);
        mGetVerifyCode = findViewById(R.id.jh_get_verify_code);
        mConfirm = findViewById(R.id.jh_confirm);
        // The argument 0 is passed through as is; the returned user is kept for the life of this
        // view and is not refreshed before confirm uses it.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mPhoneDelete.setOnClickListener(this);
        mVerifyCodeDelete.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mPhone.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete icon is shown only while the field has text; INVISIBLE keeps its
                // layout space, so the field does not shift when it toggles.
                mPhoneDelete.setVisibility(mPhone.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mVerifyCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mVerifyCodeDelete.setVisibility(mVerifyCode.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_first_step, this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by resource id; clicks from any view not listed here fall through and do
        // nothing.
        int viewId = v.getId();
        if (viewId == R.id.jh_back) {
            mRedPacketContainer.backFrontView();
        } else if (viewId == R.id.jh_phone_delete) {
            phoneDelete();
        } else if (viewId == R.id.jh_verify_code_delete) {
            verifyCodeDelete();
        } else if (viewId == R.id.jh_get_verify_code) {
            getVerifyCode();
        } else if (viewId == R.id.jh_confirm) {
            confirm();
        }
    }

    private void phoneDelete() {
        mPhone.setText("");
    }

    private void verifyCodeDelete() {
        mVerifyCode.setText("");
    }

    private void schedule() {
        // The timer thread is a daemon, so it does not keep the process alive; the task cancels
        // the timer itself once the countdown reaches zero.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            private int time = 60;

            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The zero check runs before the decrement, so the final tick restores the
                        // clickable button, its label and its normal selector background instead
                        // of showing 0s.
                        if (time == 0) {
                            timer.cancel();
                            mGetVerifyCode.setClickable(true);
                            mGetVerifyCode.setText("获取验证码");
                            mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_selector_verification_code_button));
                        } else {
                            // The post-decrement shows the current value and then lowers it: the
                            // first tick at 0 ms shows 60s, the tick at 59 s shows 1s, and the
                            // tick at 60 s finds 0 and resets the button.
                            mGetVerifyCode.setText(String.format("重新获取(%ss)", time--));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void getVerifyCode() {
        String phoneNumber = mPhone.getText().toString();
        // An empty number gets its own prompt before the format check, so the user sees the right
        // message for each case.
        if (phoneNumber.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请先输入手机号");
        } else if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入正确的手机号");
        } else {
            showMyDialog();
            HttpHelper.sendCodeV1(mContext, phoneNumber, "bind_phone", new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    // The progress dialog is hidden before branching, so it closes whether sending
                    // succeeds or fails.
                    hideMyDialog();
                    if (responseResult.getStatusCode() == 1) {
                        ToastUtil.getInstance(mContext).showShortToast("验证码已发送，请注意查收");
                        // The button is disabled before the countdown starts, so no second code
                        // can be requested until schedule re-enables it at zero.
                        mGetVerifyCode.setClickable(false);
                        mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_verification_code_disable));
                        schedule();
                    } else {
                        // On any status other than 1, the server's message is shown as is, and the
                        // button stays enabled for another try.
                        ToastUtil.getInstance(mContext).showShortToast(responseResult.getMessage());
                    }
                }
            });
        }
    }

    protected void confirm() {
        final String phoneNumber = mPhone.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();
        // Checks run in this order: empty phone, then empty code, then phone format; so with a
        // malformed phone and no code, the missing-code prompt wins.
        if (phoneNumber.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入手机号");
        } else if (verifyCode.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入验证码");
        } else {
            if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
                ToastUtil.getInstance(mContext).showShortToast("手机号不正确");
            } else {
                // A fresh User carrying only the id, the new phone and the token is sent, so
                // mCurrentUser is not touched until the server confirms the bind.
                final User user = new User();
                user.setUserId(mCurrentUser.getUserId());
                user.setPhoneNumber(phoneNumber);
                user.setAccessToken(mCurrentUser.getAccessToken());
                showMyDialog();
                HttpHelper.bindPhone(mContext, verifyCode, user, new HttpCallBack<String>() {
                    @Override
                    public void onFinished(ResponseResult<String> responseResult) {
                        hideMyDialog();
                        if (responseResult.getStatusCode() == 1) {
                            ToastUtil.getInstance(mContext).showLongToast("绑定成功，可用此手机号直接登录~");
                            mCurrentUser.setPhoneNumber(phoneNumber);
                            // mask the middle four digits
                            mCurrentUser.setBindPhone(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7));
                            // Persisting here lets RedPackActivityView.getMoney, which reloads the
                            // user from UserDao, see a non-empty bound phone and skip this screen.
                            UserDao.getInstance(mContext).updatePhone(mCurrentUser);
                            // Pops this view while pushing the next, so going back from the bound
                            // view does not return to the code form.
                            mRedPacketContainer.goNextViewAndPopCurrentView(new AlreadyBindPhoneView(mContext, mRedPacketContainer));
                        } else {
                            ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                        }
                    }
                });
            }
        }
    }
}
