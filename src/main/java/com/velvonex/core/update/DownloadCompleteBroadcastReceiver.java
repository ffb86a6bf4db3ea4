/*
 * Listens for the system's download-complete broadcast and, if the tracked force-update download
 * has fully arrived, opens InstallTipActivity in a new task.
 */
package com.velvonex.core.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

/**
 * 监听下载完成的广播
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DownloadCompleteBroadcastReceiver, onReceive");
        Log.d("intent action: "+intent.getAction());
        if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Log.d("android.intent.action.DOWNLOAD_COMPLETE");
            Log.d("start InstallTipActivity to install apk");
            // The broadcast fires for every finished download, so the stored id is checked rather
            // than the id in the intent.
            long downloadId = SharedPreferencesHelper.getLong(context, "FORCE_UPDATE_DOWNLOAD_ID");
            // Only a progress of exactly 100 opens the install prompt; a missing row gives -100
            // and a partial one less than 100.
            if (DownLoadManager.getInstance(context).queryDownloadProcess(downloadId) == 100) {
                Intent installIntent = new Intent(context, InstallTipActivity.class);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            }
        }
    }
}
