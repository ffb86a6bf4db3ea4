/*
 * End-to-end Robolectric tests of the game's MainActivity against the stub SDK server. host resets
 * the SDK singletons and recorded Unity messages before each test, so tests don't see each other's
 * state. game() and login() bring the activity up to a logged-in session, and each test then
 * drives one part of the flow. The helpers waitFor and open poll while idling the main looper.
 * Results are read in three ways: the log tag, the messages sent to UnityPlayer, and the last body
 * the stub server received on a path.
 */
package com.melvezo.jh;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.lanbevex.mu.PullService;
import com.unity3d.player.UnityPlayer;
import com.velvonex.base.db.EventDao;
import com.velvonex.base.utils.SharedPreferencesHelper;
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
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import prj.chameleon.channelapi.ChannelInterface;
import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Role data in the JSON form that the activity's role methods take; the same string serves
	 * both creating the role and entering the game.
	 */
	private static final String ROLE = "{\"roleId\":\"r9\",\"roleName\":\"阿瑞斯\",\"roleLevel\":\"12\",\"zoneId\":\"3\",\"zoneName\":\"三区\","
			+ "\"balance\":\"100\",\"vip\":\"2\",\"partyName\":\"无\",\"roleCTime\":\"1600000000\",\"fighting\":\"3000\"}";
	private Application app;

	@Before
	public void host() throws Exception {
		// The stub server stays up across tests, so ensureStarted only starts it the first time.
		SdkServer.ensureStarted();
		// Clears static singleton fields by reflection. Otherwise instances built on an earlier
		// test's application and database would carry over into this test.
		for (Object[] f : new Object[][]{{ChannelInterface.class, "sSdk"}, {LoginPlugin.class, "mLoginPlugin"}, {AccountAction.class, "instance"},
				{UserDao.class, "mInstance"}, {FloatMenuDao.class, "mInstance"}, {EventDao.class, "mInstance"}}) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		// Fixed Android id; the device post asserted at the end of
		// startAsksPermissionsOpensGameAndInits must contain it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
		// Empties the recorded Unity messages so that sent() only finds messages from the current
		// test.
		UnityPlayer.messages.clear();
		PullService.instance = null;
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds in all. It idles the main looper each time
	 * so that work posted to the main thread runs, and fails the test if the condition is still
	 * false at the end.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Drains started activities from the shadow until one targets the wanted class; any others
	 * taken on the way are dropped. It then builds that screen through setup with the captured
	 * intent, so its extras reach onCreate.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()))
				next[0] = i;
			return next[0] != null;
		});
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/**
	 * Matches a whole log line under the tag "lylx", not a substring.
	 */
	private static boolean logged(String line) {
		return ShadowLog.getLogsForTag("lylx").stream().anyMatch(l -> l.msg.equals(line));
	}

	/**
	 * Returns the text after the prefix of the first recorded message that has it, or null if none
	 * does.
	 */
	private static String sent(String prefix) {
		for (String m : UnityPlayer.messages.toArray(new String[0]))
			if (m.startsWith(prefix))
				return m.substring(prefix.length());
		return null;
	}

	private static String posted(String path) {
		// String.valueOf turns a missing body into "null", so callers can use contains without a
		// null check.
		return String.valueOf(SdkServer.lastBody(path));
	}

	/** The game server's part: it checks the session with the SDK server and answers the user id. */
	private static String verify(String session) throws Exception {
		// Posts the session as an access token to the stub's /getUserInfo endpoint. It reads the
		// first line of the reply and takes content.user.user_id from it.
		HttpURLConnection c = (HttpURLConnection) new URL(SdkServer.BASE + "/getUserInfo").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"velvonex_token\":{\"access_token\":\"" + session + "\"}}").getBytes(UTF_8));
		}
		String line = new Scanner(c.getInputStream(), "UTF-8").nextLine();
		return new JSONObject(line).getJSONObject("content").getJSONObject("user").getString("user_id");
	}

	/** The game after a start whose permissions and privacy consent were given before. */
	private MainActivity game() throws Exception {
		// Grants the four permissions and stores privacy consent, so MainActivity starts without
		// the permission screen and without the agreement screen.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		SharedPreferencesHelper.save(app, "IS_PRIVACY_AGREED", true);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Returns only after SDK init has logged success, because login and the other calls
		// follow.
		waitFor(() -> logged("初始化成功"));
		return m;
	}

	private JSONObject login(MainActivity m) throws Exception {
		// Login opens the SDK login screen. Clicking quick game logs in, and the SDK reports to
		// the game as message type 2 with a JSON payload.
		m.Login();
		open(m, LoginIndexActivity.class).findViewById(R.id.jh_quick_game).performClick();
		waitFor(() -> sent("SDKInterface.OnMessage: 2;") != null);
		JSONObject login = new JSONObject(sent("SDKInterface.OnMessage: 2;"));
		// Plays the game server: it checks the session with the SDK server and hands the resulting
		// uid back with code 0.
		m.loginRsp("{\"code\":0,\"loginInfo\":{\"uid\":\"" + verify(login.getString("session_id")) + "\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	@Test
	public void startAsksPermissionsOpensGameAndInits() throws Exception {
		// The launcher asks for its permissions as soon as it is set up, so the request is already
		// recorded.
		RequestPermissionsActivity launcher = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertEquals(4, asked.requestedPermissions.length);
		shadowOf(app).grantPermissions(asked.requestedPermissions);
		// new int[4] is all zeros, which is PackageManager.PERMISSION_GRANTED for each of the four
		// permissions.
		launcher.onRequestPermissionsResult(1, asked.requestedPermissions, new int[4]);
		MainActivity m = open(launcher, MainActivity.class);
		assertTrue(launcher.isFinishing());
		// On a first start the privacy agreement screen comes up, and init only goes ahead after
		// the agree button is clicked.
		open(m, PrivacyAgreementOverViewActivity.class).findViewById(R.id.jh_agree).performClick();
		waitFor(() -> logged("初始化成功"));
		// Waits until the device hash has been saved, which follows the device report to the
		// server.
		waitFor(() -> !app.getSharedPreferences("isfirstenter", 0).getString("devicemd5", "").isEmpty());
		assertTrue(posted("/connector/client").startsWith("func=device&device=a|5f3a9c0d2b7e4a61&"));
	}

	@Test
	public void loginTellsGameTheUserAndTakesGameServerAnswer() throws Exception {
		MainActivity m = game();
		JSONObject login = login(m);
		assertEquals(1, login.getInt("type"));
		assertEquals("0", login.getString("age"));
		assertEquals("velvonex_sdk", login.getString("channel_id"));
		assertEquals("210001", login.getString("game_channel_id"));
		assertFalse(login.getString("game_id").isEmpty());
		assertEquals(verify(login.getString("session_id")), ProjectManager.getInstance().getProject().getUserInfo().getUserId());
	}

	@Test
	public void roleDataPayLogoutAndExit() throws Exception {
		MainActivity m = game();
		login(m);
		m.CreateRole(ROLE);
		// Each role call posts to /agent/log in the background, so the test waits for the last
		// body to show the action and the role data.
		waitFor(() -> posted("/agent/log").contains("create_role") && posted("/agent/log").contains("阿瑞斯"));
		m.UpdatePlayerInfo(ROLE);
		waitFor(() -> posted("/agent/log").contains("enter_game"));
		m.UpdateLevel("{\"level\":\"13\",\"fighting\":\"3200\"}");
		waitFor(() -> posted("/agent/log").contains("role_update") && posted("/agent/log").contains("13"));

		// Per the parsing cases below, "6 ab|x 99 60钻石" gives money 600 (6 × 100), product id
		// "20206", and order number "99|ab". The order number joins the third field with the part
		// of the second field before '|'. The product name is 钻石 and the count is 60.
		m.PointOut("6 ab|x 99 60钻石");
		WebView page = open(m, PayActivity.class).findViewById(R.id.jh_pay_web_view);
		((JSHook) shadowOf(page).getJavascriptInterface(PayActivity.ANDROID)).jhGetObject("{\"jhGet\":\"alipay\"}");
		waitFor(() -> logged("sdk返回支付失败"));

		m.LoginOut();
		// Logout is reported to the game as message type 4 with the payload "null".
		waitFor(() -> "null".equals(sent("SDKInterface.OnMessage: 4;")));

		m.Exit();
		// The positive button of the first exit dialog keeps the game running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(m.isFinishing());
		m.Exit();
		SecurityManager host = System.getSecurityManager();
		// Intercepts System.exit so the JVM running the tests does not end. checkExit throws
		// instead, and the empty checkPermission allows everything else, including putting the old
		// manager back in finally.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// fail throws an AssertionError, which the catch below does not take. So the test
			// fails here if no exit was attempted.
			fail("quitting ends the process");
		} catch (SecurityException e) {
			// The negative button must quit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(host);
		}
		assertTrue(m.isFinishing());
	}

	@Test
	public void pointOutParsing() throws Exception {
		MainActivity m = game();
		login(m);
		// Only three fields, so no order is placed and a parameter error is logged.
		m.PointOut("6 ab 99");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("支付参数错误"));
		// Each row is the PointOut input, then the expected order number, money, product id,
		// product name, and count. A name with no leading number, like 月卡, gives count 1, and
		// product id "2020" followed by the money field gives "202030".
		String[][] cases = {{"6 ab|x 99 60钻石", "99|ab", "600", "20206", "钻石", "60"}, {"30 cd 77 月卡", "77|cd", "3000", "202030", "月卡", "1"}};
		for (String[] c : cases) {
			m.PointOut(c[0]);
			open(m, PayActivity.class);
			// The order is read from what the pay screen posted to /sdkOrder, so the PayActivity
			// must have started first.
			JSONObject order = new JSONObject(posted("/sdkOrder")).getJSONObject("cp_order");
			JSONObject product = order.getJSONObject("product");
			assertEquals(c[1], order.getString("cp_order_no"));
			assertEquals(c[2], order.getString("cp_money"));
			assertArrayEquals(new String[]{c[3], c[4], c[5]},
					new String[]{product.getString("product_id"), product.getString("product_name"), product.getString("product_count")});
		}
	}
}
