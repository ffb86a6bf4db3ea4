/*
 * This tip screen has two actions. Back finishes this activity, and contact service opens
 * ContactServiceActivity through the base startActivity helper.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;

import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.sdk.mkt.R;

/**
 * 连续三次登录失败后的提示：联系客服，或返回继续登录。
 */
public class LoginFailTipActivity extends BaseActivity {

    private View mBack;
    private View mContactService;

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mContactService = findViewById(R.id.jh_contact_service);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mContactService.setOnClickListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_login_fail_tip;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_back) {
            // This finishes the activity instead of starting a new screen, so the activity
            // underneath resumes.
            finish();
        } else if (id == R.id.jh_contact_service) {
            startActivity(true, new Bundle(), ContactServiceActivity.class);
        }
    }
}
