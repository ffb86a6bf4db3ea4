/*
 * Asks whether to install a finished update download; both buttons end the game, and confirm first
 * launches the system installer for the downloaded APK.
 */
package com.velvonex.core.update;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

/**
 * 更新框
 */
public class InstallTipActivity extends BaseActivity {

    /**
     * 取消按钮
     */
    private Button mCancel;

    /**
     * 确认按钮
     */
    private Button mConfirm;
    /**
     * 安装文案
     */
    private TextView mInstallTip;

    @Override
    public void initVariable() {
        mInstallTip = findViewById(ResourceUtils.getId(this, "jh_install_tip"));
        mCancel = findViewById(ResourceUtils.getId(this, "jh_cancel"));
        mConfirm = findViewById(ResourceUtils.getId(this, "jh_confirm"));
    }

    @Override
    public void initListener() {
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The app name fills the placeholder, giving text of the form "<name>下载已完成，是否安装".
        mInstallTip.setText(String.format("%s下载已完成，是否安装", DeviceInfo.getAppName(this)));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_install_tip");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Cancelling still exits, so the game cannot continue without the update.
        if (id == mCancel.getId()) {
            exitGame();
        } else if (id == mConfirm.getId()) {
            // The installer is launched before exitGame, so the installer activity is already
            // requested when the process ends.
            DownLoadManager.getInstance(this).installApk(this);
            exitGame();
        }
    }

    /**
     * 退出游戏
     */
    private void exitGame(){
        // No game activity is held when the process was restarted after the update check.
        Context game = ForceUpdateAction.getInstance().getContext();
        if (game instanceof Activity) {
            ((Activity) game).finish();
        }
        // Ends the whole process even when no activity was finished above.
        System.exit(0);
    }
}
