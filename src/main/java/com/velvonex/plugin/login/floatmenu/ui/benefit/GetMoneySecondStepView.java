/*
 * Shows the most recently logged-in user's bound phone in its masked form, as
 * GetMoneyFirstStepView.confirm stored it. A single back button returns to the previous view in
 * the red-packet container.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

public class GetMoneySecondStepView extends BaseRelativeLayout {
    private RedPacketContainer mRedPacketContainer;
    private ImageView mBack;
    private TextView mTvBindPhone;
    protected User mCurrentUser;

    public GetMoneySecondStepView(Context context, RedPacketContainer redPacketContainer) {
        super(context);
        mRedPacketContainer = redPacketContainer;
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mTvBindPhone = findViewById(R.id.tv_bind_phone);
        // Read once when the view is set up; initView depends on this having run first.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The text is the stored masked form, for example 123****8901, not the full number.
        mTvBindPhone.setText(mCurrentUser.getBindPhone());
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_second_step, this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.jh_back) {
            mRedPacketContainer.backFrontView();
        }
    }
}
