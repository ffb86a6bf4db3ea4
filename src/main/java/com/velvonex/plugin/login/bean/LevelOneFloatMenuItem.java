/*
 * Plain data holder for a top-level float menu entry of one user, with its red-dot flag, icon
 * resource and the second-level entries under it.
 */
package com.velvonex.plugin.login.bean;

import java.util.ArrayList;

/**
 * 一级浮动菜单项（个人、福利、客服），带它的二级菜单项。
 */
public class LevelOneFloatMenuItem {
    /**
     * Key that FloatMenuDao uses when updating this entry's red dot.
     */
    private long id;
    private String userId;
    private String menuId;
    private String menuName;
    private boolean showRedDot;
    /**
     * Drawable resource id; FloatMenuManager swaps it for a plain icon once the red dot is
     * cleared.
     */
    private int iconResId;
    /**
     * Starts as an empty list; the getter returns this same list, so changes to it change the
     * item.
     */
    private ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public ArrayList<LevelTwoFloatMenuItem> getLevelTwoFloatMenuItems() {
        return levelTwoFloatMenuItems;
    }

    public void setLevelTwoFloatMenuItems(ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems) {
        this.levelTwoFloatMenuItems = levelTwoFloatMenuItems;
    }
}
