/*
 * Drives the force-update download through the system DownloadManager and the downloads content
 * provider. startDownload enqueues the APK and saves the returned id under the preference key
 * FORCE_UPDATE_DOWNLOAD_ID. checkStatus, queryDownloadProcess and installApk later read that id
 * back and query the same download. The pause, resume and restart methods first check every
 * matching row's status, then write control and status columns straight into the provider, using a
 * where clause built from the ids. getInstance must run first, because it sets the shared
 * DownloadManager that every other method uses.
 */
package com.velvonex.core.update;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/**
 * 下载更新
 */
public class DownLoadManager {

    /**
     * Results of checkStatus, compared by ForceUpdateAction to choose the next screen.
     */
    static final int DOWNLOAD_SUCCESS = 1;
    static final int DOWNLOAD_PROCESS = 2;
    static final int DOWNLOAD_NEVER = 3;

    private static DownLoadManager instance = null;
    /**
     * Set only on the first getInstance call and shared by every method; contexts passed to later
     * calls are not used to fetch it again.
     */
    private static DownloadManager mDownloadManager = null;

    private DownLoadManager() {
    }

    /**
     * Lazily creates the single instance; the DownloadManager comes from whichever context arrives
     * first.
     */
    public static DownLoadManager getInstance(Context context) {
        if (instance == null) {
            mDownloadManager = (DownloadManager) context
                    // 实例化 下载管理器
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            instance = new DownLoadManager();
        }
        return instance;
    }

    /**
     * 检查文件是否存在
     * @param path
     * @return
     */
    private static boolean hasFile(String path) {
        return new File(path).exists();
    }

