/*
 * Robolectric tests for the shell helpers in this package. One test checks how the base activity's
 * network-state method names each kind of active connection. The other two start PullService
 * through the shared startPush helper, which first writes a last-login time and a push flag into
 * the "data" preferences. They then read the next alarm from the shadow AlarmManager and compare
 * it with an expected trigger time. The absence test also runs a second start command and checks
 * the notification that results.
 */
package com.lanbevex.mu;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {
	@Test
	public void netStateNames() {
		// Gives the device a fixed Android id before the activity starts, so any code that reads
		// it during setup gets a value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
		CommonBaseActivity a = Robolectric.buildActivity(CommonBaseActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row is a connection type and a subtype; the expected name for a row sits at the
		// same index in names.
		int[][] cases = {{TYPE_WIFI, 0}, {TYPE_MOBILE, NETWORK_TYPE_EDGE}, {TYPE_MOBILE, NETWORK_TYPE_CDMA}, {TYPE_MOBILE, NETWORK_TYPE_UMTS},
				{TYPE_MOBILE, NETWORK_TYPE_EVDO_B}, {TYPE_MOBILE, NETWORK_TYPE_LTE}, {TYPE_MOBILE, NETWORK_TYPE_NR}};
		// The expected names map EDGE and CDMA to "2g", UMTS and EVDO_B to "3g", LTE to "4g", and
		// NR to "null".
		String[] names = {"wifi", "2g", "2g", "3g", "3g", "4g", "null"};
		for (int i = 0; i < cases.length; i++) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, cases[i][0], cases[i][1], true, NetworkInfo.State.CONNECTED));
			assertEquals(names[i], a.GetNetState());
		}
		// The connection type is still Wi-Fi, but a disconnected network must also give "null".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals("null", a.GetNetState());
	}

	/**
	 * Stores the last-login time and turns push on before the service starts, so the service reads
	 * them on create. It delivers one start command with flags 0 and start id 1.
	 */
	private static ServiceController<PullService> startPush(long lastLogin) {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("data", 0).edit().putLong("lastLoginTime", lastLogin).putBoolean("isPush", true).commit();
		return Robolectric.buildService(PullService.class, new Intent().putExtra("mainActivityName", CommonBaseActivity.class.getName())).create().startCommand(0, 1);
	}

	@Test
	public void dailyEntryIsNextEightPm() {
		// The expected daily entry is 20:00:00.000 today, or tomorrow if that time has already
		// passed. For example, at 21:30 it is 20:00 the next day.
		long now = System.currentTimeMillis();
		startPush(now);
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 20);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() < now)
			next.add(Calendar.DATE, 1);
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// A tolerance of 2000 ms allows for the time the service takes between the test reading
		// the clock and the alarm being set.
		assertEquals(next.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().triggerAtTime, 2000);
	}

	@Test
	public void onceEntryAfterLongAbsence() {
		// last login 6 days and 1 hour ago: the daily entry no longer applies, the 7-day one is due in 23 hours
		long last = System.currentTimeMillis() - (6 * 24 + 1) * 3600_000L;
		// The service is kept so that a second start command can be delivered to the same instance
		// later.
		ServiceController<PullService> c = startPush(last);
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(last);
		// The expected time is the last login plus seven calendar days, which is 23 hours from
		// now.
		due.add(Calendar.DATE, 7);
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertEquals(due.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().triggerAtTime, 2000);
		// Sets the service's static background flag before the second start command, which is the
		// run expected to post the notification.
		PullService.isAppOnBackgound = true;
		c.startCommand(0, 2);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您已经7天没有上线了，快回来领取回归奖励吧！", shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString());
		// The reminder is expected to be posted with notification id 1.
		assertEquals(1, nm.getActiveNotifications()[0].getId());
	}
}
