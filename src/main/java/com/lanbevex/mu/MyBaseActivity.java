/*
 * Hosts a Unity player inside a NativeActivity and answers the ISDK calls Unity makes. The login,
 * account and pay calls only log. Player-info calls parse space-separated strings into the role
 * fields, and Exit and PopupDialog show dialogs on the UI thread. Network type and device details
 * go back to Unity through U3DInterface.SendMessage. Init must run after onCreate: it sends the
 * first reports, registers the connectivity receiver that onDestroy later unregisters, and starts
 * PullService. The lifecycle and input overrides forward to UnityPlayer and JPush, mark
 * PullService as foreground or background, and save the last login time.
 */
package com.lanbevex.mu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

@SuppressLint("NewApi")
public class MyBaseActivity extends NativeActivity implements ISDK{
	
	/**
	 * Private and never reassigned here, so Print always writes to the log under the tag "lylx".
	 */
	private static boolean isDebug = true;
	
	/**
	 * Created in onCreate; every lifecycle and input override below dereferences it, so none of
	 * them may run before onCreate.
	 */
	protected UnityPlayer mUnityPlayer;

	public static void Print(String msg) {
          if(isDebug)
        	  Log.d("lylx", msg);
	}

	/**
	 * Placeholder role data, overwritten as a set by CreateRole or UpdatePlayerInfo; roleCTime
	 * starts as seconds since the epoch, taken in onCreate.
	 */
	public String roleId = "0";
	public String roleName = "\u951f\u65a4\u62f7";
	public String roleLevel = "1";
	public String zoneId = "1";
	public String zoneName = "\u951f\u65a4\u62f7\u951f\u7686\u51e4\u62f7";
	public String balance = "0";
	public String vip = "0";
	public String partyName = "\u951f\u65a4\u62f7";
	public String roleCTime;
	
