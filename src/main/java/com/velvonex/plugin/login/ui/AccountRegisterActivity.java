/*
 * Registration screen for a new account: the user types an account and password, can clear either
 * field, toggle masking, open the two agreement pages or switch to other login screens. Entering
 * the game checks the input locally, posts a registration through HttpHelper, and on status 2 logs
 * in at once with the same credentials through the inherited accountLogin. The quick-game entry is
 * hidden once a previously logged-in user is stored locally. initVariable binds the views that
 * initListener and initView then use, so it must run before them.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

public class AccountRegisterActivity extends BaseAccountActivity implements View.OnClickListener {

    private EditText mAccount;
    private EditText mPassword;
    private ImageView mAccountDelete;
    private ImageView mPasswordDelete;
    private ImageView mPasswordVisibility;
    private CheckBox mProtocolCheckBox;
    private TextView mUserProtocol;
    private TextView mPrivacyProtocol;
    private Button mEnterGame;
    private TextView mQuickGame;
    private ImageView mQuickGameImage;
    private TextView mPhoneLogin;
    private TextView mAccountLogin;

    /**
     * This is not the current masking state but the state the next toggle applies: starting false,
     * the first tap masks the password and sets the flag true, and the second tap shows it and
     * sets the flag back to false.
     */
    private boolean mIsPasswordVisibility = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the opening of this screen as an analytics event under a fixed event name.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "ACCOUNT_REGISTER_INTERFACE_OPEN");
    }

    @Override
    public void initVariable() {
        mAccount = findViewById(R.id.jh_edit_account);
        mPassword = findViewById(R.id.jh_edit_password);
        mAccountDelete = findViewById(R.id.jh_account_delete);
        mPasswordDelete = findViewById(R.id.jh_password_delete);
        mPasswordVisibility = findViewById(R.id.jh_password_visibility);
        mProtocolCheckBox = findViewById(R.id.jh_protocol_checkbox);
        mUserProtocol = findViewById(R.id.jh_user_protocol);
        mPrivacyProtocol = findViewById(R.id.jh_privacy_protocol);
        mEnterGame = findViewById(R.id.jh_enter_game);
        mQuickGame = findViewById(R.id.jh_quick_game);
        mQuickGameImage = findViewById(R.id.jh_quick_game_image);
        mPhoneLogin = findViewById(R.id.jh_phone_login);
        mAccountLogin = findViewById(R.id.jh_account_login);
    }

    @Override
    public void initListener() {

        mAccountDelete.setOnClickListener(this);
        mPasswordDelete.setOnClickListener(this);
        mPasswordVisibility.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);
        mPrivacyProtocol.setOnClickListener(this);

        mEnterGame.setOnClickListener(this);

        mQuickGame.setOnClickListener(this);

        mPhoneLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);

        mAccount.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the field has text; INVISIBLE keeps its space,
                // so the layout does not shift when typing starts or ends.
                mAccountDelete.setVisibility(mAccount.getText().toString().equals("") ? View.INVISIBLE
                        : View.VISIBLE);
            }
        });

        mPassword.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password clear icon follows the same rule as the account one.
                mPasswordDelete.setVisibility(mPassword.getText().toString().equals("") ? View.INVISIBLE
                        : View.VISIBLE);
            }
        });

    }

    @Override
    public void initView() {
        // This runs after the views are bound, since it changes the visibility of the quick-game
        // views.
        hideQuickGameUI();
    }

    @Override
    public int getContentView() {
        // The layout depends on MetaInfo.hasShowLogo, and both layouts must define every id bound
        // in initVariable, or findViewById returns null and the listener setup fails.
        return MetaInfo.hasShowLogo(this) ? R.layout.jh_activity_account_register_with_logo
                : R.layout.jh_activity_account_register_no_logo;
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, then the view id picks the action; ids not listed here do
        // nothing in this method.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.jh_account_delete) {
            accountDelete();
        } else if (id == R.id.jh_password_delete) {
            passwordDelete();
        } else if (id == R.id.jh_password_visibility) {
            setPasswordVisibility();
        } else if (id == R.id.jh_user_protocol) {
            // Flags 1 and 2 tell the user agreement and the privacy policy apart, and openProtocol
            // fills the %s with the logo setting.
            openProtocol(1, "https://sdk-server.example/index.html#/user_agreement?hasLogo=%s");
        } else if (id == R.id.jh_privacy_protocol) {
            openProtocol(2, "https://sdk-server.example/index.html#/secret_agree?hasLogo=%s");
        } else if (id == R.id.jh_enter_game) {
            enterGame();
        } else if (id == R.id.jh_quick_game) {
            quickGame();
        } else if (id == R.id.jh_phone_login) {
            jumpToPhoneLoginActivity();
        } else if (id == R.id.jh_account_login) {
            jumpToAccountLoginActivity();
        }
    }

    /**
     * If UserDao returns a stored user for argument 0, both quick-game views become GONE so they
     * take no space; with none stored they keep the layout's visibility.
     */
    private void hideQuickGameUI() {
        if (UserDao.getInstance(this).getLatestLoginUser(0) != null) {
            mQuickGame.setVisibility(View.GONE);
            mQuickGameImage.setVisibility(View.GONE);
        }
    }

    private void accountDelete() {
        mAccount.setText("");
    }

    private void passwordDelete() {
        mPassword.setText("");
    }

    private void setPasswordVisibility() {
        if (mIsPasswordVisibility) {
            mPasswordVisibility.setImageResource(R.drawable.jh_password_visible);
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPasswordVisibility.setImageResource(R.drawable.jh_password_invisible);
        }
        mIsPasswordVisibility = !mIsPasswordVisibility;
    }


    private void enterGame() {
        final String account = mAccount.getText().toString();
        final String password = mPassword.getText().toString();
        // Checks run in order and stop at the first failure with a toast: empty account, empty
        // password, account rule, password rule, then the unchecked agreement box. For example, an
        // empty account with a filled password reports only the account.
        if (account.equals("")) {
            showToast("请先输入帐号");
        } else if (password.equals("")) {
            showToast("请先输入密码");
        } else if (!VerifyUtil.isAccountLegal(account)) {
            showToast("帐号不符合要求");
        } else if (!VerifyUtil.isPasswordLegal(password)) {
            showToast("密码不符合要求");
        } else if (!mProtocolCheckBox.isChecked()) {
            showToast("请先同意用户协议哦");
        } else {
            User user = new User();
            user.setUserName(account);
            user.setPassword(password);
            // The progress dialog stays up until the callback, which hides it before anything
            // else.
            showMyDialog();
            HttpHelper.accountRegister(this, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();
                    int status = result.getStatusCode();
                    // This fresh User is reported to action with the status; on status 2 the same
                    // object is then filled with the typed credentials and user type 1 and handed
                    // to accountLogin.
                    User user = new User();
                    action.handlerResult(status, "", user);
                    if (status == 2) {
                        user.setUserName(account);
                        user.setPassword(password);
                        user.setUserType(1);
                        accountLogin(user);
                    } else {
                        // Any other status only shows the server's message, and the typed fields
                        // are left as they are.
                        showToast(result.getMessage());
                    }
                }
            });

        }
    }

}
