/*
 * Drives the ChannelInterface entry points from a plain activity and checks three things:
 * dispatcher answers (kept in heard as "code data"), request bodies the SdkServer recorded, and
 * GDTAction reports. The helpers build on one another. init agrees to privacy and hands back
 * READ_PHONE_STATE, and login taps quick game and returns the session. verify posts that session
 * to getUserInfo the way a game server would, and loginAndAnswer feeds the user id back through
 * onLoginRsp, then waits for the float menu. setUp clears five singleton fields by reflection so
 * that no test inherits another's state.
 */
package prj.chameleon.velvonex_sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qq.gdt.action.GDTAction;
import com.velvonex.base.db.EventDao;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.parse.project.ProjectManager;
import com.velvonex.core.privacy.PrivacyAgreementOverViewActivity;
import com.velvonex.plugin.login.api.AccountAction;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.db.FloatMenuDao;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

/** The SDK's jobs from ChannelInterface, called the way the game's MainActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class VelvonexSdkChannelAPITest {

    private final List<String> heard = new ArrayList<>();
    /**
     * Null data is joined as text, so an answer with no data reads like "0 null".
     */
    private final IDispatcherCb cb = (code, data) -> heard.add(code + " " + data);
    private Activity game;

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class.
        stubs.server.SdkServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Sets each named static field to null so the singleton is built again for the new
        // activity. A renamed field throws NoSuchFieldException and fails setUp.
        for (Object[] f : new Object[][]{{LoginPlugin.class, "mLoginPlugin"}, {AccountAction.class, "instance"},
                {UserDao.class, "mInstance"}, {FloatMenuDao.class, "mInstance"}, {EventDao.class, "mInstance"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Storage is granted up front; init then expects READ_PHONE_STATE to be the first
        // permission asked.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Same polling as elsewhere: up to 200 rounds of 50 ms, idling the main looper each time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String last() {
        // Gives "" on an empty list so that the startsWith and equals checks inside waitFor never
        // throw.
        return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
    }

    /**
     * getNextStartedActivity consumes intents, so any that name other screens are dropped while
     * polling. The one-slot array carries the match out of the lambda.
     */
    private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(game).getNextStartedActivity();
            if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private View view(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text or content description contains the given text, and returns the
        // first one found or null.
        game.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Privacy agreed, READ_PHONE_STATE granted and handed back as MainActivity hands it on. */
    private void init() throws Exception {
        ChannelInterface.init(game, true, cb);
        PrivacyAgreementOverViewActivity privacy = open(PrivacyAgreementOverViewActivity.class);
        privacy.findViewById(ResourceUtils.getId(privacy, "jh_agree")).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result is handed on as MainActivity would, and init's success is code 0 with no
        // data.
        ChannelInterface.onRequestPermissionsResult(game, asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> last().equals("0 null"));
    }

    /** Quick game on the login index; returns the session the game gets. */
    private String login() throws Exception {
        ChannelInterface.login(game, cb, () -> heard.add("account logout"));
        open(LoginIndexActivity.class).findViewById(R.id.jh_quick_game).performClick();
        // A login success reads "0 {json}", so substring(2) leaves the JSON.
        waitFor(() -> last().startsWith("0 {"));
        JSONObject answer = new JSONObject(last().substring(2));
        assertEquals("uid", answer.getString("uid"));
        return answer.getString("session_id");
    }

    /** The game server's part: it checks the session with the SDK server and learns the user id. */
    private static String verify(String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://sdk-server.example/getUserInfo").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The session goes in as access_token, nested under velvonex_token.
            out.write(("{\"velvonex_token\":{\"access_token\":\"" + session + "\"}}").getBytes(UTF_8));
        }
        // Reads only the first line of the answer and takes content.user.user_id from it.
        String line = new Scanner(c.getInputStream(), "UTF-8").nextLine();
        return new JSONObject(line).getJSONObject("content").getJSONObject("user").getString("user_id");
    }

    private String loginAndAnswer() throws Exception {
        init();
        String uid = verify(login());
        // A code-0 answer carrying the verified uid is accepted; the float menu labelled 菜单
        // appearing shows that the SDK has started.
        assertTrue(ChannelInterface.onLoginRsp("{\"code\":0,\"loginInfo\":{\"uid\":\"" + uid + "\"}}"));
        waitFor(() -> view("菜单") != null);
        return uid;
    }

    /**
     * Every field comes from actionType; for example, type 2 gives server s2 or S2, role r2 and
     * level 12.
     */
    private static UserUploadParam role(int actionType, String name) {
        UserUploadParam p = new UserUploadParam();
        p.setActionType(actionType);
        p.setServerId("s" + actionType);
        p.setServerName("S" + actionType);
        p.setRoleId("r" + actionType);
        p.setRoleName(name);
        p.setRoleLevel(10 + actionType);
        p.setRolePower("300");
        return p;
    }

    /**
     * Reports pile up across calls, so the tests compare counts taken before and after an action.
     */
    private static int reports(String prefix) {
        int n = 0;
        for (String r : GDTAction.reports()) n += r.startsWith(prefix) ? 1 : 0;
        return n;
    }

    @Test
    public void initAndLoginGiveZeroWithTheChannelSession() throws Exception {
        init();
        assertNotNull(stubs.server.SdkServer.lastBody("/deviceActive"));
        String session = login();
        assertFalse(session.contains("\n") || session.contains("+") || session.contains("/"));
        // The URL-safe session decodes to "velvonex#210001#" followed by a 32-character part.
        String[] parts = new String(Base64.decode(session, Base64.URL_SAFE), UTF_8).split("#");
        assertEquals("velvonex", parts[0]);
        assertEquals("210001", parts[1]);
        assertEquals(32, parts[2].length());
        assertEquals("0 null", heard.get(0));
    }

    @Test
    public void loginAnswerStartsTheSdkAndPlayerInfoAnswers41() throws Exception {
        init();
        String session = login();
        String uid = verify(session);
        // An answer with code 1 is refused, and the user id is not stored.
        assertFalse(ChannelInterface.onLoginRsp("{\"code\":1,\"loginInfo\":{\"uid\":\"" + uid + "\"}}"));
        assertNotEquals(uid, ProjectManager.getInstance().getProject().getUserInfo().getUserId());

        assertTrue(ChannelInterface.onLoginRsp("{\"code\":0,\"loginInfo\":{\"uid\":\"" + uid + "\"}}"));
        assertEquals(uid, ProjectManager.getInstance().getProject().getUserInfo().getUserId());
        assertEquals(session, ProjectManager.getInstance().getProject().getUserInfo().getAccessToken());
        waitFor(() -> view("菜单") != null);
        waitFor(() -> String.valueOf(stubs.server.SdkServer.lastBody("/getReportInfo")).contains(uid));

        ChannelInterface.getPlayerInfo(game, cb);
        waitFor(() -> last().startsWith("41 "));
        // substring(3) drops "41 ". The player-info flags are compared as the strings "false".
        JSONObject info = new JSONObject(last().substring(3));
        assertEquals(0, info.getInt("age"));
        assertEquals("false", info.getString("is_adult"));
        assertEquals("false", info.getString("real_name_authentication"));
    }

    @Test
    public void roleTypesOneToThreeAreUploadedOthersOnlyKept() throws Exception {
        loginAndAnswer();
        int levels = reports("UPDATE_LEVEL");
        String[] events = {"enter_game", "create_role", "role_update"};
        // Types 1 to 3 send enter_game, create_role and role_update to /agent/log, in that order.
        for (int type = 1; type <= 3; type++) {
            ChannelInterface.uploadUserData(game, role(type, "角色" + type));
            String event = events[type - 1];
            waitFor(() -> String.valueOf(stubs.server.SdkServer.lastBody("/agent/log")).contains(event));
        }
        ChannelInterface.uploadUserData(game, role(6, "角色6"));
        // Type 6 adds no UPDATE_LEVEL report, so the four calls add exactly 3.
        assertEquals(levels + 3, reports("UPDATE_LEVEL"));

        view("菜单").performClick();
        ((View) view("福利").getParent()).performClick();
        // The welfare page shows 角色3, the last role of types 1 to 3, not role 6.
        waitFor(() -> "角色3".equals(((TextView) game.findViewById(R.id.tv_rold_name)).getText().toString()));
    }

    @Test
    public void buyOpensThePayScreenAndUnpaidGivesFour() throws Exception {
        loginAndAnswer();
        // PayParam sets no server name, yet the order body below carries "S6", which comes from
        // this kept type-6 role.
        ChannelInterface.uploadUserData(game, role(6, "角色6"));
        PayParam pay = new PayParam();
        pay.setRealPayMoney(600);
        pay.setOrderId("99|ab" + System.nanoTime());
        pay.setProductID("20206");
        pay.setProductName("钻石");
        pay.setProductCount(60);
        pay.setRoleId("r6");
        pay.setRoleName("角色6");
        pay.setServerId("s6");
        ChannelInterface.buy(game, pay, cb);
        PayActivity screen = open(PayActivity.class);
        assertTrue(stubs.server.SdkServer.lastBody("/sdkOrder").contains("\"server_name\":\"S6\""));
        WebView page = screen.findViewById(R.id.jh_pay_web_view);
        ((JSHook) shadowOf(page).getJavascriptInterface(PayActivity.ANDROID)).jhGetObject("{\"jhGet\":\"alipay\"}");
        // PayTask is not set to paid, so Alipay answers unpaid and buy's callback gets code 4 with
        // no data.
        waitFor(() -> last().equals("4 null"));
    }

    @Test
    public void floatMenuLogoutTellsTheListenerAndLogoutGives22() throws Exception {
        loginAndAnswer();
        view("菜单").performClick();
        ((View) view("个人").getParent()).performClick();
        game.findViewById(R.id.jh_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The float menu's logout goes to the account-logout runnable given to login, not to the
        // dispatcher.
        assertEquals("account logout", last());

        ChannelInterface.logout(game, cb);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22 null", last());
    }

    @Test
    public void exitDialogGives25WithContent32ToQuitAnd33ToPlayOn() throws Exception {
        // Each pair is a dialog button and the content code it should give: the negative button
        // gives 32 and the positive gives 33, both under code 25.
        int[][] choices = {{AlertDialog.BUTTON_NEGATIVE, 32}, {AlertDialog.BUTTON_POSITIVE, 33}};
        for (int[] choice : choices) {
            ChannelInterface.exit(game, cb);
            ShadowAlertDialog.getLatestAlertDialog().getButton(choice[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(last().startsWith("25 "));
            assertEquals(choice[1], new JSONObject(last().substring(3)).getInt("content"));
        }
    }

    @Test
    public void lifecycleReachesTheSdkAndPauseReportsStatistics() throws Exception {
        init();
        login();
        int starts = reports("START_APP");
        ChannelInterface.onCreate(game);
        ChannelInterface.onStart(game);
        ChannelInterface.onResume(game);
        // onResume alone adds exactly one START_APP report.
        assertEquals(starts + 1, reports("START_APP"));
        ChannelInterface.onPause(game);
        // Pausing sends the jhsdk_first_open event; the remaining calls only have to run without
        // throwing.
        waitFor(() -> String.valueOf(stubs.server.SdkServer.lastBody("/agent/log")).contains("jhsdk_first_open"));
        ChannelInterface.onWindowFocusChanged(game, true);
        ChannelInterface.onSaveInstanceState(game, new Bundle());
        ChannelInterface.onConfigurationChanged(game, new Configuration());
        ChannelInterface.onNewIntent(game, new Intent());
        ChannelInterface.onActivityResult(game, 1, Activity.RESULT_OK, null);
        ChannelInterface.onStop(game);
        ChannelInterface.onRestart(game);
        ChannelInterface.onDestroy(game);
    }
}
