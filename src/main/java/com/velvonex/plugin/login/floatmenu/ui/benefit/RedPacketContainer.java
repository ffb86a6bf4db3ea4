/*
 * Hosts a stack of child views for the red-packet screens, starting with RedPackActivityView.
 * Every child passed to addView(View) is also pushed onto mFillViews, so the deque mirrors the
 * order in which views were shown. The navigation methods remove and re-add children through that
 * deque.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayDeque;

public class RedPacketContainer extends BaseContainerLayout{
	private FloatMenuManager mFloatMenuManager;
	private RedPackActivityView mRedPackActivityView;
	private BenefitCenterContainer mBenefitCenterContainer;
	// 保存框架页面
	private ArrayDeque<View> mFillViews;

	public FloatMenuManager getFloatMenuManager(){
		return mFloatMenuManager;
	}

	public RedPacketContainer(Context context, FloatMenuManager floatMenuManager, BenefitCenterContainer benefitCenterContainer){
		super(context);
		mBenefitCenterContainer = benefitCenterContainer;
		mFloatMenuManager = floatMenuManager;
		this.setLayoutParams(mBenefitCenterContainer.getFillViewLayoutParams());
	}

	@Override
	public void initVariable(){
		mFillViews = new ArrayDeque<>();
	}

	@Override
	public void initListener(){
	}

	@Override
	public void initView(){
		mRedPackActivityView = new RedPackActivityView(mContext, this);
		addView(mRedPackActivityView);
	}

	@Override
	public void getContentView(){
		LayoutInflater.from(getContext()).inflate(R.layout.jh_float_red_packet_container, this);
	}

	@Override
	public void addView(View child){
		mFillViews.push(child);
		super.addView(child);
	}

	/**
	 * Keeps the current view on the stack so that back can return to it. From [A], goNextView(B)
	 * leaves B shown and the stack as [B, A].
	 */
	public void goNextView(View view){
		removeView(mFillViews.peek());
		addView(view);
	}

	/**
	 * Replaces the current view on the stack: from [B, A], passing C leaves [C, A].
	 */
	public void goNextViewAndPopCurrentView(View view){
		removeView(mFillViews.pop());
		addView(view);
	}

	/**
	 * Needs at least two entries, or the second pop throws NoSuchElementException. From [B, A] it
	 * removes B and re-adds A, which addView pushes back, leaving [A].
	 */
	public void backFrontView(){
		View topView = mFillViews.pop();
		View nextView = mFillViews.pop();
		removeView(topView);
		addView(nextView);
	}
}
