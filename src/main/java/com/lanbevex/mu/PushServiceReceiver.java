/*
 * Routes system and JPush broadcasts. Boot starts PullService so its alarm cycle resumes. A custom
 * message is shown through the running service or passed to a new service start as a "msg" extra.
 * All other handled actions are only logged.
 */
package com.lanbevex.mu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class PushServiceReceiver extends BroadcastReceiver
{

	public static int p = -1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		CommonBaseActivity.Print("[MyReceiver] onReceive - " + intent.getAction());

		if ((Intent.ACTION_BOOT_COMPLETED).equals(intent.getAction()))
		{
			// Started without extras, so the service reloads its settings from preferences and
			// only reschedules.
			context.startService(new Intent(context, PullService.class));
		}
		else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			CommonBaseActivity.Print("[MyReceiver] \ufffd\ufffd\ufffd\ufffdRegistration Id : "
					+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{

			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			CommonBaseActivity.Print("" + msg);

			// A live instance shows the message at once; otherwise onStartCommand picks it up from
			// the extra after onCreate has restored the activity name.
			if (PullService.GetInstance() != null)
				PullService.GetInstance().PushMsg(msg);
			else
			{
				CommonBaseActivity.Print("[MyReceiver] PullService is null");
				Intent in = new Intent(context, PullService.class);
				in.putExtra("msg", msg);
				context.startService(in);
			}

		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			CommonBaseActivity.Print("");
			// The notification id is only logged; no further action is taken here.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			CommonBaseActivity.Print("" + notifactionId);

		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			CommonBaseActivity.Print("[MyReceiver] \ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0368\u05aa");

		}
		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
			CommonBaseActivity.Print("[MyReceiver] \ufffd\u00fb\ufffd\ufffd\u0575\ufffd\ufffd\ufffdRICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		}
		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
		{
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE,
					false);
			CommonBaseActivity.Print("[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		}
	}
}
