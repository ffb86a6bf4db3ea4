/*
 * Stores and reads red-dot flags for two levels of menu items in SQLite through one lazily created
 * shared instance. The save methods insert one row per item into level_one_float_menu or
 * level_two_float_menu and stamp the create and update times with the same value. The query
 * methods look up a row by menu id plus user id, and updateLevelOneMenuItemRedDot sets the flag of
 * a level-one row by its row id. Every method opens its own database handle from the shared
 * DBHelper and closes it before returning, so no handle stays open between calls.
 */
package com.velvonex.plugin.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.LevelTwoFloatMenuItem;
import com.velvonex.base.utils.TimeUtil;

public class FloatMenuDao {

    /**
     * Created on the first getInstance call; the Context given then is the one passed to DBHelper,
     * and contexts passed on later calls are ignored.
     */
    private static FloatMenuDao mInstance;

    private DBHelper mDBHelper;

    private FloatMenuDao(Context context) {
        mDBHelper = new DBHelper(context);
    }

    public static FloatMenuDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatMenuDao(context);
        }
        return mInstance;
    }

    /**
     * The id here is the row's own id column, not menu_id; the flag is stored as 1 or 0, which
     * matches the == 1 test in the query methods.
     */
    public void updateLevelOneMenuItemRedDot(long id, boolean isShowRedDot) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("show_red_dot", isShowRedDot ? 1 : 0);
        long flag = db.update("level_one_float_menu", contentValues, "id=?", new String[]{id + ""});
        if (flag == -1) {
            Log.e("FloatMenuDao updateLevelOneMenuItemRedDot error");
        } else {
            Log.d("FloatMenuDao updateLevelOneMenuItemRedDot success");
        }
        contentValues.clear();
        db.close();
    }

    /**
     * Always inserts a new row; nothing checks whether the same menu_id and uid pair is already
     * stored, and queryLevelOneMenuItem is the way to look that up first.
     */
    public long saveLevelOneMenuItem(LevelOneFloatMenuItem levelOneFloatMenuItem) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("menu_id", levelOneFloatMenuItem.getMenuId());
        contentValues.put("menu_name", levelOneFloatMenuItem.getMenuName());
        contentValues.put("uid", levelOneFloatMenuItem.getUserId());
        // 是否显示红点
        contentValues.put("show_red_dot", levelOneFloatMenuItem.isShowRedDot());
        // The timestamp is read once and used for both columns, so a fresh row has create_time
        // equal to update_time.
        long unixTime = TimeUtil.unixTime();
        contentValues.put("create_time", unixTime);
        contentValues.put("update_time", unixTime);
        // insert returns the new row id, or -1 if SQLite rejected the row, and that value is
        // passed back unchanged to the caller.
        long flag = db.insert("level_one_float_menu", null, contentValues);
        if (flag == -1) {
            Log.e("FloatMenuDao saveLevelOneMenuItem data error");
        } else {
            Log.d("FloatMenuDao saveLevelOneMenuItem data success");
        }
        contentValues.clear();
        db.close();
        return flag;
    }

    public long saveLevelTwoMenuItem(LevelTwoFloatMenuItem levelTwoFloatMenuItem) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("menu_id", levelTwoFloatMenuItem.getMenuId());
        // parent_menu_pid is written here, but queryLevelTwoMenuItem does not select it, so items
        // that method returns leave that field unset.
        contentValues.put("parent_menu_pid", levelTwoFloatMenuItem.getParentMenuPid());
        contentValues.put("menu_name", levelTwoFloatMenuItem.getMenuName());
        contentValues.put("uid", levelTwoFloatMenuItem.getUserId());
        // 是否显示红点
        contentValues.put("show_red_dot", levelTwoFloatMenuItem.isShowRedDot());
        long unixTime = TimeUtil.unixTime();
        contentValues.put("create_time", unixTime);
        contentValues.put("update_time", unixTime);
        long flag = db.insert("level_two_float_menu", null, contentValues);
        if (flag == -1) {
            Log.e("FloatMenuDao saveLevelTwoMenuItem data error");
        } else {
            Log.d("FloatMenuDao saveLevelTwoMenuItem data success");
        }
        contentValues.clear();
        db.close();
        return flag;
    }

    /**
     * Returns null when no row matches or the query throws; if several rows share the menuId and
     * userId, each pass overwrites the item, so the last row the cursor yields is the one
     * returned.
     */
    public LevelTwoFloatMenuItem queryLevelTwoMenuItem(String menuId, String userId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = null;
        LevelTwoFloatMenuItem levelTwoFloatMenuItem = null;
        try {
            cursor = db.query("level_two_float_menu",
                    new String[]{"id", "uid", "menu_name", "menu_id", "show_red_dot"},
                    "menu_id=? and uid=?", new String[]{menuId, userId}, null, null, null);
            while (cursor.moveToNext()) {
                levelTwoFloatMenuItem = new LevelTwoFloatMenuItem();
                levelTwoFloatMenuItem.setId(cursor.getInt(0));
                levelTwoFloatMenuItem.setUserId(cursor.getString(1));
                levelTwoFloatMenuItem.setMenuName(cursor.getString(2));
                levelTwoFloatMenuItem.setMenuId(cursor.getString(3));
                // Any stored value other than 1, for example 0, reads as false.
                levelTwoFloatMenuItem.setShowRedDot(cursor.getShort(4) == 1);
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
        return levelTwoFloatMenuItem;
    }

    /**
     * Same lookup as queryLevelTwoMenuItem but against level_one_float_menu: it returns null when
     * nothing matches or on error, and the last match wins when there are several.
     */
    public LevelOneFloatMenuItem queryLevelOneMenuItem(String menuId, String userId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = null;
        LevelOneFloatMenuItem levelOneFloatMenuItem = null;
        try {
            cursor = db.query("level_one_float_menu",
                    new String[]{"id", "uid", "menu_name", "menu_id", "show_red_dot"},
                    "menu_id=? and uid=?", new String[]{menuId, userId}, null, null, null);
            while (cursor.moveToNext()) {
                levelOneFloatMenuItem = new LevelOneFloatMenuItem();
                levelOneFloatMenuItem.setId(cursor.getInt(0));
                levelOneFloatMenuItem.setUserId(cursor.getString(1));
                levelOneFloatMenuItem.setMenuName(cursor.getString(2));
                levelOneFloatMenuItem.setMenuId(cursor.getString(3));
                levelOneFloatMenuItem.setShowRedDot(cursor.getShort(4) == 1);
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
        return levelOneFloatMenuItem;
    }

}
