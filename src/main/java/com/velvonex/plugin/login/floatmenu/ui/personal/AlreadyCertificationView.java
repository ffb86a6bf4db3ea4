/*
 * This read-only page appears once real-name verification is done. Its only action goes back
 * through the personal-center container, so initVariable and initView have nothing to do.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 已完成实名认证的提示页。
 */
public class AlreadyCertificationView extends BaseRelativeLayout {
    private PersonalCenterContainer mPersonalCenterContainer;

    public AlreadyCertificationView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_already_certification_view, this);
    }

    @Override
    public void initVariable() {
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
        // Navigation is handed to the container's backFrontView.
        if (v.getId() == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        }
    }
}
