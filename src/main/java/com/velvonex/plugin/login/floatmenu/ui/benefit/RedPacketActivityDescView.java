/*
 * Shows an activity's description text with a back control. Tapping back asks the owning
 * RedPacketContainer to drop this view and restore the one beneath it.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

public class RedPacketActivityDescView extends BaseRelativeLayout{
	private TextView mTvActivityDesc;
	private RedPacketContainer mRedPacketContainer;
	private String mActivityDescription;
	private ImageView mBack;

	public RedPacketActivityDescView(Context context, RedPacketContainer redPacketContainer, String activityDescription){
		super(context);
		mRedPacketContainer = redPacketContainer;
		mActivityDescription = activityDescription;
	}

	@Override
	public void initVariable(){
		// These lookups need the layout that getContentView inflates into this view to be present
		// already.
		mBack = findViewById(R.id.jh_back);
		mTvActivityDesc = findViewById(R.id.tv_activity_desc);
	}

	@Override
	public void initListener(){
		mBack.setOnClickListener(this);
	}

	@Override
	public void initView(){
		mTvActivityDesc.setText(mActivityDescription);
	}

	@Override
	public void getContentView(){
		LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_activity_desc_view, this);
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		if(id == R.id.jh_back){
			// backFrontView pops two entries, so this view must be on top of the container's stack
			// with another view under it.
			mRedPacketContainer.backFrontView();
		}
	}
}
