/*
 * Schedules local notifications from a JSON asset and shows them, re-arming itself with an
 * RTC_WAKEUP alarm that restarts this same service. Each start command first applies its extras
 * (activity name, login time, incoming message). StartService then shows the message picked by the
 * previous run if pushing is allowed, and Init rereads the asset to pick the next message and the
 * shortest positive delay. The serve, period and once handlers share sleepTime, isCanPush, content
 * and pushID through SetSleepTime, which only accepts a target nearer than the current sleepTime.
 * Settings persist in the "data" shared preferences, so they are restored in onCreate.
 */
package com.lanbevex.mu;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullService extends Service
{
	/**
	 * Asset read on every Init; its JSON holds the "serve", "period" and "once" sections.
	 */
	private final String fileName = "PushData.txt";
	
	private final String dataName = "data";
	/**
	 * Public static flag read by StartService; a scheduled message is shown only while it is true.
	 */
	public static boolean isAppOnBackgound = true;
	private String mainActivityName;
	private int icon, labelRes;

	/**
	 * 24 hours in milliseconds (86,400,000), the alarm delay used when no entry yields a nearer
	 * target.
	 */
	private final long DefaultSleepTime = 1000 * 3600 * 24;
	private long sleepTime = DefaultSleepTime;
	private boolean isPush = true;
	private long lastLoginTime;
	
	/**
	 * Set by SetSleepTime when a target was found, and cleared by Init and HandleServe; it tells
	 * the next StartService whether content is due.
	 */
	private boolean isCanPush = false;

	private AlarmManager am;
	/**
	 * Message picked by the last Init and shown by the next StartService; it keeps its old value
	 * when no entry matches.
	 */
	private String content;
	/**
	 * Notification id: 0 for period messages and 1 for once messages, so cancel(1) in
	 * SaveLastLoginTime removes only the latter.
	 */
	private int pushID = 0;

	/**
	 * Set in onCreate and cleared in onDestroy, so the receiver can tell whether a live service
	 * can take a message directly.
	 */
	public static PullService instance = null;

	public static PullService GetInstance()
	{
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		instance = this;
		super.onCreate();

		try
		{
			// The app's own icon and label resource are reused as the notification icon and title.
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), 0);
			icon = ai.icon;

			labelRes = ai.labelRes;

			SharedPreferences data = getSharedPreferences(dataName, Context.MODE_PRIVATE);

			mainActivityName = data.getString("mainActivityName", null);
			// With no stored value the current time is used, so a first run counts as a fresh
			// login and the five-day period window in Init is open.
			lastLoginTime = data.getLong("lastLoginTime", System.currentTimeMillis());
			isPush = data.getBoolean("isPush", true);

			CommonBaseActivity.Print(" ------------------ PullService : onCreate: "
					+ mainActivityName + " : " + lastLoginTime + " : " + isPush);
		}
		catch (Exception e)
		{
			e.getMessage();
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		CommonBaseActivity.Print(" ------------------ PullService : onDestroy");

		instance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// A null intent skips the extras, and only the scheduling steps run.
			if (intent != null)
			{
				if (intent.hasExtra("mainActivityName"))
				{
					mainActivityName = intent.getStringExtra("mainActivityName");
					SaveData("mainActivityName", mainActivityName);
				}
				// Only the key's presence matters; its value is ignored and the current time is
				// stored instead.
				if (intent.hasExtra("lastLoginTime"))
				{
					SaveLastLoginTime();
				}
				if (intent.hasExtra("msg"))
				{
					PushMsg(intent.getStringExtra("msg"));
				}
			}

			// Order matters: StartService shows the message from the previous Init and then runs
			// Init, which sets the new sleepTime that SetPushAlarm uses next.
			StartService();
			SetPushAlarm();

		}
		catch (Exception e)
		{
			CommonBaseActivity.Print(" --- kot push.onStartCommand exception: " + e.getMessage());
			e.printStackTrace();
		}

		return super.onStartCommand(intent, 1, startId);
	}

	/** 设置闹钟 */
	private void SetPushAlarm()
	{
		Intent intentAlarm = new Intent();
		intentAlarm.setClass(this, PullService.class);

		// Request code 0 with the same intent gives the same PendingIntent each time, so am.set
		// replaces the earlier alarm instead of adding another.
		PendingIntent pi = PendingIntent.getService(this, 0, intentAlarm, 0);
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// With the default sleepTime the alarm fires 24 hours from now and starts this service
		// again, repeating the cycle.
		long triggerAtTime = System.currentTimeMillis() + sleepTime;
		am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
	}

	private void StartService()
	{
		CommonBaseActivity.Print("pullService : StartService\u9225\u65ba\ufffd\u64f2tart check: " + isCanPush
				+ "--" + content + "--" + mainActivityName + ":" + getPackageName() + ""
				+ isAppOnBackgound);

		if (isPush && isCanPush && isAppOnBackgound)
			PushMsg(content);

		Init();

		CommonBaseActivity.Print("------------------ PullService : StartService : " + isCanPush
				+ "--" + content + "--" + sleepTime);
	}

	private void Init()
	{
		// Resets the scheduling state; each handler below can only shorten sleepTime, so the
		// nearest target across all entries wins.
		isCanPush = false;
		sleepTime = DefaultSleepTime;
		pushID = 0;

		try
		{
			// 读取文件
			String jsonInfo = new String(read(getResources().getAssets().open(fileName)));

			JSONObject pushInfo = new JSONObject(jsonInfo);
			// An empty object leaves the defaults: no push and a 24-hour alarm.
			if (pushInfo == null || pushInfo.length() <= 0)
				return;

			// 赛服
			JSONObject serve = pushInfo.getJSONObject("serve");
			// A true result (before the open time, or after the serve window) ends Init with
			// pushing off and the 24-hour default.
			if (serve != null && HandleServe(serve.optString("open"), serve.optInt("days")))
				return;

			// 长期生存
			if (System.currentTimeMillis() < lastLoginTime + 1000 * 3600 * 24 * 5)
			{
				JSONArray period = pushInfo.getJSONArray("period");

				for (int i = 0; i < period.length(); ++i)
				{
					JSONObject p = period.getJSONObject(i);

					// A later entry overwrites content only if it yields a nearer target, since
					// HandlePeriod succeeds only through SetSleepTime.
					if (HandlePeriod(p.optString("time"), p.optString("loop")))
						content = p.optString("content");
				}
			}

			// 临时事件
			JSONArray once = pushInfo.getJSONArray("once");
			for (int i = 0; i < once.length(); ++i)
			{
				JSONObject o = once.getJSONObject(i);
				int onceday = HandleOnce(o.getJSONArray("time"));
				if (onceday != 0)
				{
					pushID = 1;
					// "(day)" becomes the matched offset, e.g. offset 3 turns "back in (day) days"
					// into "back in 3 days".
					content = o.optString("content").replaceAll("\\(day\\)",
							String.valueOf(onceday));
				}
			}
		}
		catch (Exception e)
		{
			CommonBaseActivity.Print(" --- kot push.Init exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds a calendar for today at the HH:mm:ss time and offers it as a target; an empty loop
	 * means daily, and "w" followed by digits means those weekdays.
	 */
	@SuppressLint("NewApi")
	private boolean HandlePeriod(String time, String loop) throws ParseException
	{
		if (time.isEmpty())
			return false;

		Calendar nowCal, targetCal;
		nowCal = Calendar.getInstance();
		targetCal = Calendar.getInstance();

		Date d = new SimpleDateFormat("HH:mm:ss").parse(time);
		int hour = d.getHours();
		int minute = d.getMinutes();
		int seconds = d.getSeconds();

		targetCal.set(Calendar.HOUR_OF_DAY, hour);
		targetCal.set(Calendar.MINUTE, minute);
		targetCal.set(Calendar.SECOND, seconds);
		targetCal.set(Calendar.MILLISECOND, 0);

		// 每天
		if (loop.equalsIgnoreCase(""))
		{
			// A time already passed today moves to tomorrow, e.g. 08:00 checked at 10:00 becomes
			// tomorrow 08:00.
			if (targetCal.before(nowCal))
				targetCal.add(Calendar.DATE, 1);

			if (SetSleepTime(targetCal))
				return true;
		}
		// 每周
		else if (loop.length() > 1 && loop.toLowerCase().charAt(0) == 'w')
		{
			for (int i = 1; i < loop.length(); ++i)
			{
				// Digit d maps to Calendar day d+1, so '0' is Sunday (1) and '6' Saturday (7);
				// "w15" tries Monday, then Friday.
				int week = loop.charAt(i) - '0' + 1;
				targetCal.set(Calendar.DAY_OF_WEEK, week);

				if (targetCal.before(nowCal))
					targetCal.add(Calendar.DAY_OF_WEEK, 7);

				// Returns at the first digit whose date shortens sleepTime; the remaining digits
				// are not tried.
				if (SetSleepTime(targetCal))
					return true;

				// Restores today's date while keeping the time of day, so the next digit is
				// measured from this week and not from a week moved forward.
				targetCal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH));
			}
		}
		return false;
	}

	/**
	 * Tries each day offset from the last login and returns the first that lands in the future
	 * nearer than sleepTime, else 0.
	 */
	private int HandleOnce(JSONArray array) throws JSONException
	{
		Calendar lastCal = Calendar.getInstance();
		lastCal.setTimeInMillis(lastLoginTime);

		for (int i = 0; i < array.length(); ++i)
		{
			int onceday = array.getInt(i);

			lastCal.add(Calendar.DATE, onceday);

			if (SetSleepTime(lastCal))
				return onceday;

			// Undoes the offset so each entry is measured from the login date, e.g. [1,3] tests
			// login+1 and then login+3, not login+4.
			lastCal.add(Calendar.DATE, -onceday);
		}

		return 0;
	}

	/**
	 * Returns false, letting Init go on, only when serveTime is empty or now is past the open time
	 * and within serveDays of the later of the open time and the first launch; otherwise it clears
	 * isCanPush and returns true.
	 */
	@SuppressLint("NewApi")
	private boolean HandleServe(String serveTime, int serveDays) throws ParseException
	{
		CommonBaseActivity.Print("HandleServe: " + serveTime + "," + serveDays);
		if (serveTime.isEmpty())
			return false;

		Date sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serveTime);

		Calendar nowCal, targetCal;
		nowCal = Calendar.getInstance();
		targetCal = Calendar.getInstance();
		targetCal.setTime(sd);

		if (nowCal.after(targetCal))
		{
			SharedPreferences data = getSharedPreferences(dataName, Context.MODE_PRIVATE);
			long first = data.getLong("firstLoginTime", 0);

			// The first launch after opening is stored once and reused on later runs.
			if (first == 0)
			{
				first = System.currentTimeMillis();
				SharedPreferences.Editor editor = data.edit();
				editor.putLong("firstLoginTime", first);
				editor.commit();
			}

			// The window starts at the later of the two, e.g. open on day 0, first launch on day 2
			// and 7 days give a window until day 9.
			if (first > targetCal.getTimeInMillis())
				targetCal.setTimeInMillis(first);

			targetCal.add(Calendar.DATE, serveDays);
			if (nowCal.before(targetCal))
				return false;
		}

		CommonBaseActivity.Print("");
		isCanPush = false;
		return true;
	}

	private String PrintTime(long time)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
		String d1 = format.format(time);
		CommonBaseActivity.Print(" --- PullService\u9286\u4fberintCalendar: " + d1);

		return " --- PullService\u9286\u4fberintCalendar: " + d1;
	}

	private boolean SetSleepTime(Calendar calendar)
	{
		return SetSleepTime(calendar.getTimeInMillis());
	}

	/**
	 * Accepts only a future target nearer than the current sleepTime, e.g. sleepTime 24h and a
	 * target in 5h set sleepTime to 5h and return true, then a target in 8h returns false.
	 */
	private boolean SetSleepTime(long target)
	{
		long time = target - System.currentTimeMillis();
		if (time < sleepTime && time > 0)
		{
			isCanPush = true;

			sleepTime = time;
			return true;
		}

		return false;
	}

	/** 推送消息 */
	public void PushMsg(String msg)
	{
		// Builds a notification that brings mainActivityName in this package to the front;
		// exceptions are logged and not rethrown.
		try
		{
			CommonBaseActivity.Print(" ---------- kot PullService::notifyPushMsg:"
					+ mainActivityName);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// This Notification only carries the ticker, time and defaults into the builder below.
			Notification notification = new Notification(icon, getResources().getText(labelRes),
					System.currentTimeMillis());

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

			PrintTime(System.currentTimeMillis());

			Intent notificationIntent = new Intent();
			notificationIntent.setComponent(new ComponentName(getPackageName(), mainActivityName));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// With labelRes as the request code and FLAG_UPDATE_CURRENT, every push shares one
			// PendingIntent, which is updated each time.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, labelRes,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new Notification.Builder(this).setSmallIcon(icon).setTicker(notification.tickerText).setWhen(notification.when)
					.setContentTitle(getResources().getText(labelRes)).setContentText(msg).setContentIntent(pendingIntent)
					.setDefaults(notification.defaults).setAutoCancel(true).build();
			// pushID picks whether this replaces the earlier period (0) or once (1) notification.
			notificationManager.notify(pushID, notification);
		}
		catch (Exception e)
		{
			CommonBaseActivity.Print(" --- kot push.notifyPushMsg exception: " + e.toString());
			e.printStackTrace();
		}
	}

	private void SaveData(String name, String str)
	{
		SharedPreferences data = getSharedPreferences(dataName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(name, str);
		editor.commit();
	}

	/** 保存上次登录时间 */
	public void SaveLastLoginTime()
	{
		CommonBaseActivity.Print("save last login time!");

		// 重置推送
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the once notification, whose offsets were counted from the previous login.
		nm.cancel(1);

		// Resets the five-day period window and the base for once offsets; both take effect at the
		// next Init.
		lastLoginTime = System.currentTimeMillis();

		SharedPreferences data = getSharedPreferences(dataName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putLong("lastLoginTime", lastLoginTime);
		editor.commit();
	}

	/** 开关 */
	public void IsPush(boolean flag)
	{
		CommonBaseActivity.Print("PullService.IsPush: " + isPush);
		// Persisted so onCreate restores it; only scheduled messages check it, while PushMsg does
		// not.
		isPush = flag;
		SharedPreferences data = getSharedPreferences(dataName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean("isPush", isPush);
		editor.commit();
	}

	/**
	 * Copies the stream in 1 KB chunks to its end and closes it; on a read error it returns the
	 * bytes read so far.
	 */
	public static byte[] read(InputStream inStream)
	{
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[1024];

			int len = -1;

			while ((len = inStream.read(buffer)) != -1)
			{
				outSteam.write(buffer, 0, len);
			}

			inStream.close();
		}
		catch (Exception e)
		{
			System.out.println(" --- kot push.notifyPushMsg exception");
			e.printStackTrace();
		}

		return outSteam.toByteArray();
	}
}
