package com.velvonex.common.interfaces;

/**
 *
 * @deprecated use {@link com.velvonex.core.callback.ExitListener} instead.
 */
@Deprecated
public interface ExitCallBackLister {

    //玩家点击退出游戏的选项
    void onExitSuccess();

    //玩家点击取消退出游戏选项
    void onExitCancel();

    //未返回用户操作选项
    void onNotExitDialog();
}
