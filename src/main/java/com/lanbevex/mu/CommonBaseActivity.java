/*
 * Serves as the Unity player activity that the game's native calls land on. It reports device
 * identity, memory and network type to Unity through U3DInterface. It keeps the current role's
 * fields from JSON the game sends, and runs dialogs, album picking, the clipboard and speech
 * dictation on the UI thread. onCreate builds the device fields and the speech recognizer, and
 * while no device digest is stored it tries to decode sign and post device data on a background
 * thread. Network changes reach Unity only after Init registers the connectivity receiver and
 * starts PullService, and the lifecycle callbacks pass background state and the last login time to
 * that service.
 */
package com.lanbevex.mu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most ISDK calls here only log; the role fields below keep these defaults until CreateRole or
 * UpdatePlayerInfo replaces them.
 */
public class CommonBaseActivity extends UnityPlayerActivity implements ISDK
{
	public String roleId = "0";
	public String roleName = "";
	public String roleLevel = "1";
	public String zoneId = "1";
	public String zoneName = "测试服";
	public String balance = "0";
	public String vip = "0";
	public String partyName = "无";	
	/**
	 * Set in onCreate to the launch time in whole seconds, e.g. 12345678 ms becomes "12345"; role
	 * JSON later replaces it.
	 */
	public String roleCTime;
	public String fighting = "0";
	/**
	 * Gates Print, so with it false nothing is logged through Print.
	 */
	private static boolean isDebug = true;
	/**
	 * Holds the text of the last PopupDialog call until its button is clicked.
	 */
	String dialogData;
	/**
	 * Both this and mContext are set to this activity in onCreate, so permission checks that use
	 * them must run after onCreate.
	 */
	private Activity mActivity ;
	private Context mContext;
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	// 引擎类型
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	
	/**
	 * Dictation settings read by setParam; any missing key falls back to the default given there.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Dictation text so far: nulled when a session starts, rebuilt from every segment on each
	 * result, or set to "&" plus a description on error.
	 */
	private String textReslut;

	/**
	 * Called, when set, just before the process exits on a confirmed exit.
	 */
	public OnSureExitListener exitListener;
	/**
	 * Holds the device digest under devicemd5; it stays empty until a startup report gets the
	 * reply "success".
	 */
	private SharedPreferences sp;

	public interface OnSureExitListener
	{
		void onSureExit();
	}

	/**
	 * True while an exit dialog is pending or showing; cancel resets it, and confirm ends the
	 * process.
	 */
	protected boolean isOpenExit = false;
	public static void Print(String text)
	{
		if(isDebug)
			Log.d("lylx", text);
	}
	
