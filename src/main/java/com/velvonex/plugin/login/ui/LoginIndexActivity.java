/*
 * Entry login screen with three image buttons: quick game starts the inherited quick registration
 * and login flow, and the other two open other screens. Like the register screen, it picks its
 * layout from the logo setting.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.sdk.mkt.R;

public class LoginIndexActivity extends BaseAccountActivity implements View.OnClickListener {

    private ImageView mQuickGame;
    private ImageView mAccountLogin;
    private ImageView mPhoneLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event each time this entry screen is created.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "jhsdk_first_open");

    }

    @Override
    public void initVariable() {
        mQuickGame = findViewById(R.id.jh_quick_game);
        mAccountLogin = findViewById(R.id.jh_account_login);
        mPhoneLogin = findViewById(R.id.jh_phone_login);
    }

    @Override
    public void initListener() {
        mQuickGame.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);
    }

    /**
     * Nothing needs setting up here beyond the bound views and their listeners.
     */
    @Override
    public void initView() {
    }

    @Override
    public int getContentView() {
        return MetaInfo.hasShowLogo(this) ? R.layout.jh_activity_login_index_with_logo
                : R.layout.jh_activity_login_index_no_logo;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.jh_quick_game) {
            quickGame();
        } else if (id == R.id.jh_account_login) {
            // The account button opens the registration screen, not the account login screen; the
            // registration screen links on to account login.
            jumpToAccountRegisterActivity();
        } else if (id == R.id.jh_phone_login) {
            jumpToPhoneLoginActivity();
        }
    }

}
