// Stand-in for the ad-tracking SDK's ActionUtils: the typed reports, made through GDTAction.logAction.
package com.qq.gdt.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtils {
    public static void onRegister(String method, boolean isSuccess) {
        try {
            GDTAction.logAction("REGISTER", new JSONObject().put("method", method).put("is_success", isSuccess));
        } catch (JSONException ignored) {
        }
    }

    public static void onUpdateLevel(int level) {
        try {
            GDTAction.logAction("UPDATE_LEVEL", new JSONObject().put("level", level));
        } catch (JSONException ignored) {
        }
    }
}
