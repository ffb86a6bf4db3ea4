/*
 * A lazily made singleton keeps the current user's id, set through updateUserData. saveEvent
 * writes a timestamped event row at once, and reportData later reads all stored rows, sends them
 * with that id and, on an accepted reply, deletes up to the highest id it sent. A refused or
 * failed send deletes nothing, so those rows go out again on the next reportData.
 */
package com.velvonex.base.statistics;

import android.content.Context;

import com.velvonex.base.db.EventDao;
import com.velvonex.base.network.Bean;
import com.velvonex.base.network.Url;
import com.velvonex.base.network.base.CallBack;
import com.velvonex.base.network.base.HttpRequest;
import com.velvonex.base.network.base.ResponseFailure;
import com.velvonex.base.network.base.ResponseSuccess;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's own statistics: events are stored in the event table as they happen and sent to the
 * log server in one batch (with the logged-in user's id) when reportData runs; only the sent rows
 * are cleared, and only when the server took them.
 */
public class VelvonexStatisticsUtil {

    private static VelvonexStatisticsUtil mInstance;
    /**
     * Stays null until updateUserData is called, and the report then carries whatever value it
     * holds at send time.
     */
    private String mUserId;

    public static synchronized VelvonexStatisticsUtil getInstance() {
        if (mInstance == null) {
            mInstance = new VelvonexStatisticsUtil();
        }
        return mInstance;
    }

    public void updateUserData(String userId) {
        mUserId = userId;
    }

    public void saveEvent(Context context, String eventTag) {
        EventBean eventBean = new EventBean();
        eventBean.setEventTag(eventTag);
        // Stores the TimeUtil.unixTime value as its decimal text, matching the string click_time
        // field.
        eventBean.setClickTime(String.valueOf(TimeUtil.unixTime()));
        EventDao.getInstance(context).add(eventBean);
    }

    public void reportData(final Context context) {
        List<EventBean> events = EventDao.getInstance(context).queryEventData();
        // With no stored events, no request is made at all.
        if (events.isEmpty()) {
            return;
        }
        // The highest id in the batch is kept so the success handler can pass it to deleteAll;
        // with rows 4, 5 and 9 it is 9.
        int maxId = 0;
        for (EventBean event : events) {
            maxId = Math.max(maxId, event.getId());
        }
        // Copied into a final local so the anonymous callback can read it.
        final int sentMaxId = maxId;
        Map<String, Object> params = new TreeMap<>();
        Bean.User user = new Bean.User();
        user.setUserId(mUserId);
        params.put("user", user);
        params.put("event", events);
        new HttpRequest.HttpRequestBuilder().addContext(context)
                .addParams(params)
                .addUrl(Url.AGENT_LOG)
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        // optInt gives 0 when "ret" is missing or not a number, so only an
                        // explicit 1 clears rows.
                        if (result.getResponseContent().optInt("ret") == 1) {
                            EventDao.getInstance(context).deleteAll(sentMaxId);
                            Log.d("reportData success, sent up to id " + sentMaxId);
                        } else {
                            Log.e("reportData refused: " + result.getResponseContent().optString("msg"));
                        }
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        // Nothing is deleted here, so the same rows are sent again by the next
                        // reportData.
                        Log.e("reportData fail, msg is " + result.getMessage());
                    }
                });
    }
}
