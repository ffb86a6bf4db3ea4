/*
 * Checks that events saved through VelvonexStatisticsUtil and through AnalysisUtils land in the
 * same EventDao table. reportData must post them to /agent/log together with the current user id,
 * and afterwards delete only the rows it sent. An event saved after reportData is called was not
 * in the sent batch, so it must still be stored when the report ends.
 */
package com.velvonex.base.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.velvonex.base.db.EventDao;
import com.velvonex.base.utils.AnalysisUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class VelvonexStatisticsUtilTest {

    @Test
    public void eventsAreStoredReportedWithTheUserAndOnlyTheSentOnesCleared() throws Exception {
        SdkServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        EventDao dao = EventDao.getInstance(context);
        // Empties the table first, so the counts below see only this test's rows.
        dao.deleteAll(0);
        VelvonexStatisticsUtil stats = VelvonexStatisticsUtil.getInstance();
        stats.updateUserData("u-stats");
        stats.saveEvent(context, "jhsdk_user_certification_success");
        AnalysisUtils.getInstance().saveAnalysisEvent(context, "ACCOUNT_LOGIN_SUCCESS");
        // One row from each of the two savers.
        assertEquals(2, dao.queryEventData().size());

        stats.reportData(context);
        // stored while the report is on its way: not part of it, so it stays
        stats.saveEvent(context, "jhsdk_first_open");
        List<EventBean> left = dao.queryEventData();
        // Polls for up to 10 s (200 × 50 ms), until the report's deletion leaves a single row.
        for (int i = 0; i < 200 && left.size() > 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            left = dao.queryEventData();
        }
        assertEquals(1, left.size());
        assertEquals("jhsdk_first_open", left.get(0).getEventTag());

        // The body the server last received on /agent/log holds a user object and an event array.
        JSONObject body = new JSONObject(SdkServer.lastBody("/agent/log"));
        assertEquals("u-stats", body.getJSONObject("user").getString("user_id"));
        JSONArray events = body.getJSONArray("event");
        assertEquals(2, events.length());
        // Index 1 is the second event saved, so the test expects the events in the order they were
        // stored.
        assertEquals("ACCOUNT_LOGIN_SUCCESS", events.getJSONObject(1).getString("event_tag"));
        assertTrue(events.getJSONObject(0).getLong("click_time") > 0);
    }
}