    /**
     * 检查下载状态
     * @param context
     * @return 1 下载完成
     *         2 下载中
     *         3 未下载
     */
    int checkStatus(Context context) {
        // Maps the system status to the three results: successful with the file present gives
        // DOWNLOAD_SUCCESS, failed or unknown gives DOWNLOAD_NEVER, and any other state gives
        // DOWNLOAD_PROCESS after a resume attempt.
        int result;
        // 获取到downloadId
        long downloadId = SharedPreferencesHelper.getLong(context, "FORCE_UPDATE_DOWNLOAD_ID");
        Log.e("checkStatusToDownload, the downloadId is " + downloadId);
        // 检查下载状态
        int status = queryDownloadStatus(downloadId);
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // 下载完成安装APK
            String fileUri = getFileUri(downloadId);
            boolean isExist = hasFile(fileUri.replace("file://", ""));
            if (!isExist) {
                // 已下载的apk文件不存在时，删除下载记录
                mDownloadManager.remove(downloadId);
                result = DOWNLOAD_NEVER;
            } else {
                result = DOWNLOAD_SUCCESS;
            }
        } else if( status == DownloadManager.STATUS_FAILED ){
            result = DOWNLOAD_NEVER;
        } else if (status == -1) {
            // 没下载过
            result = DOWNLOAD_NEVER;
        } else {
            // Covers pending, running and paused downloads; resumeDownload changes only paused
            // ones and returns early for the rest.
            resumeDownload(context, downloadId);
            result = DOWNLOAD_PROCESS;
        }
        return result;
    }

    /**
     * 开始下载
     * @param context
     * @param appName
     * @param packageUrl
     */
    void startDownload(Context context, String appName, String packageUrl) {
        Log.d("startDownload");
        // enqueue returns the id the system assigns to this download; every later query depends on
        // it.
        long downloadId = downloadApk(packageUrl, appName);
        Log.d("downloadId is " + downloadId);
        // Overwrites any earlier id, so only the newest download is tracked.
        SharedPreferencesHelper.save(context, "FORCE_UPDATE_DOWNLOAD_ID", downloadId);
    }

    /**
     * 下载apk
     * @param packageUrl
     * @param appName
     * @return
     */
    private long downloadApk(String packageUrl, String appName) {
        Log.e("downloadApk");
        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(packageUrl));
        // appName is both the title shown in the notification and the file name in the public
        // Downloads folder.
        request.setTitle(appName);
        // 允许在WiFi和移动网络上下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 在漫游状态下不允许下载
        request.setAllowedOverRoaming(false);
        // 在系统下载界面中显示下载任务
        request.setVisibleInDownloadsUi(true);
        // 通知栏提示内容
        request.setDescription("正在为您更新游戏，请稍候...");
        // 下载文件保存的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName);
        return mDownloadManager.enqueue(request);
    }

    /**
     * 查询下载状态
     * @param downloadId
     * @return -1下载id不存在
     */
    private int queryDownloadStatus(long... downloadId) {
        // Varargs lets a single id be passed; the query returns at most one row per id.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        // 状态值
        int status = -1;
        if (c != null && c.moveToFirst()) {
            status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                //对应查询到的状态
                case DownloadManager.STATUS_PAUSED:
                    // 当下载被暂停时触发,例如没有网络连接,等待重试时.
                    Log.d("强更下载状态：STATUS_PAUSED");
                    break;
                case DownloadManager.STATUS_PENDING:
                    // 刚开始下载时触发,原文：STATUS_PENDING when the download is waiting to start.
                    Log.d("强更下载状态：STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    // 下载时触发,原文：STATUS_RUNNING when the download is currently running.
                    Log.d("强更下载状态：STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 下载完成时触发,原文：STATUS_SUCCESSFUL when the download has successfully completed.
                    Log.d("强更下载状态：下载完成");
                    break;
                case DownloadManager.STATUS_FAILED:
                    // 下载报错时触发,原文：STATUS_FAILED when the download has failed.
                    Log.d("强更下载状态：STATUS_FAILED");
                    // Deleting the failed record means the next check finds no row and gets -1, so
                    // a fresh download can be offered.
                    mDownloadManager.remove(downloadId);
                    break;
                default:
                    break;
            }
        } else {
            Log.d("查询不到id");
        }
        // Closed on every path, including when no row matched.
        if (c != null) {
            c.close();
        }
        return status;
    }

    /**
     * 查询下载进度
     * @param downloadId
     * @return 进度
     */
    @SuppressWarnings("Duplicates")
    int queryDownloadProcess(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        int result;
        if (c != null && c.moveToFirst()) {
            // Byte counts are read as int, so sizes are limited to the int range.
            int totalSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int loadedSize = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            c.close();
            // 计算进度
            Formatter formatter = new Formatter(Locale.US);
            // Example: 2560000 of 10240000 bytes gives 0.25, formatted as "0.25", parsed back and
            // multiplied to 25; Locale.US keeps the decimal point a dot so parseFloat accepts it.
            formatter.format("%.2f", 1f * loadedSize / totalSize);
            result = (int) (Float.parseFloat(formatter.toString()) * 100);
            formatter.close();
            c.close();
        } else {
            // Returned when the id has no row, for example after the record was removed;
            // ForceUpdateProcessActivity treats any negative value as an interrupted download.
            result = -100;
        }
        return result;
    }

    /**
     * 恢复已暂停的下载
     */
    @SuppressWarnings("Duplicates")
    private void resumeDownload(Context context, long... ids) {
        // Asks the downloads provider to restart paused downloads by setting their status to
        // pending and control to run.
        Log.e("resumeDownload");
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(ids);
        Cursor cursor = mDownloadManager.query(query);
        try {
            // Every matched row must be paused; the first row that is not ends the method without
            // any update.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status != DownloadManager.STATUS_PAUSED) {
                    Log.e("Cann only resume a paused download: " + cursor.getLong(cursor.getColumnIndex(
                            DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        // These columns are not in DownloadManager's public API, so they are written through the
        // content resolver with the Downloads constants.
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        context.getContentResolver()
                .update(
                        Downloads.CONTENT_URI,
                        values,
                        getWhereClauseForIds(ids),
                        getWhereArgsForIds(ids)
                );
    }

    /**
     * 重新下载
     * @param context
     * @param ids
     */
    @SuppressWarnings("Duplicates")
    public void restartDownload(Context context, long... ids) {
        // Resets finished or failed downloads so the provider fetches them again from the start.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(ids);
        Cursor cursor = mDownloadManager.query(query);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only successful or failed rows may restart; any row in another state cancels the
                // whole update.
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    Log.e("Cannot restart incomplete download: " + cursor.getLong(cursor.getColumnIndex(
                            DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        // Clears the downloaded bytes, marks the total as unknown and drops the stored file path
        // before setting the download back to pending.
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
        values.putNull(Downloads.DATA);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        context.getContentResolver()
                .update(
                        Downloads.CONTENT_URI,
                        values,
                        getWhereClauseForIds(ids),
                        getWhereArgsForIds(ids)
                );
    }

    /**
     *   暂停下载
     * @param context
     * @param ids
     */
    @SuppressWarnings("Duplicates")
    public void pauseDownload(Context context, long... ids) {
        // Pauses downloads that are running or pending by setting their control column through the
        // provider.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(ids);
        Cursor cursor = mDownloadManager.query(query);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // One row in another state cancels the pause for all the given ids.
                if (status != DownloadManager.STATUS_RUNNING && status != DownloadManager.STATUS_PENDING) {
                    Log.e("Can only pause a running download: " + cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
                    return;
                }
            }
        } finally {
            cursor.close();
        }
        // 构建新的行为
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_PAUSED);
        values.put(Downloads.COLUMN_NO_INTEGRITY, 1);
        context.getContentResolver().update(
                Downloads.CONTENT_URI,
                values,
                getWhereClauseForIds(ids),
                getWhereArgsForIds(ids)
        );
    }

    /**
     * Builds one placeholder per id, joined by OR; for ids {5, 9} it gives "(_id = ? OR _id = ?
     * )", with the values supplied by getWhereArgsForIds in the same order.
     */
    private String getWhereClauseForIds(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append(DownloadManager.COLUMN_ID);
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * Turns each id into a string argument, matching the placeholders one to one.
     */
    private String[] getWhereArgsForIds(long[] ids) {
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * 安装apk
     * @param context
     */
    @SuppressWarnings("Duplicates")
    void installApk(Context context) {
        // Installs whatever file belongs to the stored download id; an empty URI means no row was
        // found and nothing is launched.
        String fileUri = getFileUri(SharedPreferencesHelper.getLong(context, "FORCE_UPDATE_DOWNLOAD_ID"));
        if (fileUri != null && !fileUri.equals("")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File file = new File(fileUri.replace("file://", ""));
            // From Android N on, the installer must get a content URI from FileProvider plus a
            // read grant instead of a file URI; the authority must match a FileProvider declared
            // for the app.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(
                        context,
                        DeviceInfo.getApkPackageName(context) + ".velvonex.fileprovider",
                        file
                );
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // Needed because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 获取下载路径
     * @param downloadId
     * @return
     */
    private String getFileUri(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        // Stays empty when the id has no row, which installApk checks before launching.
        String fileUri = "";
        Cursor c = mDownloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            fileUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
        }
        if (c != null) {
            c.close();
        }
        Log.e("getFileUri, the fileUri is " + fileUri);
        return fileUri;
    }

    /**
     * 下载内容提供者使用的列名与常量
     */
    private static class Downloads {
        /**
         * Column names, values and the URI used when writing to the downloads provider directly.
         */
        static final String DATA = "_data";
        static final int STATUS_PENDING = 190;
        static final String COLUMN_CONTROL = "control";
        static final String COLUMN_CURRENT_BYTES = "current_bytes";
        static final String COLUMN_NO_INTEGRITY = "no_integrity";

        /**
         * Control value for a running download.
         */
        static final int CONTROL_RUN = 0;
        static final String COLUMN_STATUS = "status";
        static final String COLUMN_TOTAL_BYTES = "total_bytes";
        static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
        /**
         * Control value for a paused download.
         */
        static final int CONTROL_PAUSED = 1;
    }

}
