/*
 * A floating logo added over an activity's content, placed by layout margins, with a horizontal
 * menu built from the builder's items. A touch on the logo either drags it, once past touch slop,
 * or falls through as a click that toggles the menu. After a drag or a close it snaps to the
 * nearer side; once idle for the builder's delay, it fades and slides mostly off screen. All these
 * paths share mOnLeft, mMenuShown and mParams, and all timing runs on a main-looper Handler;
 * getInstance keeps one live window by destroying the previous one.
 */
package com.velvonex.plugin.login.widget.floatwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.base.utils.DensityUtil;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;

import java.util.Map;
import java.util.TreeMap;

/**
 * 游戏界面上的悬浮 logo：可拖动，松手后贴边，闲置 dockDelaySeconds 秒后变淡并缩进边缘只露 hideLogoSize；
 * 点击展开/收起一级菜单（按 sort 排序），点菜单项交给 OnMenuItemClickListener。同一时间只有一个。
 */
public class FloatWindow implements View.OnTouchListener, View.OnClickListener {
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;

    /**
     * The single live window: getInstance replaces it, and destroy clears it only while it still
     * points to that window.
     */
    private static FloatWindow sInstance;

    private final FloatWindowMenuBuilder mBuilder;
    private final Activity mActivity;
    private final LinearLayout mRoot;
    private final ImageView mLogo;
    private final LinearLayout mMenu;
    /**
     * Position is held in leftMargin and topMargin from the top-start corner of the content frame;
     * drag, stickToEdge and dock all rewrite it.
     */
    private final FrameLayout.LayoutParams mParams;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared runnable, so every removeCallbacks call cancels the one pending dock.
     */
    private final Runnable mDockRunnable = new Runnable() {
        @Override
        public void run() {
            dock();
        }
    };
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Decides both the docking side and where the menu is inserted next to the logo.
     */
    private boolean mOnLeft;
    private boolean mMenuShown;
    /**
     * Drag state captured at ACTION_DOWN: the raw touch point, the margins at that moment, and
     * whether slop has been passed.
     */
    private boolean mMoved;
    private float mDownX, mDownY;
    private int mStartX, mStartY;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(LevelOneFloatMenuItem levelOneFloatMenuItem);
    }

    static FloatWindow getInstance(FloatWindowMenuBuilder builder) {
        if (sInstance != null) {
            sInstance.destroy();
        }
        sInstance = new FloatWindow(builder);
        return sInstance;
    }

    private FloatWindow(FloatWindowMenuBuilder builder) {
        mBuilder = builder;
        mActivity = builder.getActivity();
        // Only POSITION_RIGHT is tested for, so any other default, including an unset one, starts
        // on the left.
        mOnLeft = builder.getDefPositionShow() != POSITION_RIGHT;

        mRoot = new LinearLayout(mActivity);
        mRoot.setOrientation(LinearLayout.HORIZONTAL);
        // With centering, menu items line up with the logo's middle; otherwise they line up with
        // its top.
        mRoot.setGravity(builder.isCenterInLogo() ? Gravity.CENTER_VERTICAL : Gravity.TOP);

        mLogo = new ImageView(mActivity);
        mLogo.setImageResource(builder.getLogoRes());
        mLogo.setContentDescription("菜单");
        // The logo is square, because both sides use getLogoWidth.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(dp(builder.getLogoWidth()), dp(builder.getLogoWidth()));
        logoParams.setMargins(dp(builder.getMarginLogoLeft()), 0, dp(builder.getMarginLogoRight()), 0);
        mLogo.setLayoutParams(logoParams);
        mLogo.setOnTouchListener(this);
        mLogo.setOnClickListener(this);

        mMenu = new LinearLayout(mActivity);
        mMenu.setOrientation(LinearLayout.HORIZONTAL);
        // Stays hidden until the first click, and its items are created only in openMenu.
        mMenu.setVisibility(View.GONE);

        mRoot.addView(mLogo);
        mRoot.addView(mMenu);

        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        mParams.topMargin = dp(builder.getDefOffsetY());
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public void setLogoRes(int logoRes) {
        mBuilder.setLogoRes(logoRes);
        mLogo.setImageResource(logoRes);
    }

    public void show() {
        if (mRoot.getParent() == null) {
            // Added only once; later show calls just make it visible again.
            mActivity.addContentView(mRoot, mParams);
        }
        mRoot.setVisibility(View.VISIBLE);
        // Posted because the parent's width is known only after layout, and stickToEdge needs it
        // to find the right edge.
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                stickToEdge();
            }
        });
    }

    public void hide() {
        // Cancels the pending dock so that a hidden window is not moved while hidden.
        closeMenu();
        mHandler.removeCallbacks(mDockRunnable);
        mRoot.setVisibility(View.GONE);
    }

    public void destroy() {
        hide();
        if (mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        // A window that getInstance has already replaced must not clear its successor.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Closing restarts the idle timer; opening cancels it inside openMenu.
        if (mMenuShown) {
            closeMenu();
            scheduleDock();
        } else {
            openMenu();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch wakes the logo and stops a pending dock.
                mHandler.removeCallbacks(mDockRunnable);
                wake();
                mMoved = false;
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.leftMargin;
                mStartY = mParams.topMargin;
                // Returning false lets the view's own touch handling see the press, so onClick can
                // still fire.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
                // A drag starts only after the finger passes touch slop; with a 24 px slop, a 10
                // px wobble stays a click.
                if (!mMoved && Math.hypot(dx, dy) > ViewConfiguration.get(mActivity).getScaledTouchSlop()) {
                    mMoved = true;
                    closeMenu();
                }
                if (mMoved) {
                    mParams.leftMargin = mStartX + (int) dx;
                    // Top is kept at 0 or more, while left may go off screen; stickToEdge corrects
                    // it on release.
                    mParams.topMargin = Math.max(0, mStartY + (int) dy);
                    mRoot.setLayoutParams(mParams);
                }
                // Once dragging, returning true keeps the view from treating the gesture as a
                // click.
                return mMoved;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoved) {
                    // The view's own handler never sees this UP, so its pressed state is cleared
                    // here.
                    v.setPressed(false);
                    View parent = (View) mRoot.getParent();
                    // The side is picked by the window's center. With parent width 1080 and root
                    // width 120 at leftMargin 500, the center is 560, which is not below 540, so
                    // the window goes right. With no parent it goes left.
                    mOnLeft = parent == null || mParams.leftMargin + mRoot.getWidth() / 2 < parent.getWidth() / 2;
                    stickToEdge();
                }
                return mMoved;
            default:
                return false;
        }
    }

    private void openMenu() {
        mHandler.removeCallbacks(mDockRunnable);
        wake();
        // Items are rebuilt on every open unless isOnceShow is set and they already exist.
        if (!mBuilder.isOnceShow() || mMenu.getChildCount() == 0) {
            mMenu.removeAllViews();
            // The TreeMap copy orders items by map key, whatever order the builder's own map has.
            for (final LevelOneFloatMenuItem item : new TreeMap<>(mBuilder.getMenuItemMap()).values()) {
                mMenu.addView(createItemView(item));
            }
        }
        // The rounded background exists only while the menu is open; closeMenu removes it.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(mBuilder.getBackgroundRadius()));
        background.setColor(mBuilder.getBackgroundColor());
        mRoot.setBackground(background);
        mRoot.removeView(mMenu);
        // The menu goes after the logo on the left edge and before it on the right, so it always
        // opens toward the screen.
        mRoot.addView(mMenu, mOnLeft ? 1 : 0);
        mMenu.setVisibility(View.VISIBLE);
        mMenuShown = true;
        if (mBuilder.isRotateLogo()) {
            mLogo.animate().rotationBy(360).setDuration(300).start();
        }
        // With the menu shown, this only re-aligns to the edge using the new total width, and no
        // dock is scheduled.
        stickToEdge();
    }

    private View createItemView(final LevelOneFloatMenuItem item) {
        LinearLayout itemView = new LinearLayout(mActivity);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(dp(mBuilder.getItemMarginLeft()), dp(mBuilder.getItemMarginTop()), dp(mBuilder.getItemMarginRight()), dp(mBuilder.getItemMarginBottom()));
        itemView.setLayoutParams(itemParams);

        ImageView icon = new ImageView(mActivity);
        icon.setImageResource(item.getIconResId());
        itemView.addView(icon, new LinearLayout.LayoutParams(dp(mBuilder.getItemIconSize()), dp(mBuilder.getItemIconSize())));

        TextView name = new TextView(mActivity);
        name.setText(item.getMenuName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.getItemTextSize());
        name.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dp(mBuilder.getTextMarginTop());
        itemView.addView(name, nameParams);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the callback runs.
                closeMenu();
                if (mOnMenuItemClickListener != null) {
                    mOnMenuItemClickListener.onMenuItemClick(item);
                }
            }
        });
        return itemView;
    }

    private void closeMenu() {
        mMenu.setVisibility(View.GONE);
        mRoot.setBackground(null);
        mMenuShown = false;
    }

    /**
     * 贴到当前一侧的边上；菜单收起时随后安排缩进。
     */
    private void stickToEdge() {
        View parent = (View) mRoot.getParent();
        if (parent == null) {
            return;
        }
        // Measured here rather than read from getWidth, because the menu may have just changed the
        // size.
        mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // On the right side the window sits flush with the parent's right edge, clamped to 0 if it
        // is wider than the parent.
        mParams.leftMargin = mOnLeft ? 0 : Math.max(0, parent.getWidth() - mRoot.getMeasuredWidth());
        mRoot.setLayoutParams(mParams);
        if (!mMenuShown) {
            scheduleDock();
        }
    }

    private void scheduleDock() {
        mHandler.removeCallbacks(mDockRunnable);
        // Converts seconds to milliseconds in long arithmetic, so a delay of 3 becomes 3000 ms.
        mHandler.postDelayed(mDockRunnable, mBuilder.getDockDelaySeconds() * 1000L);
    }

    private void dock() {
        View parent = (View) mRoot.getParent();
        // Never docks over an open menu or a detached window.
        if (mMenuShown || parent == null) {
            return;
        }
        int logoWidth = dp(mBuilder.getLogoWidth());
        // The visible strip is hideLogoSize, capped at the logo width.
        int shown = Math.min(logoWidth, dp(mBuilder.getHideLogoSize()));
        // On the left, a negative margin pushes the logo past the edge. If dp doubles values, a 48
        // dp logo (96 px) with a 20 dp strip (40 px) gives a margin of -56, leaving 40 px visible.
        // On the right, the window starts 40 px before the edge.
        mParams.leftMargin = mOnLeft ? shown - logoWidth : parent.getWidth() - shown;
        mRoot.setLayoutParams(mParams);
        mRoot.setAlpha(mBuilder.getViewAlpha());
    }

    private void wake() {
        // Only restores opacity; the position comes back through stickToEdge after a drag or an
        // open.
        mRoot.setAlpha(1f);
    }

    private int dp(int value) {
        // Builder sizes pass through DensityUtil.dip2px for this activity before use as pixel
        // sizes and margins.
        return DensityUtil.dip2px(mActivity, value);
    }
}
