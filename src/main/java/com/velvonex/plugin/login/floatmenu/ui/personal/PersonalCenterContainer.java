/*
 * The personal-center panel hosts a sequence of pages. On the first attach it places the account
 * page. Child pages then navigate with goNextView, backFrontView and backToPersonalView. The close
 * and logout buttons end the panel, and getPersonal exposes the first-level menu item.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.floatmenu.OnItemMenuCloseListener;
import com.velvonex.plugin.login.floatmenu.ui.BaseContainerLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 个人中心面板：帐号页（PersonalView）及其下一级页面，退出登录按钮。
 */
public class PersonalCenterContainer extends BaseContainerLayout {
    private LevelOneFloatMenuItem mPersonal;
    private FloatMenuManager mFloatMenuManager;
    private OnItemMenuCloseListener mOnItemMenuCloseListener;

    public PersonalCenterContainer(Context context, LevelOneFloatMenuItem levelOneFloatMenuItem,
                                   FloatMenuManager floatMenuManager, OnItemMenuCloseListener onItemMenuCloseListener) {
        super(context);
        mPersonal = levelOneFloatMenuItem;
        mFloatMenuManager = floatMenuManager;
        mOnItemMenuCloseListener = onItemMenuCloseListener;
    }

    public LevelOneFloatMenuItem getPersonal() {
        return mPersonal;
    }

    /**
     * 绑定、实名、改密成功后回到重新读过用户的帐号页。
     */
    public void backToPersonalView() {
        // A new instance is built on every call, so its hooks run again when it is attached.
        resetView(new PersonalView(mContext, this));
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_personal_center_container, this);
    }

    @Override
    public void initVariable() {
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_close).setOnClickListener(this);
        findViewById(R.id.jh_logout).setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The account page is placed only on the first attach, because initView runs once.
        goNextView(new PersonalView(mContext, this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_close) {
            close();
        } else if (id == R.id.jh_logout) {
            // The panel closes and the listener is notified before logout is requested from the
            // menu manager.
            close();
            mFloatMenuManager.logout();
        }
    }

    @Override
    protected void close() {
        // The base close runs first and then the listener, which is called without a null check.
        super.close();
        mOnItemMenuCloseListener.onClosed();
    }
}
