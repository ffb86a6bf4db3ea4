/*
 * Robolectric tests that drive the host's activities and push service and check what they leave
 * behind: messages recorded in UnityPlayer.messages, started services and activities,
 * notifications, dialogs, the clipboard and assets. Every test starts from a fixed ANDROID_ID, an
 * empty message list and no PullService instance. The helpers sent, clickRetry and only turn those
 * effects into assertions, and main-looper work is run with explicit idle calls before results are
 * checked.
 */
package com.lanbevex.mu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
	private Application app;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		// A fixed id makes the identifier in the phone report predictable; the first test expects
		// it after the "a|" prefix.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
		// Clears state kept in statics, so one test cannot see another's messages or service
		// instance.
		UnityPlayer.messages.clear();
		PullService.instance = null;
	}

	/**
	 * Returns the rest of the first recorded message with the prefix and fails if none exists, so
	 * a bare call also asserts that the message was sent.
	 */
	private static String sent(String prefix) {
		for (String m : UnityPlayer.messages)
			if (m.startsWith(prefix))
				return m.substring(prefix.length());
		throw new AssertionError("no " + prefix + " in " + UnityPlayer.messages);
	}

	private static void clickRetry() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络断开", shadowOf(d).getMessage().toString());
		// the activity's own window: a system alert one needs the overlay right, which the app lacks here
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, d.getWindow().getAttributes().type);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's work is processed on the main looper, so idling here runs it before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		// Retry is expected to report OnMessage code 5 with an empty payload.
		assertEquals("", sent("SDKInterface.OnMessage: 5;"));
	}

	private static Notification only(NotificationManager nm) {
		// Exactly one notification must be active, and its Notification is returned.
		assertEquals(1, nm.getActiveNotifications().length);
		return nm.getActiveNotifications()[0].getNotification();
	}

	@Test
	public void initReportsAndStartsPushes() throws Exception {
		CommonBaseActivity a = Robolectric.buildActivity(CommonBaseActivity.class).setup().get();
		// Init must report code 1, and then a code 3 JSON carrying the device model and the
		// identifier.
		a.Init();
		sent("SDKInterface.OnMessage: 1;");
		JSONObject phone = new JSONObject(sent("SDKInterface.OnMessage: 3;"));
		assertEquals(Build.MODEL, phone.getString("sys_model"));
		assertEquals("a|5f3a9c0d2b7e4a61", phone.getString("imei"));
		// Init also starts PullService, naming this activity as the one to open.
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals(CommonBaseActivity.class.getName(), svc.getStringExtra("mainActivityName"));
		// The service is driven by hand, and each startCommand with a new start id is another
		// pass.
		ServiceController<PullService> s = Robolectric.buildService(PullService.class, svc).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the app marked as backgrounded, the two passes below differ only in the shield
		// setting: shielded gives no notification, and unshielded gives exactly one.
		PullService.isAppOnBackgound = true;
		a.ShieldPush("true");
		s.startCommand(0, 2);
		assertEquals(0, nm.getActiveNotifications().length);
		a.ShieldPush("false");
		s.startCommand(0, 3);
		Notification n = only(nm);
		assertEquals("体力已经回满，快回来继续冒险吧！", shadowOf(n).getContentText().toString());
		// Tapping the notification must reopen the same activity.
		assertEquals(CommonBaseActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void dialogAlbumSpeechClipboardAssets() {
		CommonBaseActivity a = Robolectric.buildActivity(CommonBaseActivity.class).setup().get();
		// The text after the space is what clickRetry expects as the dialog message.
		a.PopupDialog("重试 网络断开");
		clickRetry();

		a.OpenAlbum();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri img = Uri.parse("content://gallery.example/images/7");
		// A fake cursor for that image uri: _data is column 0 and always reads as the file path,
		// so the activity can resolve the pick to a path.
		shadowOf(a.getContentResolver()).setCursor(img, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String c) { return "_data".equals(c) ? 0 : -1; }
			public String getString(int i) { return "/sdcard/DCIM/7.jpg"; }
			public void close() { }
		});
		// Delivers the pick result as if the gallery had returned that uri.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(img));
		assertEquals("/sdcard/DCIM/7.jpg", sent("SDKInterface.OnOpenAlbum: "));

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The property feeds the speech stub, and the reported text is expected with the space
		// removed.
		System.setProperty("stubs.speech", "你好 世界");
		a.onBeginSpeaking();
		a.onStopSpeaking();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好世界", sent("SDKInterface.SpeechRecognition: "));
		// sent returns the first match, so the previous result is cleared before the second run.
		UnityPlayer.messages.clear();
		System.clearProperty("stubs.speech");
		a.onBeginSpeaking();
		a.onStopSpeaking();
		shadowOf(Looper.getMainLooper()).idle();
		// With no stub text, the result is expected to begin with "&".
		assertTrue(sent("SDKInterface.SpeechRecognition: ").startsWith("&"));

		a.setClipboard("邀请码A8X2");
		ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码A8X2", cb.getPrimaryClip().getItemAt(0).getText().toString());
		// The bundled PushData.txt asset must be readable and must contain a "once" key.
		assertTrue(a.getFromAssets("PushData.txt").contains("\"once\""));
	}

	@Test
	public void splashOpensGame() {
		CommonSplashActivity s = Robolectric.buildActivity(CommonSplashActivity.class).setup().get();
		// Nothing starts at once; the game activity opens only after the main looper advances.
		assertNull(shadowOf(s).peekNextStartedActivity());
		// Runs the main-looper tasks that fall due within the next two seconds.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(CommonBaseActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());

		// destroyed before it ends (Back): its pending switch goes with it, and nothing opens later
		ActivityController<CommonSplashActivity> gone = Robolectric.buildActivity(CommonSplashActivity.class).setup();
		gone.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(gone.get()).peekNextStartedActivity());
	}

	/** The host has no native engine library: NativeActivity starts as a plain activity. */
	@Implements(NativeActivity.class)
	public static class NoNativeLib extends ShadowActivity {
		/**
		 * The NativeActivity being created, injected by Robolectric.
		 */
		@RealObject
		private NativeActivity real;

		@Implementation
		protected void onCreate(Bundle b) {
			// Calls Activity.onCreate on the real object directly, skipping NativeActivity's own
			// onCreate.
			reflector(ActivityCreate.class, real).onCreate(b);
		}
	}

	@ForType(Activity.class)
	interface ActivityCreate {
		@Direct
		void onCreate(Bundle b);
	}

	@Test
	@Config(shadows = NoNativeLib.class)
	public void nativeBaseRunsCalls() throws InterruptedException {
		// The permission and device id let the activity read a device id, and the phone report
		// must end with it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		MyBaseActivity a = Robolectric.buildActivity(MyBaseActivity.class).setup().get();
		// Creating the activity must register it as UnityPlayer.currentActivity.
		assertSame(a, UnityPlayer.currentActivity);
		a.Init();
		sent("SDKInterface.OnMessage: 1;");
		String phone = sent("SDKInterface.OnMessage: 3;");
		// The phone report is joined with "~": it starts with model and release and ends with the
		// device id.
		assertTrue(phone, phone.startsWith(Build.MODEL + "~" + Build.VERSION.RELEASE + "~") && phone.endsWith("~860000000000001"));
		a.PopupDialog("重试 网络断开");
		// the player answers the first while the game thread's second call waits for the UI thread
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Thread game = new Thread(() -> a.PopupDialog("重试 网络断开"));
		game.start();
		game.join();
		// Runs whatever the game thread's call left on the main looper, so the second dialog
		// exists for clickRetry.
		shadowOf(Looper.getMainLooper()).idle();
		clickRetry();
	}

	@Test
	public void pushMessageStartsPush() {
		// Seeds the "data" preferences with the main activity name, since no activity runs in this
		// test.
		app.getSharedPreferences("data", 0).edit().putString("mainActivityName", CommonBaseActivity.class.getName()).commit();
		// Setting the package makes the broadcast explicit, so it reaches the app's own receiver.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "新区开启"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent svc = shadowOf(app).getNextStartedService();
		assertEquals("新区开启", svc.getStringExtra("msg"));
		// Running the service with that intent must post one notification showing the pushed text.
		Robolectric.buildService(PullService.class, svc).create().startCommand(0, 1);
		assertEquals("新区开启", shadowOf(only((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))).getContentText().toString());
	}

	@Test
	public void expActivityStarts() throws Exception {
		// the manifest declares it, so that the system can start it
		assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivityEXP.class), 0));
		MainActivityEXP a = Robolectric.buildActivity(MainActivityEXP.class).setup().get();
		// The Chnnelflag field is read by reflection and must hold "velvonex".
		assertEquals("velvonex", ReflectionHelpers.getField(a, "Chnnelflag"));
	}
}
