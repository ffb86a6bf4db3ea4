/*
 * Opens the login plugin's SQLite database at version 1 and, on first creation, builds the user
 * table and the two float menu tables. Upgrades only log the version change and alter nothing.
 */
package com.velvonex.plugin.login.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.base.utils.Log;

/**
 * 登录插件自己的数据库：user 表（UserDao）和两级浮动菜单表（FloatMenuDao）。
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String DB_NAME = "jh_login_plugin_db";

    /**
     * Package-private, so only code in this package creates the helper.
     */
    DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("login DBHelper onCreate");
        // uid is unique, so there is one row per account; create_time and update_time are not null
        // and must be supplied by every insert.
        db.execSQL("create table if not exists user " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid varchar(64) unique, " +
                "user_name varchar(64), " +
                "phone_number varchar(20), " +
                "password varchar(64), " +
                "user_type SMALLINT(1), " +
                "bind_phone varchar(20), " +
                "access_token varchar(128), " +
                "age INTEGER, " +
                "is_certification SMALLINT(1), " +
                "register_time INTEGER, " +
                "create_time INTEGER not null, " +
                "update_time INTEGER not null" +
                ");");
        // One column list shared by both menu tables; %s is where the second-level table's extra
        // column goes, so the two stay in step.
        String menuColumns = "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "menu_id varchar(64), " +
                "%s" +
                "menu_name varchar(64), " +
                "uid varchar(64), " +
                "show_red_dot SMALLINT(1), " +
                "create_time INTEGER not null, " +
                "update_time INTEGER not null" +
                ");";
        // Formatting with an empty string drops the placeholder, leaving the first-level table
        // without parent_menu_pid.
        db.execSQL("create table if not exists level_one_float_menu " + String.format(menuColumns, ""));
        db.execSQL("create table if not exists level_two_float_menu "
                + String.format(menuColumns, "parent_menu_pid varchar(64), "));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("login DBHelper onUpgrade " + oldVersion + " to " + newVersion);
    }
}
