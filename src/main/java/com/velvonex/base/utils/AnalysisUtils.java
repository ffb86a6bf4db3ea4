package com.velvonex.base.utils;

import android.content.Context;

import com.velvonex.base.statistics.VelvonexStatisticsUtil;

/**
 * Analysis events of the login and float-menu screens; they go to the same store and report as
 * every other statistics event.
 */
public class AnalysisUtils {

    private static AnalysisUtils mInstance;

    public static synchronized AnalysisUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AnalysisUtils();
        }
        return mInstance;
    }

    /**
     * Only hands the tag to VelvonexStatisticsUtil.saveEvent; nothing is kept or filtered here.
     */
    public void saveAnalysisEvent(Context context, String eventTag) {
        VelvonexStatisticsUtil.getInstance().saveEvent(context, eventTag);
    }
}
