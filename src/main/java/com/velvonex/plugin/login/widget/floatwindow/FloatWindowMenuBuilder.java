/*
 * Collects the look and behaviour options of a floating menu window, together with its level-one
 * menu items, and hands them to FloatWindow. Callers create it with an Activity, chain setters
 * that each store one value and return the same builder, add items keyed by a sort number, and
 * call build last. Every option starts from the default written on its field, so only the values
 * that differ need setting. No setter checks its argument, so ranges and units are left to
 * whatever reads the getters.
 */
package com.velvonex.plugin.login.widget.floatwindow;

import android.app.Activity;

import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;

import java.util.HashMap;
import java.util.Map;

public class FloatWindowMenuBuilder {
    /**
     * Activity对象
     */
    private Activity mActivity;
    /**
     * 菜单背景圆角半径大小
     */
    private int mBackgroundRadius = 100;
    /**
     * 菜单背景颜色
     */
    private int mBackgroundColor = 0;
    /**
     * logo区域宽度
     */
    private int mLogoWidth = 50;
    /**
     * logo图标资源文件id
     */
    private int mLogoRes;

    /**
     * logo图标左边距
     */
    private int marginLogoLeft = 0;

    /**
     * logo图标右边距
     */
    private int marginLogoRight = 0;

    /**
     * 二级菜单按钮图标大小
     */
    private int mItemIconSize = 22;
    /**
     * 二级菜单按钮文本大小
     */
    private int mItemTextSize = 10;
    /**
     * 二级菜单按钮左边距
     */
    private int mItemMarginLeft = 15;
    /**
     * 二级菜单按钮右边距
     */
    private int mItemMarginRight = 6;
    /**
     * 二级菜单按钮上边距
     */
    private int mItemMarginTop = 5;
    /**
     * 二级菜单按钮下边距
     */
    private int mItemMarginBottom = 0;
    /**
     * 二级菜单按钮文本上边距
     */
    private int mTextMarginTop = 1;
    /**
     * 默认展示的位置
     */
    private int mDefPositionShow = FloatWindow.POSITION_LEFT;
    /**
     * 默认展示Y轴偏移量
     */
    private int mDefOffsetY = 70;
    /**
     * view的透明度
     */
    private float mViewAlpha = 0.5f;
    /**
     * 是否开启logo转动动画
     */
    private boolean mRotateLogo = false;
    /**
     * 是否在logo中居中
     */
    private boolean mCenterInLogo = true;
    /**
     * 悬浮球靠边前的延迟
     */
    private int dockDelaySeconds = 6;
    /**
     * hide logo size
     */
    private int mHideLogoSize = 20;
    /**
     * 只渲染一次悬浮布局内容显示
     */
    private boolean onceShow = false;


    //存放一级菜单
    private Map<Integer, LevelOneFloatMenuItem> menuItemMap = new HashMap<>();

