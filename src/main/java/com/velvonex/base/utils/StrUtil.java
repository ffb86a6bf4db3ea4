/*
 * Copies plain text to the system clipboard, replacing whatever primary clip was there before.
 */
package com.velvonex.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StrUtil {

    /**
     * Puts the text on the clipboard.
     */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clipboard content is the passed string.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
