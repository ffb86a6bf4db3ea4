/*
 * This personal-center page shows the bound-phone text stored with the most recent login user. It
 * offers back and change-phone actions, both routed through the container's navigation.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 个人中心里已绑定的手机号，可去换绑。
 */
public class AlreadyBindPhoneView extends BaseRelativeLayout {
    private PersonalCenterContainer mPersonalCenterContainer;
    private TextView mBindPhoneInfo;

    public AlreadyBindPhoneView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_already_bind_phone_view, this);
    }

    @Override
    public void initVariable() {
        mBindPhoneInfo = findViewById(R.id.jh_bind_phone_info);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(this);
        findViewById(R.id.jh_modify_phone).setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The page reads the bindPhone text from getLatestLoginUser(0); BindPhoneView stores that
        // text masked. It is read only once, on the first attach.
        mBindPhoneInfo.setText(String.format("已绑定手机：%s",
                UserDao.getInstance(mContext).getLatestLoginUser(0).getBindPhone()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        } else if (id == R.id.jh_modify_phone) {
            // Passing true opens BindPhoneView in change mode, which also asks for a code sent to
            // the current phone.
            mPersonalCenterContainer.goNextView(new BindPhoneView(mContext, mPersonalCenterContainer, true));
        }
    }
}
