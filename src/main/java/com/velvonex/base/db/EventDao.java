/*
 * Buffers tracked events in the event table and hands them back in one batch. add inserts a tag
 * and a click time, queryEventData reads every row along with its id, and deleteAll removes the
 * rows up to a given id. Because ids only grow, deleting up to the highest id that was read keeps
 * any event added in between. Each call opens the database and closes it.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.statistics.EventBean;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EventDao {

    private static EventDao mInstance;
    private DBHelper mDBHelper;

    /**
     * Only the first call builds the instance; later calls reuse it regardless of the context
     * passed.
     */
    public static EventDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EventDao(context);
        }
        return mInstance;
    }

    private EventDao(Context context) {
        mDBHelper = new DBHelper(context);
    }

    public void add(EventBean eventBean) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("event_tag", eventBean.getEventTag());
        values.put("click_time", eventBean.getClickTime());
        long result = db.insert(DBHelper.EVENT_TABLE, null, values);

        if (result == -1) {
            Log.e(String.format("EventDao add %s error", eventBean.getEventTag()));
        } else {
            Log.d(String.format("EventDao add %s success", eventBean.getEventTag()));
        }
        values.clear();
        db.close();
    }

    public void deleteAll(int maxID) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // 0 removes every row; any other value keeps the newer rows, for example 42 deletes ids 1
        // through 42 and keeps 43 onward.
        if (maxID == 0) {
            db.delete(DBHelper.EVENT_TABLE, null, null);
        } else {
            db.delete(DBHelper.EVENT_TABLE, "id <= " + maxID, null);
        }
        db.close();
    }

    public List<EventBean> queryEventData() {
        Cursor cursor = null;
        List<EventBean> list = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        try {
            // There is no where or order clause, so every stored event comes back; the id is read
            // so the highest one can be passed to deleteAll.
            cursor = db.query(DBHelper.EVENT_TABLE, new String[]{"click_time", "event_tag", "id"},
                    null, null, null, null, null);

            while (cursor.moveToNext()) {
                EventBean eventBean = new EventBean();
                eventBean.setClickTime(cursor.getString(0));
                eventBean.setEventTag(cursor.getString(1));
                eventBean.setId(cursor.getInt(2));
                list.add(eventBean);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            // On a failure the events read so far are returned instead of an exception.
            e.printStackTrace();
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }
}