	/** Set by Init, which registers the receiver below; onDestroy unregisters it only then. */
	private boolean receiverRegistered;
	// 网络状态改变广播
	private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver()
	{
		// Reports to Unity only when the connection type changes; lastType holds the last type,
		// with -1 for none, so repeated broadcasts of one type send nothing. Example: wifi then
		// mobile sends one update, and losing the network sets -1 and sends one more.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Print("CommanBaseActivity.onReceive"
				+ intent.getAction());
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// A network counts only when background data is allowed; otherwise it is handled like
			// no network at all.
			if (networkInfo != null && connectivityManager.getBackgroundDataSetting())
			{
				if (lastType != networkInfo.getType())
				{
					lastType = networkInfo.getType();
					GetNetState();
				}
			} else if (lastType != -1)
			{
				// Sends "no network" once; later broadcasts without a network find lastType
				// already at -1.
				lastType = -1;
				GetNetState();
			}
		}
	};
	/**
	 * Order matters: mContext and mActivity are set before Initmobileinfo, because getTOtelId
	 * checks permission on mActivity and reads ANDROID_ID through mContext.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		Print("CommanBaseActivity.onCreate");
		super.onCreate(savedInstanceState);
		mContext = CommonBaseActivity.this;
		mActivity = CommonBaseActivity.this;
		Initmobileinfo();
		roleCTime =  String.valueOf(System.currentTimeMillis()/1000);
		// Keeps the screen on for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 设置你申请的应用appid
		SpeechUtility.createUtility(CommonBaseActivity.this, "appid=YOUR_APP_ID");
		Print("使用新的appid == appid=YOUR_APP_ID");
		// 初始化识别无UI识别对象
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(CommonBaseActivity.this, mInitListener);

		// Dictation settings; sp below holds the startup-report digest.
		mSharedPreferences = getSharedPreferences("com.zheasou.xmb", Activity.MODE_PRIVATE);
		sp = getSharedPreferences("isfirstenter", Context.MODE_PRIVATE);
		String devicemd5 = sp.getString("devicemd5", "");
		Print("记录的device。。。。。。。。。。"+devicemd5);
		// An empty digest means no report has yet succeeded, so Readnoticinfo tries one. Once a
		// background post returns "success", later launches skip it.
		if (TextUtils.isEmpty(devicemd5))
		{
			Print("first enter");
			Readnoticinfo();
		} else
		{
			Print("no first enter");
		}
	}
	
	
	/**
	 * Fills imei, sys_model, sys_version and MAC; CheckValue turns "" or the string "null" into
	 * "0".
	 */
	public void Initmobileinfo()
	{
		imei = CheckValue(getTOtelId(CommonBaseActivity.this));
		sys_model = Build.MODEL;
		sys_version = Build.VERSION.RELEASE;
		WifiManager wifi = (WifiManager) getSystemService(Activity.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		if (info != null)
		{		
			info.getMacAddress();
		} 
		 imei = CheckValue(getTOtelId(mContext));
		 MAC = CheckValue(getWifiMacAddress());
	}

	/**
	 * Saves the last login time before teardown, stops and frees the recognizer, and unregisters
	 * the receiver only if Init registered it, since unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onDestroy()
	{
		SaveLastLoginTime();
		super.onDestroy();
		mIat.cancel();
		mIat.destroy();
		if (receiverRegistered)
			unregisterReceiver(this.unityBroadcastReceiver);
		Print("销毁监听-----------------");
	}

	/**
	 * Sends the network state and device info to Unity at once, then registers for connectivity
	 * broadcasts so later changes arrive through onReceive. It also starts PullService with this
	 * class's name. It reads sp, so it needs onCreate to have run.
	 */
	public void Init()
	{
		Print("CommanBaseActivity.Init");
		GetNetState();
		GetMobileInfo();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(this.unityBroadcastReceiver, filter);
		receiverRegistered = true;
		Intent intent = new Intent(this, PullService.class);
		intent.putExtra("mainActivityName", getClass().getName());
		startService(intent);
	}

	/**
	 * Login, SwitchUser and LoginOut only log here.
	 */
	public void Login()
	{
		Print("CommanBaseActivity.Login");
	}
	
	public void Login(String message)
	{
		Print("CommanBaseActivity.LoginBylatform");
	}
        
    /**
     * Sends ON_LOGOUT to Unity and opens nothing.
     */
    public void ShowCenter()
    {
        Print("CommanBaseActivity.ShowCenter");
    	U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);        
        Print("CommanBaseActivity.ShowCenter11111111");
    }
    
    public void SwitchUser()
    {
    	Print("CommanBaseActivity.SwitchUser");
    }
    
	public void LoginOut()
	{
		Print("CommanBaseActivity.LoginOut");
	}

	/**
	 * Reads all ten role fields. getString throws on the first missing key, so fields before that
	 * key keep their new values and those after it keep their old ones.
	 */
	public void CreateRole(String message)
	{
		Print("CommanBaseActivity.CreateRole--"+message);
		try {
			JSONObject role = new JSONObject(message);
			roleId = role.getString("roleId");
			roleName = role.getString("roleName");
			roleLevel = role.getString("roleLevel");
			zoneId = role.getString("zoneId");
			zoneName = role.getString("zoneName");
			balance = role.getString("balance");
			vip = role.getString("vip");
			partyName = role.getString("partyName");
			roleCTime = role.getString("roleCTime");
			fighting = role.getString("fighting");
		} catch (JSONException e) {
			e.printStackTrace();
			
		}		
	}
	
	/**
	 * Parses the same way as CreateRole, with the same partial update when a key is missing.
	 */
	public void UpdatePlayerInfo(String message)
	{
		Print("CommanBaseActivity.UpdatePlayerInfo--"+message);
		try {
			JSONObject role = new JSONObject(message);
			roleId = role.getString("roleId");
			roleName = role.getString("roleName");
			roleLevel = role.getString("roleLevel");
			zoneId = role.getString("zoneId");
			zoneName = role.getString("zoneName");
			balance = role.getString("balance");
			vip = role.getString("vip");
			partyName = role.getString("partyName");
			roleCTime = role.getString("roleCTime");
			fighting = role.getString("fighting");
		} catch (JSONException e) {
			e.printStackTrace();
			
		}		
	}
	
	/**
	 * Reads "level", not "roleLevel", plus fighting; if level is present but fighting is missing,
	 * only roleLevel changes.
	 */
	public void UpdateLevel(String message)
	{
		Print("CommanBaseActivity.UpdateLevel:"+message + ","+roleName);
		try {
			JSONObject role = new JSONObject(message);
			roleLevel = role.getString("level");
			fighting = role.getString("fighting");
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
	}
       
	/**
	 * Request code 1 ties the picker's result to the branch in onActivityResult.
	 */
	@SuppressLint("NewApi")
	public void OpenAlbum()
	{
		Print("CommanBaseActivity.--OpenAlbum");
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	/**
	 * For request 1 with a result, looks up the picked image's file path through the media DATA
	 * column and passes it to Unity's OnOpenAlbum; a cancelled pick sends nothing.
	 */
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			if ((resultCode == Activity.RESULT_OK) && (data != null))
			{
				Uri uri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri,
						projection, null, null, null);
				// Only the first row is read, since the query targets the single picked URI.
				cursor.moveToFirst();
				int column = cursor.getColumnIndex(projection[0]);
				String path = cursor.getString(column);
				cursor.close();
				Print("CommanBaseActivity.--call OpenAlbum == " + path);
				U3DInterface.Call("OnOpenAlbum", path);
			}
		}
	}

	/**
	 * Returns at once while a dialog is pending or open, so repeated calls show only one dialog.
	 */
	public void Exit()
	{
		if (isOpenExit)
		{
			return;
		}
		
		Print("CommanBaseActivity.Exit");
		// Set before the dialog is posted, so that a second call made before it shows opens none.
		isOpenExit = true;
		// The dialog is built on the UI thread because Android dialogs must be created there, and
		// the call may arrive from Unity's thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(CommonBaseActivity.this).setTitle("退出")
						.setMessage("确定要退出游戏吗?").setCancelable(false)
						.setPositiveButton("确定", new OnClickListener()
						{

							public void onClick(DialogInterface dialog,
									int which)
							{

								if (exitListener != null) // 调用退出拦截位置
								{
									exitListener.onSureExit();
								}
								dialog.dismiss();
								// Ends the process right after dismissing, so no lifecycle
								// callbacks are relied on after this point.
								System.exit(0);
							}
						})
						.setNegativeButton("取消", new OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
								// Clears the flag so that a later Exit can show the dialog again.
								isOpenExit = false;
							}
						}).create().show();
			}
		});
	}
	
	/**
	 * 指出
	 *
	 * @param postion 指出的位置
	 */
	public void PointOut(String postion) {
		// Only logs the position.
		Print("CommanBaseActivity.PointOut: " + postion);
	}
	

	/**
	 * 弹出对话框
	 *
	 * @param data 序列化对话框参数，格式如下："string右边按钮文字 string message"
	 */
	public void PopupDialog(final String data)
	{
		dialogData = data;
		// Captured once, so the dialog attaches to the activity that was current at call time.
		final Activity currentActivity = UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// This call's own data: the field is replaced by a later call and cleared by a click.
				String[] strs = data.split(" ", 2);
				String rightBtnText = strs[0];
				String message = strs.length > 1 ? strs[1] : "";
				Print("CommanBaseActivity.PopupDialog: " + rightBtnText + "-" + message);
				// Not cancelable, so only the button closes it.
				AlertDialog dialog = new AlertDialog.Builder(currentActivity).setTitle("提示").setCancelable(false).setMessage(message).setPositiveButton(rightBtnText, new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Print("CommanBaseActivity.PopupDialog: onClick");
						dialog.dismiss();
						U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
						dialogData = null;
					}
				}).create();
				// Must run between create and show, because the window type has to be set before
				// the window is added.
				setAlertWindowType(dialog, currentActivity);
				dialog.show();
			}
		});
	}

	/**
	 * Makes the dialog a system alert window, above other windows, where the app may draw overlays
	 * (with the type Android 8 requires); elsewhere it stays the activity's own dialog. The other
	 * shell bases use it too.
	 */
	public static void setAlertWindowType(Dialog dialog, Context context)
	{
		// Below API 23 the overlay check is skipped and the type is always set; from API 23 on it
		// is set only when drawing over other apps is allowed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	/**
	 * Sends one JSON object to Unity with mac, imei, model, OS version, available memory in MB and
	 * the stored digest, which is empty if no report has succeeded.
	 */
	@SuppressLint("NewApi")
	private void GetMobileInfo() {
		Print("CommanBaseActivity.GetMobileInfo");
		String cache = sp.getString("devicemd5", "");

		JSONObject json = new JSONObject();
		try {
			json.put("mac", MAC);
			json.put("imei", imei);
			json.put("sys_model", sys_model);
			json.put("sys_version", sys_version);
			json.put("avail_memory", GetAvailMemory());
			json.put("custom_device", cache);
			U3DInterface.SendMessage(MessageType.ON_GET_PHONE_INFO, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Print("CommanBaseActivity.GetMobileInfo" + e.getMessage());
		}
	}

	
	


	/**
	 * Returns the first usable id with a one-letter source prefix: "i|" plus the telephony device
	 * id, then "s|" plus the system serial, then "a|" plus ANDROID_ID, else "0". Example: without
	 * phone permission and with serial "unknown", the result is "a|" plus ANDROID_ID.
	 */
	public String getTOtelId(Context context) {
		String imei = null ;
		String permission[] = {Manifest.permission.READ_PHONE_STATE};
		// From Android 10 on, the telephony id is skipped and the serial is tried first.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
		}else{
			if ((ContextCompat.checkSelfPermission(mActivity, permission[0]) == PackageManager.PERMISSION_GRANTED)) {
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
				if(imei != null && !imei.equals("")){
					return "i"+"|"+imei;
				}
			}
		}
		imei = getDeviceSerial();
		// getDeviceSerial gives the string "null" when reflection fails, so that string counts as
		// no value, as do "" and "unknown".
		if(!imei.equals("unknown") && !imei.equals("") && !imei.equals("null")){
			return "s"+"|"+imei;
		}
		String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!device_id.equals("null") && !device_id.equals("")){
			return "a"+"|"+device_id;
		}
		return "0" ;
	}
	/**
	 * Reads the ro.serialno property through Build's non-public getString by reflection; any
	 * reflection failure leaves the string "null".
	 */
	public static String getDeviceSerial()
	{
		String serial = "null";
		try {
			Class<?> c =Class.forName("android.os.Build");
			Method get = c.getDeclaredMethod("getString", Class.forName("java.lang.String"));
			if (!get.isAccessible()){
				get.setAccessible(true);
			}
			serial = (String)get.invoke(new Build(), "ro.serialno");
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return serial;
	}
	/**
	 * Set by getWifiMacAddress and then passed through CheckValue, so it is "0" when no address
	 * was found.
	 */
	public String MAC = "";
	
	/**
	 * -1 means no usable network; any other value is a ConnectivityManager network type.
	 */
	int lastType = -1;
	/**
	 * Maps "" and the string "null" to "0"; value must be non-null.
	 */
	public static String CheckValue(String value)
	{
		if(value.equals("null") || value.equals("")){
			return "0";
		}
		return value;
	}

	/**
	 * Scans every interface for one named wlan0 in any case and formats its hardware address as
	 * lowercase hex pairs joined by colons, e.g. bytes 0x02, 0x00, 0xAB give "02:00:ab". Any
	 * exception leaves MAC unchanged and returns it.
	 */
	@SuppressLint("NewApi")
	private String getWifiMacAddress()
	{
		try
		{
			List all = Collections.list(NetworkInterface.getNetworkInterfaces());
			Iterator<NetworkInterface> netit = all.iterator();
			while (netit.hasNext()) {
				NetworkInterface networkInterface = netit.next();

				if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = networkInterface.getHardwareAddress();
					if (macBytes == null) {
						MAC = "";
					}

					StringBuilder sb = new StringBuilder();
					for (byte b : macBytes) {
						sb.append(String.format("%02x:", b));   //java自带的方法将网卡的Mac地址由数字转换成16进制数字
					}

					if (sb.length() > 0) {
						// Drops the trailing colon that the loop leaves.
						sb.deleteCharAt(sb.length() - 1);
					}
					MAC = sb.toString();
				}
			}
		} catch (Exception e) {
		}
		return MAC;
	}

	public String imei = "";
	public String cpackage = "";
	public String channel = "";
	public String mac = "";
	public String device = "";
	public String sys_model = "";
	public String sys_version = "";
	/**
	 * Built by Readnoticinfo; while it is empty, sendphonedate posts nothing.
	 */
	public String noticurl = "";
	/**
	 * Read as 8 key characters, then Base64 ciphertext, then 8 more key characters; if empty, no
	 * report is made.
	 */
	public String sign = "";

	/**
	 * Maps the active connected network to "wifi", "2g", "3g" or "4g". No connection, another
	 * network type or an unlisted mobile subtype all give "null". Every call sends the result to
	 * Unity and also returns it.
	 */
	@SuppressLint("NewApi")
	public String GetNetState()
	{
		ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		String str = "null";
		if (conn != null)
		{
			NetworkInfo info = conn.getActiveNetworkInfo();
			if ((info != null) &&
					(info.isConnected()) &&
					(info.getState() == NetworkInfo.State.CONNECTED))
			{
				int conn_type = info.getType();
				switch (conn_type)
				{
				// default is listed first but still matches only types that no other case matches.
				default:
					break;
				case ConnectivityManager.TYPE_WIFI:
					str = "wifi";
					break;
				case ConnectivityManager.TYPE_MOBILE:
					conn_type = info.getSubtype();
					switch (conn_type)
					{
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						str = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						str = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						str = "4g";
					}
				}
			}
		}
		Print("CommanBaseActivity.GetNetState: " + str);
		U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, str);
		return str;
	}

	/**
	 * "true" in any case calls IsPush(false) and anything else calls IsPush(true); nothing happens
	 * if PullService has no instance.
	 */
	public void ShieldPush(String message)
	{
		Print("CommanBaseActivity.ShieldPush: " + message);
        if (PullService.GetInstance() != null)
        {
        	PullService.GetInstance().IsPush(!message.equalsIgnoreCase("true"));	
        }		
	}

	/**
	 * Marks the app as in the background for PullService, saves the time, and tells Unity "1".
	 */
	protected void onStop()
	{
		super.onStop();
		PullService.isAppOnBackgound = true;
		SaveLastLoginTime();
		U3DInterface.Call("OnRunBackGround", "1");
	}

	/**
	 * Clears the background flag and tells Unity "0".
	 */
	protected void onResume()
	{
		super.onResume();
		PullService.isAppOnBackgound = false;
		U3DInterface.Call("OnRunBackGround", "0");		
	}
	
	protected void onPause()
	{
		super.onPause();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{		
		super.onConfigurationChanged(newConfig);
		Print("屏幕切换");
	}

	/**
	 * Saves through the running service if it has an instance; otherwise it starts the service
	 * with the current time in milliseconds as lastLoginTime.
	 */
	@SuppressLint("NewApi")
	private void SaveLastLoginTime()
	{
	    if (PullService.GetInstance() != null)
	    {
	    	PullService.GetInstance().SaveLastLoginTime();
	    }
	    else
	    {
	        Intent intent = new Intent(this, PullService.class);
	        intent.putExtra("lastLoginTime", System.currentTimeMillis());
	        startService(intent);
	    }
	}
	
	/**
	 * Available system memory in whole MB, e.g. 3221225472 bytes / 1024 / 1024 = 3072.
	 */
	@SuppressLint("NewApi")
	private int GetAvailMemory()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		return (int)(mi.availMem / 1024L / 1024L);
	}
	
	/**
	 * Parses the first line of /proc/meminfo: "MemTotal: 3809332 kB" splits into "MemTotal:",
	 * "3809332" and "kB", and 3809332 / 1024 = 3720 MB. Any failure returns 0.
	 */
	private long GetTotalMemory()
	{
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			String firstLine = reader.readLine();
			String[] fields = firstLine.split("\\s+");
			for (String num : fields) {
				Log.i(firstLine, num + "\t");
			}
			initial_memory = Integer.valueOf(fields[1]).intValue()/1024;
			reader.close();
		} catch (Exception e) {
			return initial_memory;
		}
		return initial_memory;
	}

	/**
	 * Returns the meta-data value for key as a string, or null when the key is absent or the
	 * package lookup fails.
	 */
	public static String getManifestMeta(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object result = ai.metaData.get(key);
			if (result == null) {
				Print("not found meta key = " + key);
				return null;
			}
			return result.toString();
		} catch (PackageManager.NameNotFoundException e) {
			Print("NameNotFoundException : not found meta key = " + key);
			return null;
		}
	}

	/**
	 * Sets the primary clip, labelled "data", on the UI thread.
	 */
	protected void setClipboard(final String text) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				ClipboardManager c = (ClipboardManager) CommonBaseActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				c.setPrimaryClip(ClipData.newPlainText("data", text));
			}
		});
	}

	/**
	 *  从 assets 目录中读取配表数据
	 * @param fileName assets文件名
	 * @return result file data
	 */
	@SuppressLint("NewApi")
	public String getFromAssets(String fileName) {
		// Any read failure yields "", so a failure looks the same as an empty asset.
		String Result = "";
		try {
			Result = readAsset(this, fileName);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * An asset's text as UTF-8, read to its end (as PullService reads its push data) whatever
	 * available() says. The other shell bases' getFromAssets use it too.
	 */
	public static String readAsset(Context context, String fileName) throws IOException
	{
		// Throws if the asset does not exist; getFromAssets turns that into an empty string.
		return new String(PullService.read(context.getAssets().open(fileName)), "UTF-8");
	}


	//语音识别部分
	public void onBeginSpeaking() {
		Print("科大讯飞SDK----开始说话");
		String permission[] = {Manifest.permission.RECORD_AUDIO};
		// Without RECORD_AUDIO this only asks for the permission; dictation starts only on a later
		// call made once it is granted.
		if (ContextCompat.checkSelfPermission(mActivity, permission[0]) != PackageManager.PERMISSION_GRANTED) {
			Print("请求语音权限");
			ActivityCompat.requestPermissions(mActivity , new String[]{Manifest.permission.RECORD_AUDIO},234);
		} else {
			// Stops any running session first, then clears the segments and text so that the new
			// session's results start fresh.
			mIat.stopListening();
			// 移动数据分析，收集开始听写事件
			FlowerCollector.onEvent(this, "iat_recognize");
			mIatResults.clear();
			textReslut = null;
			// 设置参数
			setParam();
			ret = mIat.startListening(mRecognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				Print("听写失败 错误号"+ ret);
			}
		}
	}

	public void onStopSpeaking() {
		Print("科大讯飞SDK----结束录音");
		mIat.stopListening();
	}

	/**
	 * Last return code from startListening; anything but SUCCESS is only logged.
	 */
	int ret = 0; // 函数调用返回值

	// 初始化监听器。
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Print("SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				Print("初始化失败，错误码：" + code);
			}
		}
	};

	// 听写监听器。
	private RecognizerListener mRecognizerListener = new RecognizerListener()
	{
		// 听写结果回调接口 (返回Json 格式结果)；
		public void onResult(RecognizerResult results, boolean isLast) {
			// printResult merges each partial result into textReslut, and only the last one goes
			// to Unity's SpeechRecognition, so Unity gets the whole utterance once.
			Print(results.getResultString());
			printResult(results);
			// 最后一段结果时回传给 Unity
			if(isLast){
				U3DInterface.Call("SpeechRecognition", textReslut);
				Print("科大讯飞---语音识别结束："+  textReslut);
			}
		}
		// 会话发生错误回调接口
		public void onError(SpeechError error) {
			// Errors use the same Unity call, marked by a leading "&", so Unity can tell them
			// apart from recognized text.
			textReslut = "&" + error.getPlainDescription(true);
			U3DInterface.Call("SpeechRecognition",textReslut);
			Print(error.getPlainDescription(true));
		}
		// 开始录音
		public void onBeginOfSpeech() {
			Print("开始说话");
		}
		// 结束录音
		public void onEndOfSpeech() {
			Print("实时录音结束");
		}

		// 扩展用接口
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onVolumeChanged(int i, byte[] bytes) {
			Print("当前正在说话，音量大小："+i);
		}
	};

	/**
	 * Clears every parameter, then sets the cloud engine, JSON results and Mandarin Chinese.
	 * VAD_BOS, VAD_EOS and ASR_PTT come from mSharedPreferences, with defaults "4000", "1000" and
	 * "1". The audio is saved as a wav under the app's files/msc folder on external storage.
	 */
	@SuppressLint("NewApi")
	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);

		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		String accent = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mIat.setParameter(SpeechConstant.ACCENT, accent);
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));
		//设置音频保存路径，保存音频格式为wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");
		String iatPath = "/Android/data/"+this.getPackageName()+"/files/msc/iat.wav";
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+iatPath);
	}

	/**
	 * Stores each segment's text under the sn from its result JSON. The LinkedHashMap keeps
	 * insertion order, so "hello " under sn 1 then "world" under sn 2 gives "hello world", and a
	 * repeated sn replaces its text in place. Unparsable JSON stores the text under a null key.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		textReslut = resultBuffer.toString();
	}

	/**
	 * Only logs the payment data.
	 */
	public void Pay(String data)
	{
		Print("commonBaseActicity.pay:" + data);
	}

	/**
	 * Base64-decodes sSrc and decrypts it with AES/ECB/PKCS5Padding using the key's UTF-8 bytes. A
	 * null key, a key not 16 characters long, or any decode or decryption error returns null
	 * instead of throwing.
	 */
	public static String Decrypt(String sSrc, String sKey) throws Exception {
		try {
			// 判断Key是否正确
			if (sKey == null)
			{
				System.out.print("Key为空null");
				return null;
			}
			// 判断Key是否为16位
			if (sKey.length() != 16) {
				System.out.print("Key长度不是16位");
				return null;
			}
			byte[] raw = sKey.getBytes("utf-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			Base64 base64 = new Base64();
			byte[] encrypted1 = base64.decode(sSrc);//先用base64解密
			try {
				byte[] original = cipher.doFinal(encrypted1);
				String originalString = new String(original,"utf-8");
				return originalString;
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}
	}

	/**
	 * The first 8 and last 8 characters of sign form the 16-character key, and the middle is the
	 * ciphertext. For a 40-character sign the key is chars 0–7 plus 32–39 and the content is chars
	 * 8–31. The decrypted JSON gives center_server, package and channel, and noticurl becomes an
	 * http URL on center_server with path /connector/client.
	 */
	public void Readnoticinfo() {
		if(sign.equals("")){
			Print("sign 参数为null");
			return;
		}
		String content = sign.substring(8,sign.length()-8);
		String key = sign.substring(0,8);
		key= key + sign.substring(sign.length()-8,sign.length());
		try {
			String noticinfo = Decrypt(content,key);
			Print("获取到的noticinfo :"+noticinfo);
			if (noticinfo==null || noticinfo.equals("")){
				return;
			}
			JSONObject dataObject = new JSONObject(noticinfo);
			String  center_server = dataObject.getString("center_server");
			noticurl ="http://"+ center_server +"/connector/client";
			cpackage = dataObject.getString("package");
			channel = dataObject.getString("channel");
			sendphonedate("101");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Digest of imei plus the send time; it is stored in sp only after the server replies
	 * "success".
	 */
	public String devicemd5="";
	/**
	 * Posts device and channel fields as a form body on a new thread; only an exact "success"
	 * reply saves the digest.
	 */
	public void sendphonedate(String location) {
		if(noticurl.equals("")){
			Print("获取到的上传地址noticurl null");
			return;
		}
		// A fresh digest on every call, since the time changes: imei "a|x" at 1000 ms hashes
		// "a|x1000".
		devicemd5 = md5(imei+System.currentTimeMillis());
		String sendinfo = "func=device&device="+imei+"&package="+cpackage+"&channel="+channel+"&location="+location+"&mac="+MAC+"&sys_model="+sys_model+"&sys_version="+sys_version+"&custom_device="+devicemd5;
		Print("sendphonedate :"+sendinfo +"    "+noticurl);
		new Thread( new Runnable() {
			@Override
			public void run() {
				String response = transport(noticurl,sendinfo);
				Print("sendphonedate :"+response);
				if(response.equals("success")){
					Print("启动提交成功");
					// Storing the digest here is what makes later onCreate calls skip the report.
					getSharedPreferences("isfirstenter", Context.MODE_PRIVATE).edit().putString("devicemd5",devicemd5).commit();
				}
			}
		}).start();

	}

	/**
	 * POSTs value as UTF-8 form data with 10-second connect and read timeouts and returns the
	 * response lines joined without newlines. Any failure is logged and returns whatever was read
	 * so far.
	 */
	public String transport(String url , String value) {
		StringBuffer contentBuffer = new StringBuffer();
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			/*建立链接*/
			OutputStream os = conn.getOutputStream();
			DataOutputStream out = new DataOutputStream(os);

			out.write(value.getBytes("utf-8"));
			out.flush();
			os.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				contentBuffer.append(str);
			}
			br.close();
		} catch (Exception e) {
			CommonBaseActivity.Print(e.getMessage());
		}
		return contentBuffer.toString();
	}

	/**
	 * Returns the lowercase 32-character hex MD5 of the string's bytes in the default charset;
	 * null or empty input gives "".
	 */
	public static String md5(final String inStr)
	{
		CommonBaseActivity.Print("custom_device----------"+inStr);
		if (TextUtils.isEmpty(inStr))
		{
			return "";
		}

		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] byteArray = md5.digest(inStr.getBytes());
			StringBuilder md5StrBuff = new StringBuilder();
			for (byte b : byteArray)
			{
				// Masking with 0xFF maps negative bytes to 0–255, e.g. (byte)0xF3 is -13 and
				// becomes 243, which gives "f3".
				String hexString = Integer.toHexString(0xFF & b);
				if (hexString.length() == 1)
				{
					// Pads single-digit values so that each byte takes two characters, e.g. 0x0a
					// becomes "0a" and not "a".
					md5StrBuff.append("0").append(hexString);
				}
				else
				{
					md5StrBuff.append(hexString);
				}
			}
			return md5StrBuff.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
