/*
 * Moves legacy accounts stored as JSON under the "userall" preference into the user database by
 * logging each one in through HttpHelper. migrate parses the "person" array into static state and
 * calls migrateFrom at index 0; each login callback calls migrateFrom with the next index, so
 * accounts go one at a time in array order. The listener fires once the preference is empty,
 * unparsable or fully processed, and the last two cases remove it. The static fields mean calls to
 * migrate must not overlap.
 */
package com.velvonex.plugin.login.migrate;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.plugin.login.db.UserDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MigrateData {

    private static OnMigrateCompleteListener mOnMigrateCompleteListener;
    private static ArrayList<User> users = new ArrayList<>();
    private static JSONArray person;

    public interface OnMigrateCompleteListener{
        void onSuccess();
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }

    public static void migrate(Context context,OnMigrateCompleteListener listener) {
        mOnMigrateCompleteListener = listener;
        String userAll = SharedPreferencesHelper.getString(context,"userall");
        Log.d("userall length = "+userAll.length());
        if(userAll.equals("")){
            listener.onSuccess();
        }else {
            try {
                JSONObject object = new JSONObject(userAll);
                person = object.getJSONArray("person");
                // An empty array finishes at once, removing the preference without any network
                // call.
                migrateFrom(context,0,person.length());
            }catch (JSONException e){
                // Malformed JSON or a missing "person" key ends here; the listener is notified
                // before the value is removed.
                mOnMigrateCompleteListener.onSuccess();
                SharedPreferencesHelper.removeValue(context,"userall");
            }
        }
    }

    // Logs in each stored legacy account in turn, saving those that succeed.
    private static void migrateFrom(Context context, final int index, final int length) {
        Log.e("index = "+index+", length = "+length);
        if(index==length){
            Log.d("ArrayList<User> users = "+users);
            SharedPreferencesHelper.removeValue(context,"userall");
            mOnMigrateCompleteListener.onSuccess();
        }else {
            final String userName = person.optJSONObject(index).optString("name");
            final String password = person.optJSONObject(index).optString("password");
            User user = new User();
            user.setUserName(userName);
            user.setPassword(password);
            HttpHelper.accountLogin(context, user, new HttpCallBack<User>() {
                @Override
                public void onFinished(ResponseResult<User> result) {
                    // Only status code 4 saves the account, as type 1 with the response's user id;
                    // both branches advance to the next index, so a failed login skips just that
                    // entry.
                    if (result.getStatusCode() == 4) {
                        User user = new User();
                        user.setUserId(result.getData().getUserId());
                        user.setUserName(userName);
                        user.setPassword(password);
                        user.setUserType(1);
                        users.add(user);
                        UserDao.getInstance(context).saveUser(user);
                        migrateFrom(context,index+1,length);
                    }else {
                        migrateFrom(context,index+1,length);
                    }
                }
            });
        }
    }
}
