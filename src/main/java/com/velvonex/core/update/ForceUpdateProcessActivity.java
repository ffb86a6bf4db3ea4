/*
 * Shows the progress of the force-update download. A background thread polls DownLoadManager every
 * 500 ms and posts each percentage to a Handler, which updates the progress bar on the main thread
 * and closes the screen at 100. A negative result stops polling and opens a dialog that cannot be
 * cancelled, whose only button exits the process.
 */
package com.velvonex.core.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.base.BaseActivity;

/**
 * 强更下载进度页面
 */
public class ForceUpdateProcessActivity extends BaseActivity {

    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    /**
     * Message codes sent from the polling thread to myHandler.
     */
    private static final int DOWNLOADING = 0x01;
    private static final int DOWNLOAD_INTERRUPT = 0x02;

    /**
     * 安装包大小
     */
    private TextView mPackageSize;

    /**
     * 下载进度条
     */
    private ProgressBar mDownloadProgress;

    /**
     * 保存的下载id
     */
    private long mDownloadId;

    @Override
    public void initVariable() {
        mDownloadProgress = findViewById(ResourceUtils.getId(this, "jh_download_process"));
        mPackageSize = findViewById(ResourceUtils.getId(this, "jh_package_size"));
        // Read here and then used by the polling thread that initView starts.
        mDownloadId = SharedPreferencesHelper.getLong(mContext, "FORCE_UPDATE_DOWNLOAD_ID");
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        mPackageSize.setText(String.format("更新包大小：%s", getIntent().getExtras().getString(PACKAGE_SIZE)));
        // Polling runs off the main thread because each poll queries the download provider.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    int process = DownLoadManager.getInstance(mContext).queryDownloadProcess(mDownloadId);
                    Message message = myHandler.obtainMessage();
                    // A negative value means the download record is gone, so polling stops and the
                    // exit dialog is shown.
                    if (process < 0) {
                        message.what = DOWNLOAD_INTERRUPT;
                        myHandler.sendMessage(message);
                        break;
                    } else {
                        message.obj = process;
                        message.what = DOWNLOADING;
                        myHandler.sendMessage(message);
                        // At 100 the handler finishes this screen, so polling ends with it.
                        if (process == 100) {
                            break;
                        }
                        try {
                            // Waits half a second between polls, which is how often the bar is
                            // updated.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            e.printStackTrace();
                        }
                    }
                    super.run();
                }
            }
        };
        myThread.start();
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_force_update_process");
    }

    /**
     * myHandler
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread the handler was created on, so views may be changed here.
            switch (msg.what) {
                case DOWNLOADING:
                    int process = (int) msg.obj;
                    mDownloadProgress.setProgress(process);
                    if (process == 100) {
                        finish();
                    }
                    break;
                case DOWNLOAD_INTERRUPT:
                    // Cannot be cancelled, so the only way out is the button that ends the
                    // process.
                    new AlertDialog.Builder(mContext)
                            .setMessage("您已强制关闭强更下载")
                            .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    System.exit(0);
                                }
                            })
                            // 对话框不可取消
                            .setCancelable(false)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };
}
