/*
 * Checks and requests Android runtime permissions for one activity and reports the outcome through
 * a PermissionBack. requestPerssion asks only for permissions not yet granted and calls success at
 * once if none are missing. Otherwise the system result must be passed to
 * onRequestPermissionsResult, which handles request code 23. That method calls success when all
 * are granted, and fail with the denied names when no storage permission is among them. A denied
 * storage permission instead shows a dialog that either asks again or opens settings and ends the
 * process.
 */
package com.zalrelor.commutil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class permissionUtil{

    PermissionBack mback;
    String mpermssion;
    Context context;
    Activity mActivity;
    /**
     * Whether the result being handled denies a storage permission; each denied result sets it
     * anew.
     */
    boolean  storageDenied = false;


    /**
     * Keeps the activity used for checks, requests and dialogs, and the callback for outcomes;
     * neither is checked for null.
     */
    public permissionUtil(Activity mActivity,PermissionBack mback) {
        this.mActivity = mActivity;
        this.mback = mback;
    }

    /**
     * Requests those of the given permissions that are not granted yet.
     * @param tPermission permissions to check
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPerssion(String[]tPermission) {
        // Collects only the permissions that are not currently granted, so already granted ones
        // are never asked again.
        List<String> mPermissionList  = new ArrayList<>();
        for(String permission : tPermission){
            if(ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(permission);
            }
        }

        if (mPermissionList.isEmpty()) {//未授权的权限为空，表示都已授权
            mback.success();
        } else {
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将list转为数组
            // The result arrives later through onRequestPermissionsResult, so no callback fires
            // here in this branch.
            ActivityCompat.requestPermissions(mActivity, permissions, 23);
        }
    }

    /**
     * The annotation covers the framework call Activity.requestPermissions further down.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("lylx", "授权onRequestPermissionsResult requestCode =" + requestCode + "  grantResults.length = " + grantResults.length);
        // Results with any other request code are ignored and reach no callback.
        switch (requestCode) {
            case 23:
                // An empty result array reaches neither success nor fail.
                if (grantResults.length > 0) {
                    List<String> deniedPermissionList = new ArrayList<>();
                    // Results match permissions by index. For example, permissions {CAMERA,
                    // READ_EXTERNAL_STORAGE} with results {GRANTED, DENIED} give the denied list
                    // {READ_EXTERNAL_STORAGE}.
                    for (int i = 0; i < grantResults.length; i++) {
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            deniedPermissionList.add(permissions[i]);
                        }
                    }
                    if (deniedPermissionList.isEmpty()) {//未授权的权限为空，表示都已授权
                        Log.e("lylx","permission all" + ( mback == null) +"   " +( mActivity == null));
                        mback.success();
                    } else {
                        storageDenied = false;
                        for (String denied:deniedPermissionList){
                            Log.e("lylx", "没有获取到的权限" + denied);
                            // Either storage permission counts, so denying only
                            // WRITE_EXTERNAL_STORAGE also takes the dialog path.
                            if ((denied.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                                    (denied.equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                                storageDenied = true;
                            }
                        }
                        if (storageDenied) { //缺少存储权限
                            // Only READ_EXTERNAL_STORAGE is checked here, whichever storage
                            // permission was denied.
                            if(!mActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){ //false -> 用户拒绝且不再询问
                                // The dialog cannot be cancelled. Both buttons end the process,
                                // and OK first opens this app's settings page.
                                new AlertDialog.Builder(mActivity).setMessage("此应用程序允许您存储授权。如果不允许拒绝。游戏将不能继续.").setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                toAppDetail();
                                                dialog.dismiss();
                                                System.exit(0);
                                            }
                                        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                System.exit(0);
                                            }
                                        }).create().show();
                            } else { //true -> 用户第一次拒绝，再次询问
                                // OK asks again with the whole denied list, non-storage ones
                                // included. Code 23 routes that new result back into this method.
                                new AlertDialog.Builder(mActivity).setMessage("此應用程序允許您存储授權。如果不允許拒絕遊戲。遊戲將不能進行.").setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mActivity.requestPermissions(deniedPermissionList.toArray(new String[deniedPermissionList.size()]), 23);
                                            }
                                        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                System.exit(0);
                                            }
                                        }).create().show();
                            }
                            // Skips fail, so the callback hears nothing from this result. Any
                            // later outcome comes from a re-request handled by a fresh call.
                            return;
                        }
                        // Reached only when no storage permission was denied.
                        mback.fail(deniedPermissionList);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * If starting the details page throws, the general settings screen is opened instead.
     */
    public void toAppDetail() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI with this app's package name selects its details page.
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            mActivity.startActivity(intent);
        }
    }
}