    /**
     * The Activity is the only option without a setter, so it stays fixed for this builder's
     * lifetime and getActivity returns exactly what was passed here, null included.
     */
    public FloatWindowMenuBuilder(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 添加一级菜单
     */
    public FloatWindowMenuBuilder addMenuItem(int sort, LevelOneFloatMenuItem levelOneFloatMenuItem) {
        // Items share one HashMap keyed by sort, so a second item with the same sort replaces the
        // first, and the map itself keeps no order; for example addMenuItem(2, a), addMenuItem(1,
        // b), addMenuItem(2, c) leaves two entries, 1 to b and 2 to c.
        menuItemMap.put(sort, levelOneFloatMenuItem);
        return this;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public int getBackgroundRadius() {
        return mBackgroundRadius;
    }

    public FloatWindowMenuBuilder setBackgroundRadius(int bgRadius) {
        this.mBackgroundRadius = bgRadius;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public FloatWindowMenuBuilder setBackgroundColor(int bgColor) {
        this.mBackgroundColor = bgColor;
        return this;
    }

    public int getLogoWidth() {
        return mLogoWidth;
    }

    public FloatWindowMenuBuilder setLogoWidth(int logoWidth) {
        this.mLogoWidth = logoWidth;
        return this;
    }

    /**
     * Returns 0 until setLogoRes is called, since this field has no default value.
     */
    public int getLogoRes() {
        return mLogoRes;
    }

    public FloatWindowMenuBuilder setLogoRes(int logoRes) {
        this.mLogoRes = logoRes;
        return this;
    }

    public int getMarginLogoLeft() {
        return marginLogoLeft;
    }

    public FloatWindowMenuBuilder setMarginLogoLeft(int marginLogoLeft) {
        this.marginLogoLeft = marginLogoLeft;
        return this;
    }

    public int getMarginLogoRight() {
        return marginLogoRight;
    }

    public FloatWindowMenuBuilder setMarginLogoRight(int marginLogoRight) {
        this.marginLogoRight = marginLogoRight;
        return this;
    }

    public int getItemIconSize() {
        return mItemIconSize;
    }

    public FloatWindowMenuBuilder setItemIconSize(int itemIconSize) {
        this.mItemIconSize = itemIconSize;
        return this;
    }

    public int getItemTextSize() {
        return mItemTextSize;
    }

    public FloatWindowMenuBuilder setItemTextSize(int itemTextSize) {
        this.mItemTextSize = itemTextSize;
        return this;
    }

    public int getItemMarginLeft() {
        return mItemMarginLeft;
    }

    public FloatWindowMenuBuilder setItemMarginLeft(int itemMarginLeft) {
        this.mItemMarginLeft = itemMarginLeft;
        return this;
    }

    public int getItemMarginRight() {
        return mItemMarginRight;
    }

    public FloatWindowMenuBuilder setItemMarginRight(int itemMarginRight) {
        this.mItemMarginRight = itemMarginRight;
        return this;
    }

    public int getItemMarginTop() {
        return mItemMarginTop;
    }

    public FloatWindowMenuBuilder setItemMarginTop(int itemMarginTop) {
        this.mItemMarginTop = itemMarginTop;
        return this;
    }

    public int getItemMarginBottom() {
        return mItemMarginBottom;
    }

    public FloatWindowMenuBuilder setItemMarginBottom(int itemMarginBottom) {
        this.mItemMarginBottom = itemMarginBottom;
        return this;
    }

    public int getTextMarginTop() {
        return mTextMarginTop;
    }

    public FloatWindowMenuBuilder setTextMarginTop(int textMarginTop) {
        this.mTextMarginTop = textMarginTop;
        return this;
    }

    public int getDefPositionShow() {
        return mDefPositionShow;
    }

    /**
     * The default is FloatWindow.POSITION_LEFT; any int passed here is stored unchanged, whether
     * or not FloatWindow defines it.
     */
    public FloatWindowMenuBuilder setDefPositionShow(int defPositionShow) {
        this.mDefPositionShow = defPositionShow;
        return this;
    }

    public int getDefOffsetY() {
        return mDefOffsetY;
    }

    public FloatWindowMenuBuilder setDefOffsetY(int defOffsetY) {
        this.mDefOffsetY = defOffsetY;
        return this;
    }

    public float getViewAlpha() {
        return mViewAlpha;
    }

    /**
     * Stored as given with no clamping, so a value outside 0 to 1 reaches FloatWindow unchanged;
     * the default is 0.5f.
     */
    public FloatWindowMenuBuilder setViewAlpha(float viewAlpha) {
        this.mViewAlpha = viewAlpha;
        return this;
    }

    public boolean isRotateLogo() {
        return mRotateLogo;
    }

    public FloatWindowMenuBuilder setRotateLogo(boolean rotateLogo) {
        this.mRotateLogo = rotateLogo;
        return this;
    }

    public boolean isCenterInLogo() {
        return mCenterInLogo;
    }

    public FloatWindowMenuBuilder setCenterInLogo(boolean centerInLogo) {
        this.mCenterInLogo = centerInLogo;
        return this;
    }

    public int getDockDelaySeconds() {
        return dockDelaySeconds;
    }

    /**
     * Kept as a whole number of seconds, default 6; no conversion to milliseconds happens here.
     */
    public FloatWindowMenuBuilder setDockDelaySeconds(int dockDelaySeconds) {
        this.dockDelaySeconds = dockDelaySeconds;
        return this;
    }

    public int getHideLogoSize() {
        return mHideLogoSize;
    }

    public FloatWindowMenuBuilder setHideLogoSize(int hideLogoSize) {
        this.mHideLogoSize = hideLogoSize;
        return this;
    }

    public boolean isOnceShow() {
        return onceShow;
    }

    public FloatWindowMenuBuilder setOnceShow(boolean onceShow) {
        this.onceShow = onceShow;
        return this;
    }

    /**
     * Returns the builder's own map rather than a copy, so entries the caller adds or removes
     * through it change what build passes on.
     */
    public Map<Integer, LevelOneFloatMenuItem> getMenuItemMap() {
        return menuItemMap;
    }

    /**
     * Replaces the map outright: earlier items are no longer held, and later addMenuItem calls put
     * into the map passed here, so it must be non-null and modifiable if any follow.
     */
    public FloatWindowMenuBuilder setMenuItemMap(Map<Integer, LevelOneFloatMenuItem> menuItemMap) {
        this.menuItemMap = menuItemMap;
        return this;
    }


    /**
     * Passes this builder object itself, not a snapshot of its values, to FloatWindow.getInstance
     * and returns the result, so every option and item should be set before this call.
     */
    public FloatWindow build() {
        return FloatWindow.getInstance(this);
    }
}
