/*
 * Runs the phone-number login screen. It checks the phone number and SMS code the user types, asks
 * the server for a code, logs in with it, and hands the outcome to the inherited action handler
 * before closing. The base class's hooks fill the fields, attach the listeners and set the first
 * view state. initView relies on the views and on mCurrentUser that initVariable fills, so it must
 * run after it. After a code request succeeds, the request button is disabled and a one-second
 * Timer countdown starts; that Timer is kept in mTimer so onDestroy can stop it.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every click on this screen's buttons and links comes to the one onClick below, which routes it
 * by view id.
 */
public class PhoneLoginActivity extends BaseAccountActivity implements View.OnClickListener {

    private EditText mPhoneNumber;
    private EditText mVerifyCode;
    private ImageView mPhoneDelete;
    private ImageView mVerifyCodeDelete;
    private Button mGetVerifyCode;
    private CheckBox mProtocolCheckBox;
    private TextView mUserProtocol;
    private TextView mPrivacyProtocol;
    private Button mEnterGame;
    private TextView mAccountLogin;
    /**
     * Most recent stored user, looked up with argument 2; it stays null when there is none, and
     * then the phone field starts empty.
     */
    private User mCurrentUser;
    private TextView mQuickGame;
    private ImageView mQuickGameImage;
    /**
     * Only the latest countdown Timer is kept here, so onDestroy can cancel it and its UI updates
     * stop along with the screen.
     */
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event each time the screen is created, before any field is filled.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "PHONE_LOGIN_INTERFACE_OPEN");
    }

    @Override
    public void initVariable() {
        mPhoneNumber = findViewById(R.id.jh_edit_phone);
        mVerifyCode = findViewById(R.id.jh_edit_verify_code);
        mPhoneDelete = findViewById(R.id.jh_phone_delete);
        mVerifyCodeDelete = findViewById(R.id.jh_verify_code_delete);
        mGetVerifyCode = findViewById(R.id.jh_get_verify_code);
        mProtocolCheckBox = findViewById(R.id.jh_protocol_checkbox);
        mUserProtocol = findViewById(R.id.jh_user_protocol);
        mPrivacyProtocol = findViewById(R.id.jh_privacy_protocol);
        mEnterGame = findViewById(R.id.jh_enter_game);
        mAccountLogin = findViewById(R.id.jh_account_login);
        mQuickGame = findViewById(R.id.jh_quick_game);
        mQuickGameImage = findViewById(R.id.jh_quick_game_image);

        mCurrentUser = UserDao.getInstance(this).getLatestLoginUser(2);
    }

    @Override
    public void initListener() {
        mPhoneDelete.setOnClickListener(this);
        mVerifyCodeDelete.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);
        mPrivacyProtocol.setOnClickListener(this);
        mEnterGame.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mQuickGame.setOnClickListener(this);

        mPhoneNumber.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text; INVISIBLE rather than GONE
                // keeps its space reserved in the layout.
                mPhoneDelete.setVisibility(mPhoneNumber.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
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
        // If initListener has already run, filling the phone field here also fires its text
        // watcher and reveals the clear icon.
        hideQuickGameUI();
        setDefaultPhoneNumber();
    }

    @Override
    public int getContentView() {
        // The layout is chosen once per creation from the logo setting, so both layouts must
        // define every id that initVariable looks up.
        return MetaInfo.hasShowLogo(this) ? R.layout.jh_activity_phone_login_with_logo : R.layout.jh_activity_phone_login_no_logo;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the id is matched here; an unmatched id
        // does nothing more.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.jh_enter_game) { //进入游戏
            enterGame();
        } else if (id == R.id.jh_phone_delete) {//清空手机号
            phoneDelete();
        } else if (id == R.id.jh_verify_code_delete) {//清空验证码
            verifyCodeDelete();
        } else if (id == R.id.jh_get_verify_code) {//获取验证码
            getVerifyCode();
        } else if (id == R.id.jh_account_login) {//账号登录
            jumpToAccountLoginActivity();
        } else if (id == R.id.jh_user_protocol) {
            // The first argument tells the two agreement pages apart, and the %s placeholder in
            // the address is passed on unfilled.
            openProtocol(1, "https://agreement.example/index.html#/user_agreement?hasLogo=%s");
        } else if (id == R.id.jh_privacy_protocol) {
            openProtocol(2, "https://agreement.example/index.html#/secret_agree?hasLogo=%s");
        } else if (id == R.id.jh_quick_game) {//快速游戏
            quickGame();
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure with a toast: empty phone,
     * invalid phone, empty code, invalid code, then the unchecked agreement box. The login request
     * is sent only when all of them pass.
     */
    private void enterGame() {
        // The phone value is final because the callback captures it to build the User.
        final String phone = mPhoneNumber.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();
        if (phone.equals("")) {
            showToast("请先输入手机号");
        } else if (!VerifyUtil.isPhoneNumberLegal(phone)) {
            showToast("请输入正确的手机号");
        } else if (verifyCode.equals("")) {
            showToast("请先输入验证码");
        } else if (!VerifyUtil.isMsgCodeLegal(verifyCode)) {
            showToast("请输入正确的验证码");
        } else if (!mProtocolCheckBox.isChecked()) {
            showToast("请先同意用户协议哦");
        } else {
            // The progress dialog shown here is hidden at the start of the callback for every
            // status.
            showMyDialog();
            HttpHelper.phoneLogin(this, phone, verifyCode, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();
                    int statusCode = result.getStatusCode();
                    // Status 5 shows the server message, passes it to the handler with an empty
                    // User, and leaves the screen open.
                    if (statusCode == 5) {
                        showToast(result.getMessage());
                        action.handlerResult(statusCode, result.getMessage(), new User());
                    } else {
                        // Every other status ends in result code 4 with a User built from the
                        // phone and the response data, and then the screen closes. Status 2 first
                        // sends its own call, so the handler is called twice: (2, "", empty User),
                        // then (4, "", user).
                        if (statusCode == 2) {
                            action.handlerResult(statusCode, "", new User());
                        }
                        User user = new User();
                        user.setUserName(phone);
                        user.setPhoneNumber(phone);
                        // The password is left empty because this login goes through the SMS code.
                        user.setPassword("");
                        user.setAuthorizeCode(result.getData());
                        user.setUserType(2);
                        action.handlerResult(4, "", user);
                        finish();
                    }
                }
            });
        }
    }

    private void phoneDelete() {
        mPhoneNumber.setText("");
    }

    private void verifyCodeDelete() {
        mVerifyCode.setText("");
    }

    private void schedule() {
        // A daemon Timer thread does not keep the process alive when it ends.
        final Timer timer = new Timer(true);
        mTimer = timer;
        TimerTask task = new TimerTask() {
            // time is read and changed only inside the runOnUiThread block, so every change to it
            // happens on the main thread.
            private int time = 60;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: the first tick, at delay 0, shows 60s and leaves time at 59. The
                        // sixtieth tick shows 1s. The sixty-first tick finds 0, cancels the timer
                        // and restores the button, about 60 seconds after the start.
                        if (time == 0) {
                            timer.cancel();
                            mGetVerifyCode.setClickable(true);
                            mGetVerifyCode.setText("获取验证码");
                            mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_selector_verification_code_button));
                        } else {
                            // The post-decrement shows the current value and then lowers it for
                            // the next tick.
                            mGetVerifyCode.setText(String.format("重新获取(%ss)", time--));
                        }
                    }
                });
            }
        };
        // A delay of 0 updates the label at once, and a new tick follows every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Applies the same two phone checks as enterGame, then requests a code with the "phone_login"
     * scene string.
     */
    private void getVerifyCode() {
        String phoneNumber = mPhoneNumber.getText().toString();
        if (phoneNumber.equals("")) {
            showToast("请先输入手机号");
        } else if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            showToast("请输入正确的手机号");
        } else {
            showMyDialog();
            HttpHelper.sendCodeV1(PhoneLoginActivity.this, phoneNumber, "phone_login", new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();
                    // Only status 1 counts as success. Making the button unclickable blocks new
                    // requests until the countdown's last tick makes it clickable again.
                    if (result.getStatusCode() == 1) {
                        showToast("验证码已发送，请注意查收");
                        mGetVerifyCode.setClickable(false);
                        mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_verification_code_disable));
                        schedule();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    // 判断是否免注册，如果是隐藏快速游戏
    private void hideQuickGameUI() {
        // Any stored user found with argument 0 hides both quick-game views; otherwise they keep
        // the visibility set in the layout.
        if (UserDao.getInstance(this).getLatestLoginUser(0) != null) {
            mQuickGame.setVisibility(View.GONE);
            mQuickGameImage.setVisibility(View.GONE);
        }
    }

    // 用最近一次手机登录的用户填充手机号
    private void setDefaultPhoneNumber() {
        if (mCurrentUser != null) {
            mPhoneNumber.setText(mCurrentUser.getPhoneNumber());
        }
    }
}
