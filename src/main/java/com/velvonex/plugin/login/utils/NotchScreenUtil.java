/*
 * Returns how many pixels the display cutout takes from the current activity's window, or 0 when
 * there is no cutout or it can't be read.
 */
package com.velvonex.plugin.login.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 刘海屏适配：取当前界面窗口的刘海（DisplayCutout）占去的尺寸，没有刘海时为 0。
 */
public class NotchScreenUtil {

    private NotchScreenUtil() {
    }

    public static int getNotchScreenHeight(Context context) {
        // DisplayCutout exists from API 28, and only an Activity has a window to read insets from.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            return 0;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached, so a call made that early yields
        // 0.
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Takes the largest of the top, left and right insets and ignores the bottom: portrait
        // with top 80 gives 80, and landscape with left 80 also gives 80.
        return Math.max(cutout.getSafeInsetTop(), Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }
}
