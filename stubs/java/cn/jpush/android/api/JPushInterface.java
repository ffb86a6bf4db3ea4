// Stand-in for the push SDK's JPushInterface: its broadcast actions and extras, and the calls the game makes.
// init registers the device: it broadcasts ACTION_REGISTRATION_ID with an id to the app's own receivers.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	private static boolean debug;
	private static String registrationId;

	public static void setDebugMode(boolean on) {
		debug = on;
	}

	/**
	 * A random local id is broadcast at once on each call, whereas the real push SDK gets the id
	 * from its server and reports it later.
	 */
	public static synchronized void init(Context context) {
		if (registrationId == null)
			registrationId = UUID.randomUUID().toString().replace("-", "");
		context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
				.putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}

	public static void onResume(Context context) {
		if (debug)
			Log.d("JPush", "onResume " + context);
	}

	public static void onPause(Context context) {
		if (debug)
			Log.d("JPush", "onPause " + context);
	}
}
