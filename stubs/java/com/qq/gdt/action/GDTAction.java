// Stand-in for the ad-tracking SDK's GDTAction (init and logAction): keeps the ids given at init
// and, instead of sending, logs each report as one line and records it for tests to read.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    private static final List<String> REPORTS = new ArrayList<>();
    private static String sActionSetId;

    public static void init(Context context, String actionSetId, String secretKey) {
        if (actionSetId == null || actionSetId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            Log.e("GDTAction", "init: actionSetId and secretKey are required");
            return;
        }
        sActionSetId = actionSetId;
        Log.i("GDTAction", "init " + actionSetId + " for " + context.getPackageName());
    }

    public static void logAction(String actionType) {
        logAction(actionType, new JSONObject());
    }

    public static synchronized void logAction(String actionType, JSONObject actionParam) {
        if (sActionSetId == null) {
            Log.e("GDTAction", "logAction " + actionType + " before init, dropped");
            return;
        }
        String line = actionType + " " + actionParam;
        Log.i("GDTAction", "report " + sActionSetId + ": " + line);
        REPORTS.add(line);
    }

    /** The reports made so far, oldest first, e.g. "PURCHASE {\"value\":600}". */
    public static synchronized List<String> reports() {
        return REPORTS;
    }
}
