/*
 * Gates start-up on runtime permissions before launching MainActivity. Whichever of the four
 * listed permissions are not yet granted get requested; once all are granted, now or after the
 * request, MainActivity starts and this activity finishes. While storage read or write is refused,
 * dialogs insist, either re-requesting storage or sending the user to the app's settings page,
 * with isCheckPermissions making onResume request again on return; cancelling ends the process.
 * Phone-state or audio refusals alone do not block launch.
 */
package com.melvezo.jh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsActivity extends Activity {
	String[] permissions = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.RECORD_AUDIO",
	};
	/**
	 * The storage pair that must be granted before the game may start; result handling reads
	 * indices 0 and 1 directly.
	 */
	String[] sdkpermissions = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
	};
    /**
     * Set when the user is sent to settings, so the next onResume re-runs the full request once.
     */
    private boolean isCheckPermissions = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("lylx", "RequestPermissionsActivity   oncreate");
		requestPermissions(permissions);
	}

	/**
	 * @param permissions 一个或多个权限,以String类型的数组传入
	 */
	@SuppressLint("NewApi")
	public void requestPermissions(@NonNull String[] permissions) {


	      /*
	         1.首先遍历请求的权限数组,拿到还没有被授权的权限,添加进mPermissions集合
	         2.如果存在未被授权的,将mPermissions列表转成数组,请求用户授权
	         3.如果不存在未被授权的,说明权限都已经被授权了,直接执行startActivity()方法
	      */
		List<String> mPermissions = new ArrayList<>();// 用于存放请求权限的集合，准备申请权限
		for (String permission : permissions) {
			int result = ContextCompat.checkSelfPermission(this, permission);// 单个权限的授权结果
			if (result != PackageManager.PERMISSION_GRANTED) {// 还没有被授权的权限
				mPermissions.add(permission);
			}
		}
		// Only the still-missing permissions are requested, all under request code 1, which the
		// result handler checks.
		if (mPermissions.isEmpty()){// 如果集合为空，说明需要的全都被授权了
			startActivity();
		} else {// 请求权限方法
			String[] temp = new String[mPermissions.size()];// 将需要申请权限的集合转成数组
			mPermissions.toArray(temp);
			requestPermissions(temp, 1);
		}
	}

	/*上面的请求是会有回调的，就是用户同意或拒绝了权限后，下面这个方法就会处理回调结果*/
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				// An empty result array, as when the request is interrupted, does nothing and this
				// screen stays open.
				if (grantResults.length > 0) {
					List<String> deniedPermissions = new ArrayList<>();// 被拒绝的权限集合
					for (int i = 0; i < grantResults.length; i++) {
						int grantResult = grantResults[i];
						String permission = permissions[i];
						if (grantResult != PackageManager.PERMISSION_GRANTED) {// 把没有用户授权的权限添加进被拒绝的集合
							deniedPermissions.add(permission);
						}
					}
					if (deniedPermissions.isEmpty()) {// 如果被拒绝的权限被空的，说明用户都同意了。
						startActivity();
					} else {
						int result_read = ContextCompat.checkSelfPermission(this, sdkpermissions[0]);
						int result_write = ContextCompat.checkSelfPermission(this, sdkpermissions[1]);
						// Only storage refusals block launch; with both of those granted the game
						// starts even if others were denied.
						if (result_read == PackageManager.PERMISSION_DENIED || result_write == PackageManager.PERMISSION_DENIED){
							for(String permission : sdkpermissions) {
								// After a refusal, a false rationale means the system will not
								// prompt for that permission again, so the user is sent to the
								// settings page instead of being asked.
								if(!this.shouldShowRequestPermissionRationale(permission)) {
									new AlertDialog.Builder(RequestPermissionsActivity.this)
											.setMessage("游戏运行需要储存权限，请允许授权.")
											.setCancelable(false)
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													toAppDetail();
													isCheckPermissions = true;

												}
											})
											.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													System.exit(0);
												}
											})
											.create()
											.show();
									return;
								}
							}
							new AlertDialog.Builder(RequestPermissionsActivity.this)
									.setMessage("游戏运行需要储存权限，请允许授权.")
									.setCancelable(false)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Re-requests just the storage pair; a grant there
											// reaches startActivity through this same result
											// handler.
											requestPermissions(sdkpermissions);
										}
									})
									.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											System.exit(0);
										}
									})
									.create()
									.show();
							return;

						} else {
							Log.d("lylx","读写权限已授权");
							startActivity();
						}
					}
				}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Back from the settings page, the whole list is checked again, launching the game if
        // storage was granted meanwhile.
        if(isCheckPermissions){
            requestPermissions(permissions);
            isCheckPermissions = false;
        }
	}

	/** 获得权限后的逻辑处理 **/
	public void startActivity(){
		// finish removes this screen so back navigation from the game does not return to it.
		Intent intent= new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens this app's details page in system settings, falling back to the general settings
	 * screen if that launch throws.
	 */
	public void toAppDetail() {
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
		} catch (Exception err) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
	}
}
