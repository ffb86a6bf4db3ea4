/*
 * Drives the account-and-password login screen: it prefills the fields from launch extras or from
 * the latest stored login, lets the user pick or delete saved accounts from a drop-down popup, and
 * on submit validates the input and hands a User to accountLogin. initVariable loads the views,
 * mCurrentUser and the saved-account list; initListener wires clicks and text watchers; initView
 * applies the quick-game and prefill state and needs the views and mCurrentUser already set.
 * Editing the account clears the password, and a prefilled password is cleared on the password
 * field's first focus change.
 */
package com.velvonex.plugin.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.plugin.login.widget.AccountPopupWindow;
import com.velvonex.sdk.mkt.R;

import java.util.List;

public class AccountLoginActivity extends BaseAccountActivity implements View.OnClickListener {

    private Context mContext;
    private EditText mAccount;
    private EditText mPassword;
    private ImageView mAccountDelete;
    private ImageView mAccountRecordIcon;
    private ImageView mPasswordDelete;
    private ImageView mPasswordVisibility;
    private ImageView mQuickGameImage;
    private TextView mForgetPassword;
    private Button mEnterGame;
    private TextView mQuickGame;
    private TextView mPhoneLogin;
    private TextView mAccountRegister;
    private View mLine;
    private AccountPopupWindow mAccountPopupWindow;
    /**
     * Whether the next tap on the eye icon reveals the password; it starts false, so the first tap
     * masks it.
     */
    private boolean mIsPasswordVisibility = false;
    private List<User> mAllUsers;
    private User mCurrentUser;
    /**
     * True while the password field still holds the prefilled stored password; cleared on that
     * field's first focus change.
     */
    private boolean mReEditFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalysisUtils.getInstance().saveAnalysisEvent(this, "ACCOUNT_LOGIN_INTERFACE_OPEN");
    }

    @Override
    public void initVariable() {
        mContext = this;
        mAccount = findViewById(R.id.jh_edit_account);
        mPassword = findViewById(R.id.jh_edit_password);
        mAccountDelete = findViewById(R.id.jh_account_delete);
        mAccountRecordIcon = findViewById(R.id.jh_account_record_icon);
        mPasswordDelete = findViewById(R.id.jh_password_delete);
        mPasswordVisibility = findViewById(R.id.jh_password_visibility);
        mQuickGameImage = findViewById(R.id.jh_quick_game_image);
        mForgetPassword = findViewById(R.id.jh_forget_password);
        mEnterGame = findViewById(R.id.jh_enter_game);
        mQuickGame = findViewById(R.id.jh_quick_game);
        mPhoneLogin = findViewById(R.id.jh_phone_login);
        mAccountRegister = findViewById(R.id.jh_account_register);
        mLine = findViewById(R.id.line_1);

        // A non-empty "action_params" bundle overrides the stored login: its phone becomes both
        // user name and phone number, with the given password.
        Bundle bundle = getIntent().getBundleExtra("action_params");
        if(bundle != null && !bundle.isEmpty()) {
            mCurrentUser = new User();
            mCurrentUser.setUserName(bundle.getString("phone"));
            mCurrentUser.setPhoneNumber(bundle.getString("phone"));
            mCurrentUser.setPassword(bundle.getString("password"));
        }else {
            // Null when no login is stored; setDefaultAccountUI then leaves the fields empty.
            mCurrentUser = UserDao.getInstance(this)
                    .getLatestLoginUser(0);
        }

        // The same list instance goes to the popup, is shortened in onAccountDelete and passed
        // back with updateUsers.
        mAllUsers = UserDao.getInstance(this).queryAllUser(0);
        mAccountPopupWindow = new AccountPopupWindow(this, mAllUsers,
                mOnSwitchAccountListener);
    }

    @Override
    public void initListener() {
        mAccountDelete.setOnClickListener(this);
        mPasswordDelete.setOnClickListener(this);
        mAccountRecordIcon.setOnClickListener(this);
        mPasswordVisibility.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mEnterGame.setOnClickListener(this);
        mQuickGame.setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);
        mAccountRegister.setOnClickListener(this);
        mAccount.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any account change, including setText from code, clears the password and
                // re-shows the eye icon, so a password never stays paired with a different
                // account.
                mAccountDelete.setVisibility(mAccount.getText().toString().equals("")
                        ? View.INVISIBLE : View.VISIBLE);
                passwordDelete();
                mPasswordVisibility.setVisibility(View.VISIBLE);
            }
        });
        mPassword.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordDelete.setVisibility(mPassword.getText().toString().equals("")
                        ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void initView() {
        hideQuickGameUI();
        setDefaultAccountUI();
    }

    @Override
    public int getContentView() {
        // Both layouts must contain every id looked up in initVariable.
        return MetaInfo.hasShowLogo(this)
                ? R.layout.jh_activity_account_login_with_logo
                : R.layout.jh_activity_account_login_no_logo;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.jh_account_delete) {
            accountDelete();
            passwordDelete();
        } else if (viewId == R.id.jh_account_record_icon) {
            showAccountPopupWindow();
        } else if (viewId == R.id.jh_password_delete) {
            passwordDelete();
        } else if (viewId == R.id.jh_forget_password) {
            forgetPassword();
        } else if (viewId == R.id.jh_password_visibility) {
            setPasswordVisibility();
        } else if (viewId == R.id.jh_enter_game) {
            enterGame();
        } else if (viewId == R.id.jh_quick_game) {
            quickGame();
        } else if (viewId == R.id.jh_phone_login) {
            jumpToPhoneLoginActivity();
        } else if (viewId == R.id.jh_account_register) {
            jumpToAccountRegisterActivity();
        }
    }

    private AccountPopupWindow.OnStatusChangeListener mOnSwitchAccountListener
            = new AccountPopupWindow.OnStatusChangeListener() {
        @Override
        public void onDismiss() {
            mAccountRecordIcon.setImageResource(R.drawable.jh_account_record_down_icon);
        }

        @Override
        public void onItemClick(User user) {
            Log.d("onItemClick, user is " + user);
            // Account goes first because its watcher clears the password; the eye icon the watcher
            // just showed is then hidden while the stored password is in the field.
            mAccount.setText(user.getUserName());
            mPassword.setText(user.getPassword());
            mPasswordVisibility.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAccountDelete(User user) {
            Log.d("onAccountDelete, user is " + user);
            // The account is removed from the database by user id and from the in-memory list,
            // then the popup is refreshed.
            UserDao.getInstance(mContext).deleteUser(user.getUserId());
            mAllUsers.remove(user);
            mAccountPopupWindow.updateUsers(mAllUsers);
            // With no saved accounts left, the popup closes and its toggle icon is hidden so it
            // cannot be reopened empty.
            if (mAllUsers.isEmpty()) {
                mAccountPopupWindow.dismiss();
                mAccountRecordIcon.setVisibility(View.INVISIBLE);
            }
            // Fields are cleared only when the deleted account is the one currently typed.
            if (mAccount.getText().toString().equals(user.getUserName())) {
                accountDelete();
                passwordDelete();
            }
        }
    };

    private void showAccountPopupWindow() {
        // The icon flips to up here and back to down in onDismiss.
        mAccountRecordIcon.setImageResource(R.drawable.jh_account_record_up_icon);
        mAccountPopupWindow.showAsDropDown(mLine);
    }

    private void hideQuickGameUI() {
        // Quick game is offered only when the database holds no latest login user; this re-queries
        // instead of using mCurrentUser, which may come from the launch bundle.
        if (UserDao.getInstance(this).getLatestLoginUser(0) != null) {
            mQuickGame.setVisibility(View.GONE);
            mQuickGameImage.setVisibility(View.GONE);
        }
    }

    private void setDefaultAccountUI() {
        if (mCurrentUser != null) {
            // Account is set before password so the account watcher's clearing does not wipe the
            // prefilled password.
            mAccount.setText(mCurrentUser.getUserName());
            mPassword.setText(mCurrentUser.getPassword());
            mAccountDelete.setVisibility(View.VISIBLE);
            mPasswordDelete.setVisibility(View.VISIBLE);
            mAccountRecordIcon.setVisibility(View.VISIBLE);
            // The eye icon stays gone while the stored password is shown, so that password cannot
            // be revealed; mReEditFlag marks this state.
            mPasswordVisibility.setVisibility(View.GONE);
            mReEditFlag = true;
            mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On the first focus change only, gained or lost, the stored password is wiped
                    // and the eye icon returns, so the user must type it to see it.
                    if (mReEditFlag) {
                        passwordDelete();
                        mPasswordVisibility.setVisibility(View.VISIBLE);
                        mReEditFlag = false;
                    }
                }
            });
        }
    }

    private void accountDelete() {
        mAccount.setText("");
    }

    private void passwordDelete() {
        mPassword.setText("");
    }

    private void forgetPassword() {
        startActivity(true, new Bundle(), ForgetPasswordStepOneActivity.class);
    }

    private void setPasswordVisibility() {
        // True shows plain text with the visible icon, false masks it with the invisible icon; the
        // flag then flips, so taps alternate starting with masking.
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
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();
        // Account is checked before password, so with both empty only the account prompt appears.
        if (account.equals("")) {
            showToast("请先输入帐号");
        } else if (password.equals("")) {
            showToast("请先输入密码");
        } else {
            User user = new User();
            user.setUserName(account);
            user.setPassword(password);
            // The phone number is set only when VerifyUtil accepts the account as one; the user
            // name is always the typed account and the type is always 1, e.g. player1 with
            // password x gives a user with no phone number.
            if (VerifyUtil.isPhoneNumberLegal(account)) {
                user.setPhoneNumber(account);
            }
            user.setUserType(1);
            accountLogin(user);
        }
    }
}
