/*
 * Calls ChannelApi through its deprecated overloads with the common callback and bean types. It
 * follows one session in order: init, login, the game server's token check, player info, role
 * upload, pay, exit dialog, and logout. Every callback result is appended to the heard list, so
 * each step waits on or checks the most recent entry. The stub SDK server takes the place of the
 * game server and records request bodies, which the test also reads.
 */
package com.velvonex.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.velvonex.base.db.EventDao;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.common.bean.LoginInfo;
import com.velvonex.common.bean.OrderInfo;
import com.velvonex.common.bean.PlayerBean;
import com.velvonex.common.bean.UserInfo;
import com.velvonex.common.bean.UserUploadBean;
import com.velvonex.common.interfaces.CallBackListener;
import com.velvonex.common.interfaces.ExitCallBackLister;
import com.velvonex.core.parse.project.ProjectManager;
import com.velvonex.plugin.login.api.AccountAction;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.ui.LoginIndexActivity;
import com.velvonex.plugin.pay.ui.JSHook;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.sdk.mkt.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.SdkServer;

/** The deprecated overloads, as old callers use them, with the common beans. */
@RunWith(RobolectricTestRunner.class)
public class ChannelApiTest {

    /**
     * Results from every callback in arrival order: success values as they are, failures as
     * "failure " + code + message.
     */
    private final List<Object> heard = new ArrayList<>();

    /**
     * One generic listener shape serves every API call; T only fixes the success type the caller
     * expects.
     */
    private <T> CallBackListener<T> old() {
        return new CallBackListener<T>() {
            public void onSuccess(T t) { heard.add(t); }
            public void onFailure(int errorCode, String errorMsg) { heard.add("failure " + errorCode + errorMsg); }
        };
    }

    private Object last() {
        // null while nothing has been heard yet, so checks before the first callback are simply
        // false.
        return heard.isEmpty() ? null : heard.get(heard.size() - 1);
    }

    /**
     * Polls up to 200 times at 50 ms, idling the main looper each time, then asserts the
     * condition.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Takes started activities until one targets the wanted class, then builds it with that
     * intent.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The game server's part: it checks the code with the SDK server and learns the user id. */
    private static String verify(String token) throws Exception {
        // Posts the authorize code as an access token to /getUserInfo and reads
        // content.user.user_id from the first line of the reply.
        HttpURLConnection c = (HttpURLConnection) new URL(SdkServer.BASE + "/getUserInfo").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"velvonex_token\":{\"access_token\":\"" + token + "\"}}").getBytes(UTF_8));
        }
        String line = new Scanner(c.getInputStream(), "UTF-8").nextLine();
        return new JSONObject(line).getJSONObject("content").getJSONObject("user").getString("user_id");
    }

    @Test
    public void deprecatedOverloadsGiveTheirOldCallbacks() throws Exception {
        SdkServer.ensureStarted();
        // Clears the SDK's static singletons by reflection so the session starts without instances
        // from another test.
        for (Object[] f : new Object[][]{{LoginPlugin.class, "mLoginPlugin"}, {AccountAction.class, "instance"},
                {UserDao.class, "mInstance"}, {EventDao.class, "mInstance"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A plain Activity stands as the host game; the API is only ever given this activity and
        // its application.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferencesHelper.save(game, "IS_PRIVACY_AGREED", true);
        ChannelApi api = ChannelApi.getInstance();
        api.init(game, this.<String>old());
        // Init reports success with an empty string.
        waitFor(() -> "".equals(last()));
        api.setLogoutListener(this.<String>old());

        api.login(game, this.<LoginInfo>old());
        open(game, LoginIndexActivity.class).findViewById(R.id.jh_quick_game).performClick();
        waitFor(() -> last() instanceof LoginInfo);
        // The authorize code doubles as the access token, both for the token check and in the
        // UserInfo handed back.
        String code = ((LoginInfo) last()).getAuthorizeCode();
        UserInfo user = new UserInfo();
        user.setUserId(verify(code));
        user.setAccessToken(code);
        user.setExtraData("");
        // loginBack stores the game server's answer as the project's current user, which the next
        // assertion reads.
        api.loginBack(game, user);
        assertEquals(user.getUserId(), ProjectManager.getInstance().getProject().getUserInfo().getUserId());

        api.getPlayerInfo(game, this.<PlayerBean>old());
        waitFor(() -> last() instanceof PlayerBean);
        // The old player-info callback still delivers the bean with return code 104 and age "0".
        assertEquals(104, ((PlayerBean) last()).getRetCode());
        assertEquals("0", ((PlayerBean) last()).getAge());

        UserUploadBean role = new UserUploadBean();
        // Action type 2 is expected to be logged as create_role.
        role.setActionType(2);
        role.setRoleId("r1");
        role.setRoleName("老角色");
        role.setServerId("s1");
        role.setServerName("S1");
        role.setRoleLevel(5);
        api.uploadUserData(game, role);
        waitFor(() -> String.valueOf(SdkServer.lastBody("/agent/log")).contains("create_role"));

        OrderInfo order = new OrderInfo();
        // System.nanoTime makes the order number differ on each run.
        order.setCpOrderNo("old" + System.nanoTime());
        order.setCpMoney(600);
        order.setProductId("20206");
        order.setProductName("钻石");
        order.setProductCount(60);
        order.setRoleId("r1");
        order.setServerName("S1");
        api.pay(game, order, old());
        WebView page = open(game, PayActivity.class).findViewById(R.id.jh_pay_web_view);
        ((JSHook) shadowOf(page).getJavascriptInterface(PayActivity.ANDROID)).jhGetObject("{\"jhGet\":\"alipay\"}");
        // With code 0 and an empty message, the old failure callback records "failure " + 0 + "",
        // which is "failure 0".
        waitFor(() -> "failure 0".equals(last()));

        api.exit(game, new ExitCallBackLister() {
            public void onExitSuccess() { heard.add("exit"); }
            public void onExitCancel() { heard.add("cancel"); }
            public void onNotExitDialog() { heard.add("no dialog"); }
        });
        // The positive button of the exit dialog maps to onExitCancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", last());

        // Cleared so that last() can only be the logout result; logout is checked with no wait, so
        // its callback must arrive before logout returns.
        heard.clear();
        api.logout(game, old());
        assertEquals("", last());
    }
}
