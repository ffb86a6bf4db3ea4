package com.lanbevex.mu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech recogniser's JSON result: "ws" holds one entry per word, whose "cw" lists the candidates.
 */
public class JsonParser
{
	/** Joins the first candidate of every word, e.g. {"ws":[{"cw":[{"w":"你好"}]},{"cw":[{"w":"世界"}]}]} gives "你好世界". */
	public static String parseIatResult(String json)
	{
		// On malformed JSON or a missing "ws", "cw" or "w" the error is only logged, and the words
		// joined so far come back, possibly an empty string.
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++)
				text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
		} catch (JSONException e) {
			CommonBaseActivity.Print("parseIatResult: " + e.getMessage());
		}
		return text.toString();
	}
}
