/*
 * Shows the first force-update prompt with the package size. When the confirm button is pressed it
 * asks for write access to storage; if granted it starts the download, opens the progress screen
 * and closes itself, and if denied it shows a dialog that cannot be cancelled and exits the
 * process.
 */
package com.velvonex.core.update;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

import java.util.List;

/**
 * 强更前的弹框
 */
public class ForceUpdateTipActivity extends BaseActivity {

    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    public static final String PACKAGE_URL = "PACKAGE_URL";

    /**
     * 确认按钮
     */
    private Button mConfirm;

    /**
     * 应用大小
     */
    private TextView mPackageSize;

    private String mPackageUrl;

    @Override
    public void initVariable() {
        mConfirm = findViewById(ResourceUtils.getId(this, "jh_confirm"));
        mPackageSize = findViewById(ResourceUtils.getId(this, "jh_package_size"));
        // The URL comes from the intent ForceUpdateAction builds; it is read only when the
        // download starts.
        mPackageUrl = getIntent().getExtras().getString(PACKAGE_URL);
    }

    @Override
    public void initListener() {
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mPackageSize.setText(getIntent().getExtras().getString(PACKAGE_SIZE));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_force_update_tip");
    }

    @Override
    public void onClick(View view) {
        // The APK goes to public external storage, so the download starts only after this
        // permission is granted.
        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                DownLoadManager.getInstance(mContext).startDownload(
                        mContext,
                        DeviceInfo.getAppName(mContext),
                        mPackageUrl
                );
                // 跳转到下载页面
                Intent intent = new Intent();
                // Passes the package size on so the progress screen can show it.
                intent.putExtra(ForceUpdateProcessActivity.PACKAGE_SIZE, getIntent().getExtras().getString(PACKAGE_SIZE));
                intent.setClass(mContext, ForceUpdateProcessActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // Without storage access the update cannot go on, so the user can only exit.
                new AlertDialog.Builder(mContext)
                        .setMessage("强更功能需要获取存储权限，请开启权限后重试")
                        .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }
}
