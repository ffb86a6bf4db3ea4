// Stand-in for the speech SDK's SpeechRecognizer. There is no microphone here: the recogniser "hears" the
// words in the system property "stubs.speech" (separated by spaces). When listening stops it hands them back
// as one result in the recogniser's JSON form, or an error when no words are set. Callbacks run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private RecognizerListener listener;
	private int sn;

	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null)
			recognizer.main.post(new Runnable() {
				public void run() {
					initListener.onInit(ErrorCode.SUCCESS);
				}
			});
		return recognizer;
	}

	/**
	 * Every key and value is ignored, so settings such as ASR_AUDIO_PATH change nothing here; the
	 * speech SDK applies them.
	 */
	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener l) {
		if (listener != null)
			return ErrorCode.ERROR_ENGINE_BUSY;
		listener = l;
		l.onBeginOfSpeech();
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
		final RecognizerListener l = listener;
		if (l == null)
			return;
		listener = null;
		final String words = System.getProperty("stubs.speech", "").trim();
		final int n = ++sn;
		main.post(new Runnable() {
			public void run() {
				l.onEndOfSpeech();
				if (words.isEmpty()) {
					l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦."));
					return;
				}
				l.onResult(new RecognizerResult(toJson(n, words.split("\\s+"))), true);
			}
		});
	}

	private static String toJson(int sn, String[] words) {
		try {
			JSONArray ws = new JSONArray();
			for (String w : words)
				ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", w))));
			return new JSONObject().put("sn", sn).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void cancel() {
		listener = null;
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
