/*
 * Shows the tip screen reached at a limit for a player without certification. It offers two
 * choices: certify, which opens CertificationActivity with the same LIMIT_TYPE, or log out, which
 * tells the listener held by CertificationAction.
 */
package com.velvonex.core.certification;

import android.content.Intent;
import android.view.View;

import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

/**
 * The limit reached without a real name: certify now, or log out.
 */
public class NoCertificationLimitTipActivity extends BaseActivity {

    private View mCertification;
    private View mLogout;
    private int mViewType;

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_no_certification_game_time_limit_tip");
    }

    @Override
    public void initVariable() {
        mCertification = findViewById(ResourceUtils.getId(this, "jh_confirm"));
        mLogout = findViewById(ResourceUtils.getId(this, "jh_logout"));
        // LIMIT_TYPE comes from the starting intent and defaults to
        // CertificationAction.LIMIT_GAME_TIME when absent; this screen only passes it on.
        mViewType = getIntent().getIntExtra("LIMIT_TYPE", CertificationAction.LIMIT_GAME_TIME);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        mCertification.setOnClickListener(this);
        mLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == mCertification) {
            Intent intent = new Intent(this, CertificationActivity.class);
            intent.putExtra("LIMIT_TYPE", mViewType);
            startActivity(intent);
        } else if (view == mLogout) {
            CertificationAction.getInstance().getCertificationListener().onLogout();
        }
        // Runs after either branch, so the tip screen closes on every click that reaches this
        // handler.
        finish();
    }
}
