/*
 * Fetches the announcement over HTTP; with no content the listener is told at once, otherwise an
 * untitled dialog is built from layout and view ids looked up by name. The dialog's dismiss
 * listener is the only place that reports after showing, so any way of closing reports exactly
 * once.
 */
package com.velvonex.core.announcement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvonex.base.bean.Announcement;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ResourceUtils;

/**
 * Shows the game's announcement before login; the listener is told once it is closed, or at once
 * when there is none.
 */
public class AnnouncementAction {

    public static void getAnnouncement(final Context context, final AnnouncementListener listener) {
        HttpHelper.getAnnouncement(context, new HttpCallBack<Announcement>() {
            @Override
            public void onFinished(ResponseResult<Announcement> responseResult) {
                // A null body and an empty content are handled alike: no dialog, and the listener
                // is told right away.
                Announcement announcement = responseResult.getData();
                if (announcement == null || TextUtils.isEmpty(announcement.getContent())) {
                    listener.onFinished(context);
                } else {
                    show(context, announcement, listener);
                }
            }
        });
    }

    private static void show(final Context context, Announcement announcement, final AnnouncementListener listener) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getLayoutId(context, "jh_activity_announcement"));
        ((TextView) dialog.findViewById(ResourceUtils.getId(context, "jh_announcement_title"))).setText(announcement.getTitle());
        ((TextView) dialog.findViewById(ResourceUtils.getId(context, "jh_announcement_content"))).setText(announcement.getContent());
        dialog.findViewById(ResourceUtils.getId(context, "jh_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; the report comes from the dismiss listener, so the button and
                // the back key both end in one call.
                dialog.dismiss();
            }
        });
        // Only outside touches are blocked; back still cancels, which also dismisses and reports.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onFinished(context);
            }
        });
        dialog.show();
    }
}
