/*
 * Bridges a Unity game to Android services: device and network info, role bookkeeping, dialogs,
 * photo picking, clipboard, push-service control and speech-to-text. onCreate builds two
 * permission helpers and the speech recognizer. Init then reports network state, requests storage
 * and phone permissions, registers a connectivity receiver and starts PullService. When the
 * permission request resolves, a device summary goes to Unity, and Login runs if islogin is false.
 * Results return through U3DInterface.SendMessage or U3DInterface.Call, and partial speech results
 * collect in mIatResults until the last one is sent.
 */
package com.zalrelor.commutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;
import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.mu.CommonBaseActivity;
import com.lanbevex.mu.ISDK;
import com.lanbevex.mu.JsonParser;
import com.lanbevex.mu.MessageType;
import com.lanbevex.mu.PullService;
import com.lanbevex.mu.U3DInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this class Login, Login(platform), SwitchUser, LoginOut and Pay only log; ShowCenter also
 * sends ON_LOGOUT to Unity.
 */
public class BaseActivity extends AndroidPlugin implements ISDK  {
	// 是否是debug模式
	private static boolean isDebug = true;
	/**
	 * Set to this in onCreate; it is null before then, so the permission and speech paths need
	 * onCreate to have run.
	 */
	private Activity mActivity;
	private Context mContext;
	/**
	 * Static so that static helpers such as getManifestMeta can log too.
	 */
	static public void Print(String msg)
	{
		if(isDebug)
		{
		    Log.d("lylx", msg);
		}
	}

	/**
	 * Set only by the permission-failure callback: "0" when READ_PHONE_STATE was denied, otherwise
	 * the device id. The success callback puts the id straight into its message and does not store
	 * it.
	 */
	public  String IMEI;

	/**
	 * Called just before the process exits when the exit dialog is confirmed; null means nothing
	 * extra runs.
	 */
	public OnSureExitListener exitListener;

