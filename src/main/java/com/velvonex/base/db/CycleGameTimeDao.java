/*
 * Tracks one play-time cycle per uid in the game_cycle_time table. addCycleGameTime inserts the
 * row with a window from TimeUtil.unixTime() to that value plus 1296000, and updateCycleGameTime
 * overwrites the running total. queryCycleGameTime and isNextCycleGameTime read end_time, and once
 * the current time is past it they call setNextCycleGameTime to open a fresh window with
 * total_time 0. The row has to be added first: for an unknown uid the reads report -1 or false,
 * and the updates change nothing. Each call opens the database through this class's DBHelper and
 * closes it before returning.
 */
package com.velvonex.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;

public class CycleGameTimeDao {

    private static CycleGameTimeDao mInstance;
    private DBHelper mDBHelper;
    //定义列
    private static final String UID = "uid";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String TOTAL_TIME = "total_time";

    /**
     * Only the first call builds the instance; later calls return it and ignore the context they
     * pass.
     */
    public static CycleGameTimeDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CycleGameTimeDao(context);
        }
        return mInstance;
    }

    private CycleGameTimeDao(Context context) {
        mDBHelper = new DBHelper(context);
    }

    /**
     * Restarts the cycle at the current time, for example start 1000 and end 1297000, with
     * total_time back at 0.
     */
    private void setNextCycleGameTime(String uid) {
        // Only start_time, end_time and total_time change; uid, create_time and update_time keep
        // the values written by addCycleGameTime.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(START_TIME, TimeUtil.unixTime());
        values.put(END_TIME, TimeUtil.unixTime() + 1296000);
        values.put(TOTAL_TIME, 0);
        long result = db.update(DBHelper.GAME_CYCLE_TIME_TABLE,
                values, String.format("%s=?", UID), new String[]{uid});
        if (result == -1) {
            Log.e("CycleGameTimeDao setNextCycleGameTime error");
        } else {
            Log.d("CycleGameTimeDao setNextCycleGameTime success");
        }
        values.clear();
        db.close();
    }

    /**
     * 查询是否需要进行下一个时间周期计时
     *
     * @param uid
     * @return
     */
    public boolean isNextCycleGameTime(String uid) {
        Cursor cursor = null;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            cursor = db.query(DBHelper.GAME_CYCLE_TIME_TABLE,
                    new String[]{END_TIME},
                    String.format("%s=?", UID),
                    new String[]{uid},
                    null, null, null, null);
            //判断查询的数据的结束时间是否符合周期要求
            //符合则卡周期的计时修改下一周期计时，并返回true
            if (cursor.moveToNext()) {
                // end_time is declared varchar, so the number is stored as text and getInt parses
                // it back into an int.
                int endTime = cursor.getInt(0);
                // The check is strict: with end_time 1297000, a current time of 1297000 still
                // counts as inside the cycle, while 1297001 resets it. When the uid has no row,
                // control falls through and the method returns false.
                if (TimeUtil.unixTime() > endTime) {
                    Log.d("isNextCycleGameTime 进行下一个时间周期计时");
                    setNextCycleGameTime(uid);
                    return true;
                }
                return false;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return false;
    }

    /**
     * 本地记录时间更新
     *
     * @param uid  角色信息
     * @param time 时间
     */
    public void updateCycleGameTime(String uid, int time) {
        // Replaces total_time with the given value rather than adding to it, and leaves the window
        // alone, so the value passed must already be the full total for the current cycle.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TOTAL_TIME, time);
        // db.update returns the number of rows changed, so an unknown uid yields 0 and is logged
        // as a success.
        long result = db.update(DBHelper.GAME_CYCLE_TIME_TABLE,
                values, String.format("%s=?", UID), new String[]{uid});
        if (result == -1) {
            Log.e("CycleGameTimeDao updateCycleGameTime error");
        } else {
            Log.d("CycleGameTimeDao updateCycleGameTime success");
        }
        values.clear();
        db.close();
    }

    /**
     * 根据uid查询游戏时间
     *
     * @param uid
     * @return
     */
    public int queryCycleGameTime(String uid) {
        Cursor cursor = null;
        // Stays -1 when no row matches the uid or the query throws, which lets the caller tell a
        // missing cycle apart from a fresh one at 0.
        int queryTime = -1;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        try {
            cursor = db.query(DBHelper.GAME_CYCLE_TIME_TABLE,
                    new String[]{END_TIME, TOTAL_TIME},
                    String.format("%s=?", UID),
                    new String[]{uid},
                    null, null, null, null);
            //如果能取到参数
            //取结束时间
            //判断是否符合周期要求
            //不符合返回参数值
            //符合则调动创建新一个周期计时的函数，返回 0

            //如果取不到参数，返回 -1
            if (cursor.moveToNext()) {
                int endTime = cursor.getInt(0);
                // With end_time 1297000, a current time of 1297001 resets the row and yields 0,
                // while 1296999 returns the stored total_time from column 1.
                if (TimeUtil.unixTime() > endTime) {
                    Log.d("queryUserGameTime 进行下一个时间周期计时");
                    setNextCycleGameTime(uid);
                    queryTime = 0;
                } else {
                    queryTime = cursor.getInt(1);
                }
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return queryTime;
    }

    /**
     * 本地创建一个序列计时周期
     *
     * @param uid 角色uid
     * @return
     */
    public long addCycleGameTime(String uid) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(UID, uid);
        // One timestamp is read and reused, so start_time, create_time and update_time match and
        // end_time is exactly 1296000 later, for example 5000 and 1301000.
        int unixTime = TimeUtil.unixTime();
        values.put(START_TIME, unixTime);
        values.put(END_TIME, unixTime + 1296000);
        values.put(TOTAL_TIME, 0);
        values.put("create_time", unixTime);
        values.put("update_time", unixTime);
        // uid is unique in the table, so a second add for the same uid fails and returns -1;
        // otherwise the new row id is returned.
        long result = db.insert(DBHelper.GAME_CYCLE_TIME_TABLE, null, values);
        if (result == -1) {
            Log.e("CycleGameTimeDao addCycleGameTime data error");
        } else {
            Log.d("CycleGameTimeDao addCycleGameTime data success");
        }
        values.clear();
        db.close();
        return result;
    }
}
