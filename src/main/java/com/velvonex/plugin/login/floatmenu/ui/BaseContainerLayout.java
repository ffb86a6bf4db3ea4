/*
 * Keeps a stack of page views of which only the top one is attached, laid out to the right of the
 * navigation bar. goNextView pushes a page, backFrontView pops back down to the first page, and
 * resetView starts a fresh stack.
 */
package com.velvonex.plugin.login.floatmenu.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvonex.sdk.mkt.R;

import java.util.ArrayDeque;

/**
 * 浮动菜单打开的面板：左侧导航栏（jh_navigation_bar）之外的区域放页面，页面按栈前进、返回；close 把面板从窗口上拿走。
 */
public abstract class BaseContainerLayout extends BaseRelativeLayout {
    private final ArrayDeque<View> mPages = new ArrayDeque<>();

    public BaseContainerLayout(Context context) {
        super(context);
        setBackgroundResource(R.drawable.jh_float_background_left);
        // 面板盖住游戏画面，点击不再落到游戏上
        setClickable(true);
    }

    public RelativeLayout.LayoutParams getFillViewLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Needs a child with id jh_navigation_bar in this layout; the page takes the width to its
        // right.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.jh_navigation_bar);
        return params;
    }

    /**
     * 进入下一页，当前页留在栈里。
     */
    public void goNextView(View view) {
        if (!mPages.isEmpty()) {
            // Detaches the current page but keeps it on the stack, so backFrontView can reattach
            // the same view.
            removeView(mPages.peek());
        }
        mPages.push(view);
        addView(view, getFillViewLayoutParams());
    }

    /**
     * 回到上一页；栈里只剩一页时不动。
     */
    public void backFrontView() {
        // Example: with pages A and B stacked, back removes B and reattaches A; with only A left,
        // nothing happens.
        if (mPages.size() > 1) {
            removeView(mPages.pop());
            addView(mPages.peek(), getFillViewLayoutParams());
        }
    }

    /**
     * 清空页面栈，换成 view 作为第一页。
     */
    protected void resetView(View view) {
        while (!mPages.isEmpty()) {
            removeView(mPages.pop());
        }
        goNextView(view);
    }

    protected void close() {
        // Does nothing when the panel has no parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
