// Stand-in for the speech SDK's FlowerCollector (usage statistics): logs each event it is given.
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {
	public static void onEvent(Context context, String eventId) {
		Log.d("FlowerCollector", "event " + eventId);
	}
}
