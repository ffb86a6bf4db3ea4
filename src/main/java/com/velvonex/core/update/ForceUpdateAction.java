/*
 * Starts the force-update check. It asks the server whether an update is required and, if so, uses
 * the download state to choose among the install prompt, the progress screen and the first update
 * prompt. The listener is called only when the server returns no update data. The context passed
 * in is kept statically so InstallTipActivity can later finish it.
 */
package com.velvonex.core.update;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.ForceUpdateInfo;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;

/**
 * 强制更新
 */
public class ForceUpdateAction {

    private static ForceUpdateAction action;
    /**
     * Holds the context from the last checkUpdate call; InstallTipActivity reads it through
     * getContext to close the game.
     */
    private static Context mContext;

    public static ForceUpdateAction getInstance() {
        if (action == null) {
            action = new ForceUpdateAction();
        }
        return action;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 检查更新
     *
     * @param ctx                 context
     * @param forceUpdateListener forceUpdateListener
     */
    public static void checkUpdate(final Context ctx, final ForceUpdateListener forceUpdateListener) {
        // Set before the request so the context is available once any update screen opens.
        mContext = ctx;
        // 强制更新
        HttpHelper.isForceUpdate(ctx, new HttpCallBack<ForceUpdateInfo>() {
            @Override
            public void onFinished(ResponseResult<ForceUpdateInfo> responseResult) {
                ForceUpdateInfo forceUpdateInfo = responseResult.getData();
                // No update data means no update is required, so control returns to the caller
                // through the listener.
                if (forceUpdateInfo == null) {
                    forceUpdateListener.updateFinish();
                } else {
                    // 启动一个页面
                    Intent intent = new Intent();
                    // checkStatus may also resume a paused download, so calling it here can
                    // restart the transfer.
                    int status = DownLoadManager.getInstance(ctx).checkStatus(ctx);
                    if (status == DownLoadManager.DOWNLOAD_SUCCESS) {
                        intent.setClass(ctx, InstallTipActivity.class);
                    } else if (status == DownLoadManager.DOWNLOAD_PROCESS) {
                        intent.putExtra(ForceUpdateProcessActivity.PACKAGE_SIZE, forceUpdateInfo
                                .getPackageSize());
                        intent.setClass(ctx, ForceUpdateProcessActivity.class);
                    } else {
                        intent.putExtra(ForceUpdateTipActivity.PACKAGE_URL, forceUpdateInfo.getPackageUrl());
                        intent.putExtra(ForceUpdateTipActivity.PACKAGE_SIZE, forceUpdateInfo.getPackageSize());
                        intent.setClass(ctx, ForceUpdateTipActivity.class);
                    }
                    ctx.startActivity(intent);
                }
            }
        });
    }

}