	public interface OnSureExitListener{
		public void onSureExit();
	}
	/**
	 * Optional hook run when exit is confirmed, just before the process ends; when it is null,
	 * nothing extra runs.
	 */
	public OnSureExitListener exitListener;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Releases the window surface that NativeActivity claims for its native callbacks, so the
		// UnityPlayer view set below can draw into the window.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		Print("CommanBaseActivity.NewActivity.onCreate");
		// Integer division drops milliseconds, e.g. 12345678 ms becomes "12345".
		roleCTime = String.valueOf(System.currentTimeMillis() / 1000);
		JPushInterface.setDebugMode(false); 	// 关闭调试日志
		JPushInterface.init(this);     		// 初始化 JPush
	}

	@Override
	public void Init() {
		// Reports network state and phone info to Unity at once, before the receiver exists, so
		// Unity has values before the first connectivity broadcast arrives.
		Print("CommanBaseActivity.Init");
		GetNetState();
		GetMobileInfo();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(unityBroadcastReceiver, filter);
		receiverRegistered = true;
		
		Intent intent = new Intent(this, PullService.class);
		// Passes this subclass's class name to PullService, which is started here.
		intent.putExtra("mainActivityName", this.getClass().getName());
		startService(intent);
	}

	// 登录接口
	public void Login() {
		Print("CommanBaseActivity.Login");
	}

	public void Login(String platform) {
		Print("CommanBaseActivity.LoginBylatform");
	}
	
	public void LoginOut() {
		Print("CommanBaseActivity.LoginOut");
	}

	public void ShowCenter() {
		Print("CommanBaseActivity.ShowCenter");
	}
	
	public void SwitchUser() {
		Print("CommanBaseActivity.SwitchUser");
	}
	
	/**
	 * Expects at least nine single-space-separated fields: id, name, level, zone id, zone name,
	 * balance, vip, party, create time. "12 Hero 5 3 East 100 2 Guild 1600" sets roleId "12" and
	 * roleCTime "1600". Extra fields are ignored. With fewer than nine, an
	 * ArrayIndexOutOfBoundsException is thrown after the earlier fields are already assigned, and
	 * a name that contains a space shifts every later field.
	 */
	public void CreateRole(String info) {
		Print("CommanBaseActivity.CreateRole--" + info);
		String[] infos = info.split(" ");
		roleId = infos[0];
		roleName = infos[1];
		roleLevel = infos[2];
		zoneId = infos[3];
		zoneName = infos[4];
		balance = infos[5];
		vip = infos[6];
		partyName = infos[7];
		roleCTime = infos[8];
	}

	/**
	 * Same format and parsing as CreateRole, with the same nine-field requirement.
	 */
	public void UpdatePlayerInfo(String info) {
		Print("CommanBaseActivity.UpdatePlayerInfo--" + info);
		String[] infos = info.split(" ");
		roleId = infos[0];
		roleName = infos[1];
		roleLevel = infos[2];
		zoneId = infos[3];
		zoneName = infos[4];
		balance = infos[5];
		vip = infos[6];
		partyName = infos[7];
		roleCTime = infos[8];
	}

	/**
	 * Changes only roleLevel; the other role fields keep their last parsed values.
	 */
	public void UpdateLevel(int level) {
		Print("CommanBaseActivity.UpdateLevel:" + level + "," + roleName);
		roleLevel = String.valueOf(level);
	}
	
	@Override
	public void Pay(String payInfo) {
		Print("CommanBaseActivity.Pay: " + payInfo);
	}

	/**
	 * True from the moment an exit dialog is requested until its cancel button is pressed.
	 */
	protected boolean isOpenExit = false;
	@Override
	public void Exit() {
		// Stops a second exit dialog from opening while one is already posted or shown; cancel
		// resets the flag, confirm ends the process.
		if (isOpenExit) {
			return;
		}
		isOpenExit = true;
		Print("CommanBaseActivity.Exit");
		// The dialog is built and shown on the UI thread, because Unity may call Exit from its own
		// thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog exitDialog = new AlertDialog.Builder(
						MyBaseActivity.this)
						.setTitle("\u951f\u527f\u7b79\u62f7")
						.setMessage("\u786e\u951f\u65a4\u62f7\u8981\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u620f\u951f\u65a4\u62f7?")
						.setCancelable(false)
						.setPositiveButton("\u786e\u951f\u65a4\u62f7",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The listener runs first because System.exit ends the
										// process at once, and onDestroy, with its save and
										// unregister steps, is not reached on this path.
										if(exitListener != null) exitListener.onSureExit();
										dialog.dismiss();
										System.exit(0);
									}
								})
						.setNegativeButton("\u53d6\u951f\u65a4\u62f7", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								isOpenExit = false;
							}
						}).create();
				// Shown as a system alert window so it appears over the Unity view, where the app
				// may draw overlays.
				CommonBaseActivity.setAlertWindowType(exitDialog, MyBaseActivity.this);
				exitDialog.show();
			}
		});
	}
	
	String dialogData;

	@Override
	public void PopupDialog(final String data) {
		// Also kept in a field, which a click clears; the runnable reads this call's own data,
		// so neither a second call nor a click changes what it shows.
		dialogData = data;
		final Activity currentActivity = UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new  Runnable() {
			@Override
			public void run() {
				// Expects "caption message": the first word is the button caption and the rest
				// is the message.
				String []datas = data.split(" ", 2);
				String btnCaption = datas[0];
				String message = datas.length > 1 ? datas[1] : "";
				Print("CommanBaseActivity.PopupDialog: " + btnCaption+ "-" + message);
				AlertDialog dilg = new AlertDialog.Builder(currentActivity)
										.setTitle("\u951f\u65a4\u62f7\u793a")
										.setCancelable(false)
										.setMessage(message)
										.setPositiveButton(btnCaption,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Print("CommanBaseActivity.PopupDialog: onClick");
														dialog.dismiss();
														// Tells Unity the button was pressed, with an empty
														// payload.
														U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
														MyBaseActivity.this.dialogData = null;
													}
												}).create();
				CommonBaseActivity.setAlertWindowType(dilg, currentActivity);
				dilg.show();
			}
		});
	}

	/**
	 * Sends "model~release~mac~availMB~deviceId" to Unity, e.g.
	 * "M1~9~a0:b1:c2:d3:e4:f5~1536~<device id>". getDeviceId needs the READ_PHONE_STATE permission
	 * and throws SecurityException without it.
	 */
	private void GetMobileInfo() {
		String model_name = Build.MODEL; // 手机型号
		String release = Build.VERSION.RELEASE; // 系统版本号
		WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo infoWifi = wm == null? null : wm.getConnectionInfo();
		if (infoWifi != null)
			infoWifi.getMacAddress();
		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final String val = model_name + "~" + release + "~" + getWifiMacAddress() 
				+ "~" + GetAvailMemory() + "~" + phoneMgr.getDeviceId();
		U3DInterface.SendMessage(MessageType.ON_GET_PHONE_INFO, val);
	}

	/** Set by Init, which registers the receiver below; onDestroy unregisters it only then. */
	private boolean receiverRegistered;
	private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Print("CommanBaseActivity.onReceive" + intent.getAction());
			ConnectivityManager mConnMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnMgr.getActiveNetworkInfo();
			if (info != null
					&& mConnMgr.getBackgroundDataSetting()) {
				if (lastType == info.getType())
					return;
				lastType = info.getType();
				GetNetState();
			} else {
				if (lastType == -1)
					return;
				lastType = -1;
				GetNetState();
			}
		}
	};
	
	/**
	 * Returns "2g", "3g", "4g" or "wifi", and the literal string "null" when there is no
	 * connection, the mobile subtype is not listed, or the type is neither mobile nor Wi-Fi. Every
	 * call also sends the value to Unity. For example, an LTE subtype gives "4g" and HSPA gives
	 * "3g".
	 */
	public String GetNetState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		String val = "null";
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo(); 
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					int netType = info.getType();
					if (netType == ConnectivityManager.TYPE_MOBILE) {
						int subType = info.getSubtype();
						switch (subType) {
		                    case TelephonyManager.NETWORK_TYPE_GPRS: 
		                    case TelephonyManager.NETWORK_TYPE_CDMA:
		                    case TelephonyManager.NETWORK_TYPE_EDGE: 
		                    case TelephonyManager.NETWORK_TYPE_1xRTT:
		                        val = "2g";
		                        break;
		                    case TelephonyManager.NETWORK_TYPE_UMTS: 
		                    case TelephonyManager.NETWORK_TYPE_EVDO_0: 
		                    case TelephonyManager.NETWORK_TYPE_EVDO_A: 
		                        val = "3g";
		                        break;
		                    case TelephonyManager.NETWORK_TYPE_HSDPA: 
		                    case TelephonyManager.NETWORK_TYPE_HSUPA:
		                    case TelephonyManager.NETWORK_TYPE_HSPA:
		                    case TelephonyManager.NETWORK_TYPE_HSPAP:
		                        val = "3g";
		                        break;
		                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
		                        val = "3g";
		                        break;
		                    case TelephonyManager.NETWORK_TYPE_LTE:
		                        val = "4g";
		                        break;
						}
					} else if (netType == ConnectivityManager.TYPE_WIFI) {
						val = "wifi";
					}
				}
			}
		}
		Print("CommanBaseActivity.GetNetState: " + val);
		U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, val);
		return val;
	}
	
	/**
	 * Finds the interface named wlan0, ignoring case, and writes each byte as two lowercase hex
	 * digits followed by a colon. Negative bytes print as two digits, so the bytes 0x0A and 0xBC
	 * become "0a:bc". Returns "" when there is no wlan0, no hardware address, or any exception.
	 */
	private String getWifiMacAddress(){
        try {
            Iterator<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (interfaces.hasNext()) {
                NetworkInterface networkInterface = interfaces.next();
                String interfaceName = networkInterface.getName();
                if (!interfaceName.equalsIgnoreCase("wlan0"))
                    continue;    
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac){
                	buf.append(String.format("%02x:", aMac));
                }
                // Removes the trailing colon; the guard covers an empty address array.
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        } 
        return "";
    }
	
	/**
	 * -1 means no usable network. Only the receiver updates it, so the first broadcast after Init
	 * is reported even though Init already sent a state.
	 */
	int lastType = -1;

	@Override
	public void ShieldPush(String val) {
		Print("CommanBaseActivity.ShieldPush: " + val);
		if(PullService.GetInstance() != null) PullService.GetInstance().IsPush(!val.equalsIgnoreCase("true"));
	}
	
	/**
	 * With a running service instance, it is called directly. Otherwise the service is started
	 * with the current time in milliseconds as the "lastLoginTime" extra.
	 */
	private void SaveLastLoginTime() {
		if(PullService.GetInstance() != null) {
			PullService.GetInstance().SaveLastLoginTime();
		}
		else {
			Intent intent = new Intent(this, PullService.class);
			intent.putExtra("lastLoginTime", System.currentTimeMillis());
			startService(intent);
		}
	}
	
	// 获取可用内存大小
	private long GetAvailMemory() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Bytes to whole MiB, e.g. 1610612736 bytes gives 1536.
		return mi.availMem / (1024 * 1024);
	}
	
	// 获取全部内存大小
	@SuppressWarnings("unused")
	private long GetTotalMemory() {
		long mTotal = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 1024 * 8);
			String reader = br.readLine();
			br.close();
			String[] memInfo = reader.split("\\s+");
			for (String string : memInfo) {
				Log.i(reader, string + "\t");
			}
			mTotal = Integer.valueOf(memInfo[1]).intValue();
			mTotal = mTotal / 1024;
		} catch (Exception e) {
		}
		return mTotal;
	}

	/**
	 * Reads the application's manifest meta-data; the value's toString is returned, so an integer
	 * entry comes back as its decimal text. Returns null when the key is absent or the package is
	 * not found.
	 */
	public static String getManifestMeta(Context ctx, String key) {
		try {
			Object value = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(key);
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
	
	@Override
	protected void onDestroy() {
		// The login time is saved before the receiver is removed and Unity quits.
		SaveLastLoginTime();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so it is called only if Init ran.
		if (receiverRegistered)
			unregisterReceiver(unityBroadcastReceiver);
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Kept true from onStop until the next onResume.
		PullService.isAppOnBackgound = true;
		SaveLastLoginTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		PullService.isAppOnBackgound = false;
		JPushInterface.onResume(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Multiple-key events go straight to Unity
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		// Other key actions take the normal dispatch path into onKeyDown and onKeyUp below, which
		// also hand them to Unity.
		return super.dispatchKeyEvent(event);
	}

	// Forward key up events to Unity
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Activity's default handling in super is skipped, so Back does not finish the activity
		// unless Unity's own code acts on it.
		return mUnityPlayer.injectEvent(event);
	}

	// Forward key down events to Unity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	protected void setClipboard(final String text) {
		// The clipboard is written on the UI thread, with the clip labelled "data".
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("data", text));
			}
		});
	}
	/**
	 * Returns "" when reading fails, after printing the stack trace.
	 */
	public String getFromAssets(String fileName){
		String result = "";
		try {
			result = CommonBaseActivity.readAsset(this, fileName);
		} catch (Exception e) {  
			e.printStackTrace();  
		}
		return result;
	}
}