	// 关闭 Android P 上的隐藏 API 警告弹窗
	private void closeAndroidPDialog() {
		try {
			// The constructor is only looked up and made accessible; no instance is created.
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			// currentActivityThread is static, so it is invoked with a null receiver and returns
			// the process's ActivityThread.
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			// Setting the flag to true on that object makes the thread behave as though the
			// hidden-API warning had already been shown.
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		Print("CommanBaseActivity.onCreate");
		// The superclass runs first, so the Unity player exists before the helpers below are
		// built.
		super.onCreate(savedInstanceState);
		// Runs early in startup, before the helpers below are created.
		closeAndroidPDialog();
		mActivity = this;
		mContext = this;
		// 得到授权管理器并创建授权回调实例
		 pUtil = new permissionUtil(mActivity, new PermissionBack() {

			 // 权限都提供成功回调
			 @Override
			 public void success() {
				 Print("全部授权成功");
				 // Marks that the permission request has finished, whatever the outcome.
				 permissionend = true;
				 //处理数据
				 // 参数定义
				 String nameString=android.os.Build.MODEL;
				 String sysString=android.os.Build.VERSION.RELEASE;
				 WifiManager wifimanage=(WifiManager)getSystemService(Context.WIFI_SERVICE);//获取WifiManager
				 WifiInfo wifiinfo= wifimanage==null ? null:wifimanage.getConnectionInfo();// 返回当前连接信息
				 if(wifiinfo!=null){ wifiinfo.getMacAddress(); }
				 TelephonyManager tm = (TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE); //获取手机信息

				 // Fields joined by "~": model, OS release, wlan0 MAC, free memory in MB, then the
				 // device id twice. Example: "ModelX~9~0a:1b:2c:3d:4e:5f~1536~ID~ID".
				 String resultstr = nameString + "~" + sysString + "~" + getWifiMacAddress() + "~" + GetAvailMemory() +  "~" + tm.getDeviceId() + "~" + tm.getDeviceId();
				 U3DInterface.SendMessage(MessageType.ON_GET_PHONE_INFO, resultstr);
				// islogin starts as true, so Login is skipped unless islogin has been set to false
				// elsewhere.
				if (!islogin)
				{
                   Login();
				}
			 }

			 // 一个权限没有提供回调
			 @Override
			 public void fail(List<String> permisssions) {
				 Print("个别授权失败");
				 permissionend = true;
				 // 参数定义
				 String nameString=android.os.Build.MODEL;
				 String sysString=android.os.Build.VERSION.RELEASE;

				 boolean phoneDenied = false;
				 // Only a denied READ_PHONE_STATE changes the output; a denied storage permission
				 // still leads to reading the device id.
				 for (String per: permisssions)
				 {
					 if (per.equals(Manifest.permission.READ_PHONE_STATE))
					 {
						 phoneDenied = true;
					 }

				 }
				 if (phoneDenied)
				 {

					 // "0" takes the place of the id, so the message keeps the same six "~" fields
					 // as the success path.
					 IMEI = "0";
				 }
				 else
				 {
					 TelephonyManager tm = (TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE); //获取手机信息
					 IMEI = tm.getDeviceId();
				 }

				 WifiManager wifimanage=(WifiManager)getSystemService(Context.WIFI_SERVICE);//获取WifiManager
				 WifiInfo wifiinfo= wifimanage==null ? null:wifimanage.getConnectionInfo();// 返回当前连接信息
				 if(wifiinfo!=null){ wifiinfo.getMacAddress(); }
				 //处理数据
				 String resultstr = nameString + "~" + sysString + "~" + getWifiMacAddress() + "~" + GetAvailMemory() +  "~" + IMEI + "~" + IMEI;
				 U3DInterface.SendMessage(MessageType.ON_GET_PHONE_INFO, resultstr);
				 if (!islogin)
				 {
					 Login();
				 }
			 }
		 });

		// Handles the microphone permission only. Its success branch repeats the start sequence in
		// onBeginSpeaking.
		rUtil = new permissionUtil(mActivity, new PermissionBack() {

		 // 权限都提供成功回调
		 @Override
		 public void success() {
			 Print("语音权限获取成功");
			 Print("科大讯飞SDK----开始说话");
			 // Stops any session in progress before a new one starts.
			 mIat.stopListening();
			 FlowerCollector.onEvent(mContext, "iat_recognize");
			 // Clearing the old pieces and text keeps the previous session's words out of the new
			 // result.
			 mIatResults.clear();
			 textReslut = null;
			 // 设置参数
			 setParam();
			 // 开始识别，并设置监听器
			 ret = mIat.startListening(mRecognizerListener);
			 if (ret != ErrorCode.SUCCESS) {
			 	 Print("听写失败,错误码：" + ret);
			 }
		 }

		 // 一个权限没有提供回调
		 @Override
		 public void fail(List<String> permisssions) {
			 Toast.makeText(mContext, "请授权语音权限再试", Toast.LENGTH_SHORT).show();
		 }
        });


		// Default role creation time in whole seconds (for example 1700000000123 ms becomes
		// "1700000000"). CreateRole or UpdatePlayerInfo overwrite it.
		roleCTime = String.valueOf(System.currentTimeMillis()/1000);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int cur_Screen = this.getRequestedOrientation();
		//设置横屏
		if (cur_Screen != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}


		// 设置申请的应用appid
		SpeechUtility.createUtility(BaseActivity.this, "appid=YOUR_APP_ID");
		Print("使用新的appid == appid=YOUR_APP_ID");
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(BaseActivity.this, mInitListener);

		// setParam reads its speech settings from these preferences.
		mSharedPreferences = getSharedPreferences("com.zheasou.xmb",
				Activity.MODE_PRIVATE);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {

		// Saves the time before super.onDestroy and before the recognizer is released.
		SaveLastLoginTime();
		super.onDestroy();
		// 退出时释放连接
		mIat.cancel();
		// Released after cancel, so a session in progress is stopped first.
		mIat.destroy();
		// The receiver is registered only in Init(), so it is unregistered only if Init() ran.
		if (receiverRegistered)
			unregisterReceiver(unityBroadcastReceiver);
		Print("销毁监听-----------------");
	}

	@Override
	@SuppressLint("NewApi")
	public  void Init(){
		Print("CommanBaseActivity.Init");

		// Sends the initial network state to Unity before the receiver exists.
		GetNetState();
		// Only requests permissions; the device info is sent later from the pUtil callbacks.
		GetMobileInfo();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(unityBroadcastReceiver, intentFilter);
		// Lets onDestroy know that unregistering is needed.
		receiverRegistered = true;

		// 启动消息推送
		Intent pullServie = new Intent(this,PullService.class);
		// getClass gives the runtime subclass name, not BaseActivity.
		pullServie.putExtra("mainActivityName", getClass().getName());
		startService(pullServie);
	}


	@Override
	public void Login(){
		Print("CommanBaseActivity.Login");
	}
	public void Login(String platform){
		Print("CommanBaseActivity.LoginBylatform");
	}
	public  void ShowCenter()
	{
		Print("CommanBaseActivity.ShowCenter");
		// Sends ON_LOGOUT with a null payload.
		U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
		Print("CommanBaseActivity.ShowCenter11111111");
	}
	public  void SwitchUser()
	{
		Print("CommanBaseActivity.SwitchUser");

	}
	public void LoginOut()
	{
		Print("CommanBaseActivity.LoginOut");

	}

	/**
	 * Expects at least nine fields separated by single spaces, in the order assigned below.
	 * Example: "1001 Hero 12 3 S3 500 2 Guild 1700000000". Fewer fields throw
	 * ArrayIndexOutOfBoundsException. A space inside a name shifts every later field.
	 */
	public void CreateRole(String value) {
		Print("CommanBaseActivity.CreateRole--" + value);
		String[] split = value.split(" ");
		roleId = split[0];
		roleName = split[1];
		roleLevel = split[2];
		zoneId = split[3];
		zoneName = split[4];
		balance = split[5];
		vip = split[6];
		partyName = split[7];
		roleCTime = split[8];
	}

    /**
     * Same format and field order as CreateRole.
     */
    public void UpdatePlayerInfo(String value) {
        Print("CommanBaseActivity.UpdatePlayerInfo--" + value);
        String[] split = value.split(" ");
		roleId = split[0];
		roleName = split[1];
		roleLevel = split[2];
		zoneId = split[3];
		zoneName = split[4];
		balance = split[5];
		vip = split[6];
		partyName = split[7];
		roleCTime = split[8];
    }

    public void UpdateLevel(int level) {
        Print("CommanBaseActivity.UpdateLevel:" + level + "," + roleName);
        // Stored as a decimal string, like the other role fields.
        roleLevel = String.valueOf(level);
    }

	@SuppressLint("NewApi")
	public void OpenAlbum()
	{
		Print("CommanBaseActivity.--OpenAlbum" );
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(intent,1);
	}


	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code is only passed to the superclass.
		if(requestCode==1)
		{
			if(resultCode == Activity.RESULT_OK && data != null){
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// A null cursor ends handling quietly, and Unity gets no call.
				if (cursor == null)
					return;
				cursor.moveToFirst();

				// The DATA column holds the image's file-system path.
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex); // 图片在的路径
				cursor.close();
				Print("CommanBaseActivity.--call OpenAlbum == " + picturePath);
				// Sends the path to the Unity method OnOpenAlbum.
				U3DInterface.Call("OnOpenAlbum", picturePath);
			}
		}
	}

