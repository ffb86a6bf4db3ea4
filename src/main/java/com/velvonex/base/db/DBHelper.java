/*
 * Owns the SQLite file shared by the three DAOs in this package, each of which builds its own
 * DBHelper against the same DB_NAME. onCreate builds the event, game_cycle_time and order_polling
 * tables the first time the file is opened. onUpgrade only logs, so existing tables are left as
 * they are when the version changes.
 */
package com.velvonex.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.base.utils.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * existing installs go through onUpgrade instead of onCreate.
     */
    private static final int VERSION = 1;
    /**
     * The table-name constants below are package-private so the DAOs can use them, and they must
     * match the names in the create statements.
     */
    private static final String DB_NAME = "jh_middleware_sdk_db";
    //用户的事件记录表
    static final String EVENT_TABLE = "event";
    //游戏时间表
    static final String GAME_CYCLE_TIME_TABLE = "game_cycle_time";
    //订单轮询表
    static final String ORDER_POLLING_TABLE = "order_polling";

    /**
     * Building the helper does not open the file; onCreate runs on the first getReadableDatabase
     * or getWritableDatabase call against a new file.
     */
    DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d("DbHelper onCreate");
        String createEventSQL = "create table if not exists event " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "click_time varchar(128), " +
                "event_tag varchar(128)" +
                ");";
        sqLiteDatabase.execSQL(createEventSQL);

        // uid is unique, so each uid has at most one cycle row. The varchar time columns take text
        // affinity, so integers written by the DAO are stored as text and read back through
        // getInt.
        String createGameTimeSQL = "create table if not exists game_cycle_time " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid varchar(64) unique, " +
                "start_time varchar(20) not null, " +
                "end_time varchar(20), " +
                "total_time varchar(20) not null, " +
                "create_time INTEGER not null, " +
                "update_time INTEGER not null" +
                ");";
        sqLiteDatabase.execSQL(createGameTimeSQL);

        // is_arrived and retry_time are SMALLINT and so get integer affinity, which lets OrderDao
        // match is_arrived against the text "0" and compare retry_time<5 numerically.
        String createOrderPollingSQL = "create table if not exists order_polling" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "money INTEGER not null, " +
                "pay_type varchar(20) not null default 'unkown', " +
                "order_id varchar(64) not null, " +
                "product_id varchar(128) not null, " +
                "product_name varchar(64) not null, " +
                "pay_info varchar(64) not null, " +
                "product_count INTEGER not null, " +
                "is_arrived SMALLINT(1) not null, " +
                "retry_time SMALLINT(1) not null, " +
                "create_time INTEGER not null, " +
                "update_time INTEGER not null" +
                ");";
        sqLiteDatabase.execSQL(createOrderPollingSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only logs the two versions; no table is altered or dropped here.
        Log.d("DbHelper onUpgrade " + oldVersion + " to " + newVersion);
        if (oldVersion == newVersion) {
            Log.e("the database is already update");
        }
    }
}
