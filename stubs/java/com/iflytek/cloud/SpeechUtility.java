// Stand-in for the speech SDK's SpeechUtility: the one utility object the game creates with its app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	/**
	 * The params are ignored here; the SDK reads the app id from them.
	 */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null)
			utility = new SpeechUtility();
		return utility;
	}
}