	/**
	 * True while an exit dialog is open or queued; used to block a second dialog.
	 */
	protected boolean isOpenExit = false;
	@Override
	public void Exit(){
		 Print("exit");
		// isOpenExit is set before the runnable is posted, so a second call made before it runs
		// opens no second dialog.
		if (!isOpenExit)
		{
		isOpenExit = true;
		Print("CommanBaseActivity.Exit");
		// The dialog is built and shown on the UI thread because Exit may be called from another
		// thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){

				new AlertDialog.Builder(BaseActivity.this).setTitle("退出").setMessage("确定要退出游戏吗?").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {


								if (exitListener != null)
								{
									// Runs before dismiss and System.exit, while the process is
									// still alive.
									exitListener.onSureExit();
								}


								dialog.dismiss();
								// Ends the process, so nothing after this line runs.
								System.exit(0);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isOpenExit = false;
					}
				}).create().show();
				// isOpenExit is cleared again only by the cancel button, because confirming ends
				// the process.
			}
		});
	}
	}
	@Override
	public void Pay(String payInfo) {
		// Only logs the payment string.
		Print("CommanBaseActivity.Pay: " + payInfo);
	}

	/**
	 * Holds the most recent PopupDialog value until its button is clicked, when it is set to null.
	 */
	String dialogData;
	@Override
	public void PopupDialog(final String value) {
	    dialogData = value;
		// Unity's current activity owns the dialog and supplies the UI thread.
		final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                // Expects "button content": the first word is the button, the rest the content.
                // This call's own value is read, so a later call does not replace it.
                String[] split = value.split(" ", 2);

                String btn = split[0];
                // Example: "Retry Network lost" gives button "Retry" and content "Network lost". A
                // value with no space gives empty content.
                String content = split.length > 1 ? split[1] : "";
                Print("CommanBaseActivity.PopupDialog: "+ btn + "-" + content);

                AlertDialog dialog = new AlertDialog.Builder(currentActivity).setTitle("提示").setCancelable(false).setMessage(content).setPositiveButton(btn,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Print("CommanBaseActivity.PopupDialog: " + "onClick");
                        dialog.dismiss();
                        // The button only tells Unity ON_CLICK_RETRY with an empty payload.
                        U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
                        dialogData = null;
                    }
                }).create();

                // A system alert window lets the dialog sit above other windows, where the app may
                // draw overlays.
                CommonBaseActivity.setAlertWindowType(dialog, currentActivity);
                dialog.show();
            }
        });
	}

	@SuppressLint("NewApi")
	private void GetMobileInfo(){
		getpermission();
	}

	/**
	 * Cached result of getWifiMacAddress; it keeps its last value if a lookup throws.
	 */
	public String MAC = "";

	@SuppressLint("NewApi")
	private String getWifiMacAddress(){
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						MAC = "";
					}

					StringBuilder address = new StringBuilder();
					for (byte b : macBytes) {
						address.append(String.format("%02x:", b));
					}

					if (address.length() > 0) {
						address.deleteCharAt(address.length() - 1);
					}
					MAC = address.toString();

				}
			}

		} catch (Exception e) {
			// On failure the cached MAC is returned.
			return MAC;
		}

		return MAC;
	}

	/**
	 * Type of the last reported active network; -1 means none.
	 */
	int lastType = -1 ;

	/**
	 * Becomes true once either pUtil callback has run.
	 */
	public boolean permissionend = false;

	public boolean islogin = true;

	private boolean receiverRegistered;
	/**
	 * Reports only real changes. Wi-Fi to mobile calls GetNetState. A reconnect of the same type
	 * does not. Losing the network reports once, via lastType -1. With background data turned off,
	 * the device counts as having no network.
	 */
	private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Print("CommanBaseActivity.onReceive" + intent.getAction());
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if(networkInfo != null && connectivityManager.getBackgroundDataSetting()){
				if(lastType != networkInfo.getType()){
					lastType = networkInfo.getType();
					GetNetState();
				}
			}
			else if(lastType != -1){
				lastType = -1;
				GetNetState();
			}
		}
	};


	@SuppressLint("NewApi")
	public String GetNetState(){
		String netType = "null";
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager the value stays "null".
		if (cm == null) {
		} else {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				switch (networkInfo.getType()) {
					case ConnectivityManager.TYPE_MOBILE:// 手机网络
						switch (networkInfo.getSubtype()) {
							// 2G网络
							case TelephonyManager.NETWORK_TYPE_GPRS:
								netType = "2g";
								break;
							case TelephonyManager.NETWORK_TYPE_CDMA:
								netType = "2g";
								break;
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
								netType = "2g";
								break;
							// 3G网络
							case TelephonyManager.NETWORK_TYPE_UMTS:
								netType = "3g";
								break;
							// 电信网络
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
								netType = "3g";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
								netType = "3g";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
								netType = "3g";
								break;
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								netType = "3g";
								break;
							case TelephonyManager.NETWORK_TYPE_LTE:
								netType = "4g";
								break;

							default:
								break;
						}
						break;
					case ConnectivityManager.TYPE_WIFI: // wifi网络
						netType = "wifi";
						break;
					default:
						break;
				}
			}
		}
		Print("CommanBaseActivity.GetNetState: " +  netType);
		U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, netType);
		return netType;
	}
	@Override
	public void ShieldPush(String value){
		Print("CommanBaseActivity.ShieldPush: " + value);
		if(PullService.GetInstance()!=null){
			PullService.GetInstance().IsPush(!value.equalsIgnoreCase("true"));
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		// Tells PullService the app is in the background; onResume clears the flag.
		PullService.isAppOnBackgound = true;
		SaveLastLoginTime();
	}

	@Override
	protected void onResume(){
		super.onResume();
		PullService.isAppOnBackgound = false;
	}
	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Print("屏幕切换" );

	}

	/**
	 * @function 保存最后登陆时间
	 */
	@SuppressLint("NewApi")
	private void SaveLastLoginTime(){
		if(PullService.GetInstance() != null){
			PullService.GetInstance().SaveLastLoginTime();
		}else{
			Intent pullServie = new Intent(this,PullService.class);
			pullServie.putExtra("lastLoginTime", System.currentTimeMillis());
			startService(pullServie);
		}
	}


	/**
	 * @function 获取可用内存，单位MB
	 */
	@SuppressLint("NewApi")
	private long GetAvailMemory()
	{
	     ActivityManager am = ( ActivityManager) getSystemService( Context.ACTIVITY_SERVICE);
	     ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	     am.getMemoryInfo(mi);
	     return mi.availMem/(1024*1024);
	}


	private long GetTotalMemory(){
		// The first line of this file looks like "MemTotal: 3809340 kB", so fields[1] is the
		// kilobyte count. 3809340 / 1024 gives 3720 MB. Any exception returns 0.
		String path = "/proc/meminfo";//系统内存信息文件
	     String firstLine;
	     long total =0;
	     try{
	         FileReader fileReader = new FileReader(path);
	         BufferedReader br = new BufferedReader(fileReader,8192);
	         firstLine = br.readLine();

	         String [] fields = firstLine.split("\\s+");
	        for (String num : fields) {
	            Log.i(firstLine, num + "\t");
	           }

	        //total Memory
	        total = Integer.valueOf(fields[1]).intValue() / 1024;//获得系统总内存，单位是KB，除以1024转换为MB
	        br.close();
	     }catch(Exception e) {
	      }

	    return total;
	}

	/**
	 * Returns the meta-data value as text, or null when the key is missing or the package is not
	 * found.
	 */
	public static String getManifestMeta(Context context, String key) {
		try {
			Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
			if (value == null) {
				Print("not found meta key = " + key);
				return null;
			}
			return value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			Print("NameNotFoundException : not found meta key = " + key);
			return null;
		}
	}

	/**
	 * Posted to the UI thread; the clip label is "data".
	 */
	protected void setClipboard(final String text) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("data", text));
			}
		});
	}

	private SpeechRecognizer mIat;// 语音听写对象

	/**
	 * A LinkedHashMap keeps insertion order, so joined pieces follow arrival order. A repeated sn
	 * replaces its earlier text.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 用HashMap存储听写结果

	private SharedPreferences mSharedPreferences;// 缓存

	private String mEngineType = SpeechConstant.TYPE_CLOUD;// 引擎类型
	
	/**
	 * Null before the first result. Holds the joined text, or "&" plus an error description after
	 * an error.
	 */
	private String textReslut;
	
	int ret = 0;// 函数调用返回值

	/**
	 * Without RECORD_AUDIO, only the request is made, and rUtil's success callback starts
	 * listening. Otherwise listening starts here at once.
	 */
	public void onBeginSpeaking() {
		String[] permissions = { Manifest.permission.RECORD_AUDIO };
		// 没有录音权限时先申请
		if (ContextCompat.checkSelfPermission(mActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
			rUtil.requestPerssion(permissions);
		} else {
			Print("科大讯飞SDK----开始说话");
			mIat.stopListening();
			FlowerCollector.onEvent(mContext, "iat_recognize");
			mIatResults.clear();
			textReslut = null;
			setParam();
			ret = mIat.startListening(mRecognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				Print("听写失败,错误码：" + ret);
			}
		}
    }

	public void onStopSpeaking() {
	 	Print("科大讯飞SDK----结束录音");
		// Ends recording; the final text still arrives through onResult with isLast true.
		mIat.stopListening();
    }
	
	
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Print("SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Print("初始化失败，错误码："+code);
			}		
		}
	};

	@SuppressLint("NewApi")
    public String getFromAssets(String fileName){
        String result = "";
        try {
            result = CommonBaseActivity.readAsset(this, fileName);
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * 语音转文字回调
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			Print("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			// The text sent to SpeechRecognition is the error description prefixed with "&".
			textReslut = "&"+error.getPlainDescription(true);
					U3DInterface.Call("SpeechRecognition", textReslut);
			Print(error.getPlainDescription(true));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Print(results.getResultString());
			// Runs before the isLast check, so the final call includes the last piece.
			printResult(results);
			
			
			if (isLast) {
				// 最后的结果
				U3DInterface.Call("SpeechRecognition", textReslut);
				 Print("科大讯飞---语音识别结束：" + textReslut);
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Print("当前正在说话，音量大小：" + volume);
		}

		@Override
		public void onEndOfSpeech() {
			Print("实时录音结束");
		}
	};

	@SuppressLint("NewApi")
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);

		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// 设置语言
		String accent = mSharedPreferences.getString("iat_language_preference",
				"mandarin");

		// 设置语言区域
				mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
				mIat.setParameter(SpeechConstant.ACCENT, accent);

		// 设置语音前端点
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));

		// 设置音频保存格式和路径
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The recording goes under the app's external data folder as msc/iat.wav.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/Android/data/"+getPackageName()+"/files/msc/iat.wav");
	}

	private void printResult(RecognizerResult results) {
		// Extracts this piece's text. The sn field orders and deduplicates pieces; if parsing
		// fails, sn stays null and the piece is stored under a null key.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// Example: sn "1" → "Hello", sn "2" → " world" gives "Hello world".
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		textReslut =  resultBuffer.toString();
	}

	public File createFile(String fileName) {
		// Uses the first external files directory. Only a File object is returned; nothing is
		// created on disk. Returns null when there is no directory.
		File [] dirs = ContextCompat.getExternalFilesDirs(this,null);
		if(null != dirs && dirs.length > 0){
			File dir = dirs[0];
			return new File(dir,fileName);
		}
		return null;
	}

	/**
	 * Role defaults until CreateRole or UpdatePlayerInfo replace them.
	 */
	public String roleId = "0";
	public String roleName= "";
	public String roleLevel= "1";
	public String zoneId = "1";
	public String zoneName= "测试服";
	public String balance = "0";
	public String vip = "0";
	public String partyName = "无";
	public String roleCTime;

	/**
	 * Storage and phone permission helper; its callbacks send device info and may call Login.
	 */
	permissionUtil pUtil;

	/* 语音权限 */
	permissionUtil rUtil;

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Print("onRequestPermissionsResult" + requestCode);

		// For any request code other than 23, storage and phone permissions are requested again
		// before the result is passed to pUtil.
		if (requestCode != 23)
		{
			getpermission();
		}


		// Only pUtil receives the result here.
		pUtil.onRequestPermissionsResult(requestCode,permissions,grantResults);


	}


	/**
	 * 申请存储和电话权限
	 */
	public void getpermission() {
		String[] permissions = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE
		};

		pUtil.requestPerssion(permissions);
	}

	/**
	 * Implemented by code that must act before the process exits on confirmed exit.
	 */
	public interface OnSureExitListener{

		void onSureExit();
	}






}
