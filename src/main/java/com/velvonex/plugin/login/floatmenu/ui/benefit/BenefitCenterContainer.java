/*
 * Hosts the benefits section of the float menu as a panel with up to two tabs, red packet and
 * benefits, each shown only when the level-one item lists the matching child id. initView runs its
 * steps in order: the child list sets the presence flags, the flags set the tab states, and then
 * the default page is added, red packet first when present. Switching tabs swaps out the recorded
 * current page for the chosen one, and closing also notifies the listener given by the menu.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.LevelTwoFloatMenuItem;
import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.floatmenu.OnItemMenuCloseListener;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.plugin.login.utils.NotchScreenUtil;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;

public class BenefitCenterContainer extends BaseContainerLayout {
    /**
     * Child menu ids matched against the level-one item; they must equal the ids the menu parser
     * stores.
     */
    private static final String RED_PACKET = "red_packet";
    private static final String BENEFITS = "benefits";

    private ImageView mClose;
    private TextView mRedPacketItem;
    private TextView mBenefitItem;
    private RedPacketContainer mRedPacketView;
    private BenefitView mBenefitView;

    /**
     * Page currently shown, recorded by the addView override so a tab switch knows which page to
     * remove.
     */
    private View mCurrentView;

    private boolean hasRedPacket = false;
    private boolean hasBenefit = false;
    private LevelOneFloatMenuItem mBenefit;
    private FloatMenuManager mFloatMenuManager;
    private OnItemMenuCloseListener mOnItemMenuCloseListener;

    public BenefitCenterContainer(Context context, LevelOneFloatMenuItem levelOneFloatMenuItem,
                                  FloatMenuManager floatMenuManager, OnItemMenuCloseListener onItemMenuCloseListener) {
        super(context);
        mBenefit = levelOneFloatMenuItem;
        mFloatMenuManager = floatMenuManager;
        mOnItemMenuCloseListener = onItemMenuCloseListener;
    }

    public LevelOneFloatMenuItem getBenefit() {
        return mBenefit;
    }

    /**
     * With neither tab present, no page is added.
     */
    private void addDefaultView() {
        if (hasRedPacket) {
            addView(mRedPacketView);
        } else if (hasBenefit) {
            addView(mBenefitView);
        }
    }

    /**
     * Both pages are built whether or not their tab is present; the flags only decide what is
     * shown.
     */
    private void initViewList() {
        mRedPacketView = new RedPacketContainer(mContext, mFloatMenuManager, this);
        mBenefitView = new BenefitView(mContext, this);

        ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = mBenefit.getLevelTwoFloatMenuItems();
        for (LevelTwoFloatMenuItem levelTwoFloatMenuItem : levelTwoFloatMenuItems) {
            if (levelTwoFloatMenuItem.getMenuId().equals(RED_PACKET)) {
                hasRedPacket = true;
            }
            if (levelTwoFloatMenuItem.getMenuId().equals(BENEFITS)) {
                hasBenefit = true;
            }
        }
    }

    private void initNavigationBar() {
        if (hasRedPacket) {
            setRedPacketItemStatus(true);
        } else {
            mRedPacketItem.setVisibility(GONE);
        }

        // With both tabs, red packet starts selected and benefits unselected; with only benefits,
        // benefits is selected.
        if (hasBenefit && hasRedPacket) {
            setBenefitItemStatus(false);
        } else if (hasBenefit) {
            setBenefitItemStatus(true);
        } else {
            mBenefitItem.setVisibility(GONE);
        }
    }


    /**
     * A selected tab is made unclickable, so tapping the tab already shown cannot remove and
     * re-add the same page.
     */
    private void setRedPacketItemStatus(boolean selected) {
        if (selected) {
            mRedPacketItem.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_red_packet_selected),
                    null, null);
            mRedPacketItem.setTextColor(mContext.getResources().getColor(R.color.jh_red));
            mRedPacketItem.setClickable(false);
        } else {
            mRedPacketItem.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_red_packet),
                    null, null);
            mRedPacketItem.setTextColor(mContext.getResources().getColor(R.color.jh_white));
            mRedPacketItem.setClickable(true);
        }
    }

    private void setBenefitItemStatus(boolean selected) {
        if (selected) {
            mBenefitItem.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_welfare_selected),
                    null, null);
            mBenefitItem.setTextColor(mContext.getResources().getColor(R.color.jh_orange));
            mBenefitItem.setClickable(false);
        } else {
            mBenefitItem.setCompoundDrawablesWithIntrinsicBounds(null,
                    mContext.getResources().getDrawable(R.drawable.jh_float_welfare),
                    null, null);
            mBenefitItem.setTextColor(mContext.getResources().getColor(R.color.jh_white));
            mBenefitItem.setClickable(true);
        }
    }

    private void redPacketItemSelected() {
        setRedPacketItemStatus(true);
        setBenefitItemStatus(false);

        removeView(mCurrentView);
        addView(mRedPacketView);
    }

    private void benefitItemSelected() {
        setRedPacketItemStatus(false);
        setBenefitItemStatus(true);

        removeView(mCurrentView);
        addView(mBenefitView);
    }

    /**
     * Every single-argument addView in this class passes through here, so mCurrentView names the
     * page last added this way.
     */
    @Override
    public void addView(View child) {
        mCurrentView = child;
        super.addView(child);
    }

    @Override
    public void initVariable() {
        mClose = findViewById(R.id.jh_close);
        mRedPacketItem = findViewById(R.id.jh_red_packet_item);
        mBenefitItem = findViewById(R.id.jh_benefit_item);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mRedPacketItem.setOnClickListener(this);
        mBenefitItem.setOnClickListener(this);
    }

    @Override
    public void initView() {
        initViewList();
        initNavigationBar();

        addDefaultView();
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_benefit_center_container, this);
        //适配刘海屏
        if (CommonUtils.isScreenOrientationLandscape(mContext)
                && NotchScreenUtil.getNotchScreenHeight(mContext)>0){
            View jh_notch_view = findViewById(R.id.jh_notch_view);
            jh_notch_view.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(NotchScreenUtil.getNotchScreenHeight(mContext),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            jh_notch_view.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_close) {
            close();
        } else if (id == R.id.jh_red_packet_item) {
            redPacketItemSelected();
        } else if (id == R.id.jh_benefit_item) {
            benefitItemSelected();
        }
    }

    /**
     * Runs the base close first, then notifies the listener.
     */
    @Override
    protected void close() {
        super.close();
        mOnItemMenuCloseListener.onClosed();
    }
}
