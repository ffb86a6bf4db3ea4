/*
 * Shows the phone number bound to the latest logged-in user inside the red-packet flow, and hands
 * its back button to the owning RedPacketContainer.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

public class AlreadyBindPhoneView extends BaseRelativeLayout {
    private ImageView mBack;
    private TextView mBindPhoneInfo;
    private Button mModifyPhone;

    private User mCurrentUser;

    private RedPacketContainer mRedPacketContainer;

    public AlreadyBindPhoneView(Context context, RedPacketContainer redPacketContainer) {
        super(context);
        mRedPacketContainer = redPacketContainer;
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mBindPhoneInfo = findViewById(R.id.jh_bind_phone_info);
        mModifyPhone = findViewById(R.id.jh_modify_phone);
        // The modify action is hidden and gets no listener, so this view only displays the number.
        mModifyPhone.setVisibility(View.GONE);

        // initView reads this user, so this step has to run before initView.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mBindPhoneInfo.setText(String.format("已绑定手机：%s", mCurrentUser.getBindPhone()));
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_already_bind_phone_view, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            // Back is delegated to the container rather than handled here.
            mRedPacketContainer.backFrontView();
        }
    }
}
