/*
 * Plain data holder for a second-level float menu entry of one user, linked to its parent entry by
 * id and carrying its own red-dot flag.
 */
package com.velvonex.plugin.login.bean;

/**
 * 二级浮动菜单项（帐号、红包、福利、客服、FAQ），parentMenuPid 为所属一级菜单项的 id。
 */
public class LevelTwoFloatMenuItem {
    /**
     * Numeric id kept apart from the string menuId; the two are separate values.
     */
    private long id;
    private long parentMenuPid;
    private String userId;
    private String menuId;
    private String menuName;
    /**
     * Kept per entry; the float menu logo in FloatMenuManager reads only first-level red dots.
     */
    private boolean showRedDot;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentMenuPid() {
        return parentMenuPid;
    }

    public void setParentMenuPid(long parentMenuPid) {
        this.parentMenuPid = parentMenuPid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }
}
