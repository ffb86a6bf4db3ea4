/*
 * Implemented by FloatMenuManager to show its window again.
 */
package com.velvonex.plugin.login.floatmenu;

/**
 * 浮动菜单打开的面板关闭时的回调。
 */
public interface OnItemMenuCloseListener {
    void onClosed();
}
