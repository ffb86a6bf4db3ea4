/*
 * Persists user accounts in the SQLite user table, keyed by the uid column, behind one lazily
 * created shared instance. saveUser inserts a full row, the update methods rewrite chosen columns
 * of the row with a given uid, and the query methods rebuild User objects from cursors, filtering
 * by user type when a non-zero type is given. The update_time column decides which user
 * getLatestLoginUser returns, so the result depends on which write methods stamp that column. Each
 * method takes and closes its own database handle.
 */
package com.velvonex.plugin.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

    /**
     * Column names of the user table, used by all statements in this class so that projections,
     * selections and writes stay in step.
     */
    private static final String PHONE_NUMBER  = "phone_number";
    private static final String UID           = "uid";
    private static final String IS_CERTIFICATION = "is_certification";
    private static final String USER_NAME     = "user_name";
    private static final String PASSWORD      = "password";
    private static final String USER_TYPE     = "user_type";
    private static final String REGISTER_TIME = "register_time";
    private static final String ACCESS_TOKEN  = "access_token";
    private static final String CREATE_TIME   = "create_time";
    private static final String UPDATE_TIME   = "update_time";
    private static final String AGE           = "age";
    private static final String BIND_PHONE    = "bind_phone";

    /**
     * Built from the application context on first use, so a passed Activity is not held; contexts
     * given on later calls are ignored.
     */
    private static UserDao mInstance;

    private DBHelper mDBHelper;

    private UserDao(Context context) {
        mDBHelper = new DBHelper(context);
    }

    public static UserDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Always inserts and does not look for an existing uid; hasUser is the method that answers
     * whether one is stored. Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public long saveUser(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(UID, user.getUserId());
        contentValues.put(USER_NAME, user.getUserName());
        contentValues.put(PHONE_NUMBER, user.getPhoneNumber());
        contentValues.put(PASSWORD, user.getPassword());
        contentValues.put(USER_TYPE, user.getUserType());
        contentValues.put(BIND_PHONE, user.getBindPhone());
        contentValues.put(ACCESS_TOKEN, user.getAccessToken());
        contentValues.put(AGE, user.getAge());
        contentValues.put(IS_CERTIFICATION, user.isCertification());
        contentValues.put(REGISTER_TIME, user.getRegisterTime());
        // The same timestamp goes into both create_time and update_time, so a freshly saved user
        // ranks as the most recently updated one for getLatestLoginUser until another row gets a
        // higher update_time.
        int unixTime = TimeUtil.unixTime();
        contentValues.put(CREATE_TIME, unixTime);
        contentValues.put(UPDATE_TIME, unixTime);
        long flag = db.insert("user", null, contentValues);
        if (flag == -1) {
            Log.e("UserDao saveUser data error");
        } else {
            Log.d("UserDao saveUser data success");
        }
        contentValues.clear();
        db.close();
        return flag;
    }

    /**
     * Overwrites the listed columns of each row with the user's uid, even with null values, except
     * phone_number, which keeps its old value when the User has none; among the update methods,
     * only updatePassword writes the password.
     */
    public void updateUser(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ACCESS_TOKEN, user.getAccessToken());
        contentValues.put(AGE, user.getAge());
        contentValues.put(USER_NAME, user.getUserName());
        contentValues.put(BIND_PHONE, user.getBindPhone());
        contentValues.put(REGISTER_TIME, user.getRegisterTime());
        contentValues.put(IS_CERTIFICATION, user.isCertification());
        contentValues.put(USER_TYPE, user.getUserType());
        // Refreshing update_time makes this user the one getLatestLoginUser returns next, unless
        // another row is stamped later.
        contentValues.put(UPDATE_TIME, TimeUtil.unixTime());
        if (user.getPhoneNumber() != null) {
            contentValues.put(PHONE_NUMBER, user.getPhoneNumber());
        }
        String where = String.format("%s=?", UID);
        long flag = db.update("user", contentValues, where, new String[]{user.getUserId()});
        if (flag == -1) {
            Log.e("UserDao updateUser error");
        } else {
            Log.d("UserDao updateUser success");
        }
        contentValues.clear();
        db.close();
    }

    /**
     * Removes every row whose uid matches; a uid with no row leaves the table unchanged.
     */
    public void deleteUser(String userId) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String where = String.format("%s=?", UID);
        long flag = db.delete("user", where, new String[]{userId});
        if (flag == -1) {
            Log.e("UserDao deleteUser data error");
        } else {
            Log.d("UserDao deleteUser data success");
        }
        db.close();
    }

    /**
     * Writes only phone_number and bind_phone; unlike the other update methods, it leaves
     * update_time as it was, so it does not change which user getLatestLoginUser picks.
     */
    public void updatePhone(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PHONE_NUMBER, user.getPhoneNumber());
        contentValues.put(BIND_PHONE, user.getBindPhone());
        String where = String.format("%s=?", UID);
        long flag = db.update("user", contentValues, where, new String[]{user.getUserId()});
        if (flag == -1) {
            Log.e("UserDao updatePhone error");
        } else {
            Log.e("UserDao updatePhone success");
        }
        contentValues.clear();
        db.close();
    }

    public void updatePassword(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PASSWORD, user.getPassword());
        contentValues.put(UPDATE_TIME, TimeUtil.unixTime());
        String where = String.format("%s=?", UID);
        long flag = db.update("user", contentValues, where, new String[]{user.getUserId()});
        if (flag == -1) {
            Log.e("UserDao updatePassword error");
        } else {
            Log.e("UserDao updatePassword success");
        }
        contentValues.clear();
        db.close();
    }

    public void updateCertificationStatus(User user) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Written explicitly as 1 or 0, so the getShort(6) == 1 test in getLatestLoginUser reads
        // it back as intended.
        contentValues.put(IS_CERTIFICATION, user.isCertification() ? 1 : 0);
        contentValues.put(UPDATE_TIME, TimeUtil.unixTime());
        String where = String.format("%s=?", UID);
        long flag = db.update("user", contentValues, where, new String[]{user.getUserId()});
        if (flag == -1) {
            Log.e("UserDao updateCertificationStatus error");
        } else {
            Log.e("UserDao updateCertificationStatus success");
        }
        contentValues.clear();
        db.close();
    }

    /**
     * A userType of 0 means no filter, and any other value limits rows to that user_type. Results
     * come newest create_time first. Only uid, name, password, token and type are read, so other
     * User fields keep their defaults. The list is empty when nothing matches or the query fails.
     */
    public List<User> queryAllUser(int userType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = null;
        List<User> userList = new ArrayList<>();
        try {
            if (userType == 0) {
                cursor = db.query(
                        "user",
                        new String[]{
                                UID,
                                USER_NAME,
                                PASSWORD,
                                ACCESS_TOKEN,
                                USER_TYPE
                        },
                        null, null, null, null, CREATE_TIME + " desc"
                );
            } else {
                // For example, queryAllUser(2) runs the selection user_type=? with the argument
                // "2".
                cursor = db.query(
                        "user",
                        new String[]{
                                UID,
                                USER_NAME,
                                PASSWORD,
                                ACCESS_TOKEN,
                                USER_TYPE
                        },
                        String.format("%s=?", USER_TYPE),
                        new String[]{String.valueOf(userType)},
                        null, null, CREATE_TIME + " desc"
                );
            }

            while (cursor.moveToNext()) {
                User user = new User();
                user.setUserId(cursor.getString(0));
                user.setUserName(cursor.getString(1));
                user.setPassword(cursor.getString(2));
                user.setAccessToken(cursor.getString(3));
                user.setUserType(cursor.getInt(4));
                userList.add(user);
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
        return userList;
    }

    /**
     * Returns true as soon as the cursor yields one row for the uid, and false when none exists or
     * the query throws.
     */
    public boolean hasUser(String uid) {
        boolean flag = false;
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("user",
                    new String[]{UID}, String.format("%s=?", UID),
                    new String[]{uid}, null, null, null);
            while (cursor.moveToNext()) {
                flag = true;
                break;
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
        return flag;
    }

    /**
     * Picks the row with the greatest update_time, optionally limited to one user type as in
     * queryAllUser; the limit "0,1" means offset 0 and one row. Returns null when the table, or
     * that type, has no rows or the query fails.
     */
    public User getLatestLoginUser(int userType) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = null;
        User user = null;
        try {
            if (userType == 0) {
                cursor = db.query(
                        "user",
                        new String[]{
                                UID, USER_NAME, PASSWORD, ACCESS_TOKEN, USER_TYPE,
                                AGE, IS_CERTIFICATION, REGISTER_TIME, BIND_PHONE,
                                PHONE_NUMBER
                        }, null, null, null, null,
                        String.format("%s desc", UPDATE_TIME), "0,1"
                );
            } else {
                cursor = db.query(
                        "user",
                        new String[]{
                                UID, USER_NAME, PASSWORD, ACCESS_TOKEN, USER_TYPE,
                                AGE, IS_CERTIFICATION, REGISTER_TIME, BIND_PHONE,
                                PHONE_NUMBER
                        },
                        String.format("%s=?", USER_TYPE),
                        new String[]{String.valueOf(userType)}, null, null,
                        String.format("%s desc", UPDATE_TIME), "0,1"
                );
            }

            // The column indexes follow the projection order above, so adding or reordering a
            // column there means shifting these getters to match.
            while (cursor.moveToNext()) {
                user = new User();
                user.setUserId(cursor.getString(0));
                user.setUserName(cursor.getString(1));
                user.setPassword(cursor.getString(2));
                user.setAccessToken(cursor.getString(3));
                user.setUserType(cursor.getInt(4));
                user.setAge(cursor.getInt(5));
                // Only a stored 1 counts as certified.
                user.setCertification(cursor.getShort(6) == 1);
                user.setRegisterTime(cursor.getInt(7));
                user.setBindPhone(cursor.getString(8));
                user.setPhoneNumber(cursor.getString(9));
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
        return user;
    }
}
