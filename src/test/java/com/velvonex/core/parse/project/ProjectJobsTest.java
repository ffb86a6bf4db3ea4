/*
 * Walks VelvonexProject, taken from ProjectManager, through the flows a game uses. Init runs from
 * the privacy screen to the init callback. Login goes through the SDK's own screens. The login
 * response starts the heartbeat and the real-name time limit, and the player is then certified
 * either through the certification screen or through the float menu. Recorder turns every listener
 * call into an entry of events, and the helpers wait on that list, or on started activities, while
 * pumping the main looper against the local SdkServer.
 */
package com.velvonex.core.parse.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.CycleGameTimeDao;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.certification.CertificationAction;
import com.velvonex.core.certification.CertificationActivity;
import com.velvonex.core.certification.CertificationListener;
import com.velvonex.core.parse.init.InitManager;
import com.velvonex.core.privacy.PrivacyAgreementOverViewActivity;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.ui.AccountLoginActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /**
     * Listener calls in the order they came; last() reads the newest one.
     */
    private final List<String> events = new ArrayList<>();
    private Activity game;
    private Project project;

    private final Recorder recorder = new Recorder();

    /**
     * One object serves as init, login and certification listener, so every callback lands in the
     * same list.
     */
    private class Recorder implements InitListener, LoginListener, CertificationListener {
        public void initSuccess() { events.add("init"); }
        public void initFail(int code, String msg) { events.add("initFail"); }
        /**
         * The authorize code is kept after the login: prefix, so that loginResponse can cut it out
         * as the access token.
         */
        public void onLoginSuccess(String authorizeCode) { events.add("login:" + authorizeCode); }
        public void onLoginFail(int code, String msg) { events.add("loginFail"); }
        public void onLogout() { events.add("logout"); }
        public void onCertified() { events.add("certified"); }
    }

    @Before
    public void setUp() throws Exception {
        SdkServer.ensureStarted();
        // the login store of this test's application, not of an earlier one
        Field dao = UserDao.class.getDeclaredField("mInstance");
        dao.setAccessible(true);
        dao.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front, so every flow below finds these two permissions already held.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        project = ProjectManager.getInstance().getProject();
    }

    @After
    public void tearDown() {
        // Server state set by one test must not reach the next one.
        SdkServer.reset();
    }

    /**
     * Idles the main looper every 50 ms for up to 10 s, then fails the test if the condition is
     * still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String last() {
        // Returns an empty string when nothing has been heard, so callers can use equals or
        // startsWith without an index check.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /**
     * Drains the activities started from the given one until one of class cls appears. Intents of
     * any other class that come before it are consumed and lost.
     */
    private Intent started(Activity from, Class<?> cls) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Takes the next start from the activity itself or, failing that, from its application, so a
     * screen opened with either context is found.
     */
    private static Intent nextScreen(Activity from) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> found[0] != null || (found[0] = shadowOf(from).getNextStartedActivity()) != null
                || (found[0] = shadowOf(from.getApplication()).getNextStartedActivity()) != null);
        return found[0];
    }

    private static void click(Activity a, String id) {
        a.findViewById(ResourceUtils.getId(a, id)).performClick();
    }

    /** A view of the float menu (over the game) showing this text or description, or null. */
    private View shown(String text) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(ResourceUtils.getId(a, id))).setText(text);
    }

    @Test
    public void initChainFromPrivacyToChannelInit() throws Exception {
        // The rest of the test applies only if ProjectManager hands out a VelvonexProject.
        assertTrue(project instanceof VelvonexProject);
        project.init(game, recorder);
        Intent privacy = started(game, PrivacyAgreementOverViewActivity.class);
        // Nothing may be reported before the agreement is given.
        assertTrue(events.isEmpty());
        click(Robolectric.buildActivity(PrivacyAgreementOverViewActivity.class, privacy).setup().get(), "jh_agree");
        // phone state held, device activated, no update offered, channel and login plugin ready
        waitFor(() -> last().equals("init"));
        assertTrue(InitManager.getInstance().getInitState());
        // Init must have posted a request to /deviceActive.
        assertNotNull(SdkServer.lastBody("/deviceActive"));
    }

    /** Signs a new account in through the login screens that the SDK opens; returns its user id. */
    private String loginThroughScreens() throws Exception {
        // A fresh account name for each call; the modulo keeps it to at most 8 digits after core.
        String name = "core" + System.nanoTime() % 100000000;
        String uid = SdkServer.addAccount(name, "secret1");
        // one heartbeat is the whole game time an uncertified player has
        SdkServer.setParam("span", 3600);
        // With privacy saved as agreed, init must go on without the agreement screen.
        SharedPreferencesHelper.save(game, "IS_PRIVACY_AGREED", true);
        SharedPreferencesHelper.save(game, "IS_SWITCH_ACCOUNT", true);
        project.init(game, recorder);
        waitFor(() -> last().equals("init"));
        project.login(game, recorder);
        // whatever login screen comes first leads on to account login
        Intent next = nextScreen(game);
        // Each screen before account login is built, its jh_account_login is clicked, and the
        // screen it opens is taken as the next one.
        while (!next.getComponent().getClassName().equals(AccountLoginActivity.class.getName())) {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            click(screen, "jh_account_login");
            next = nextScreen(screen);
        }
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class, next).setup().get();
        type(login, "jh_edit_account", name);
        type(login, "jh_edit_password", "secret1");
        click(login, "jh_enter_game");
        // Login has ended once the newest entry carries the authorize code.
        waitFor(() -> last().startsWith("login:"));
        return uid;
    }

    /** Hands the game server's answer for this user on, as the game does after a login. */
    private void loginResponse(String uid) throws Exception {
        UserInfo user = new UserInfo();
        user.setUserId(uid);
        // The authorize code from the login callback is handed back as the access token.
        user.setAccessToken(last().substring("login:".length()));
        project.onLoginResponse(game, user);
        // Registered here so that a later certification shows up as certified in events.
        CertificationAction.getInstance().addCertificationListener(recorder);
        // First waits for a /getReportInfo request that names this user.
        waitFor(() -> String.valueOf(SdkServer.lastBody("/getReportInfo")).contains(uid));
        // Then ten rounds of 100 ms give the work started by that answer time to settle.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginResponseRunsTheHeartbeatAndTheRealNameLimit() throws Exception {
        String uid = loginThroughScreens();
        // A user with an empty id must be ignored: the certification user stays the very same
        // object.
        UserInfo empty = new UserInfo();
        empty.setUserId("");
        UserInfo before = CertificationAction.getInstance().getUserInfo();
        project.onLoginResponse(game, empty);
        assertSame(before, CertificationAction.getInstance().getUserInfo());

        loginResponse(uid);
        // Moves the looper clock one 3600 s span plus 61 s. The stored cycle game time must then
        // be exactly 3600, no more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600 + 61));
        assertEquals(3600, CycleGameTimeDao.getInstance(game).queryCycleGameTime(uid));
        // After the time is used up, an /init request naming this user is expected.
        waitFor(() -> String.valueOf(SdkServer.lastBody("/init")).contains(uid));

        // The certification screen must open from the game without any call by the test.
        CertificationActivity certification = Robolectric.buildActivity(CertificationActivity.class,
                started(game, CertificationActivity.class)).setup().get();
        // Confirm with empty fields must be refused with a toast.
        click(certification, "jh_confirm");
        assertEquals("请输入完整的认证信息", ShadowToast.getTextOfLatestToast());
        type(certification, "jh_edit_name", "张三");
        type(certification, "jh_edit_id_card_number", "110101199001011237");
        click(certification, "jh_confirm");
        // The screen finishing marks the end of the certification request.
        waitFor(certification::isFinishing);
        assertEquals("实名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SdkServer.lastBody("/certification").contains("110101199001011237"));
        assertTrue(events.contains("certified"));
        // Certifying must not have logged the player out.
        assertFalse(events.contains("logout"));
    }

    @Test
    public void realNameFromTheFloatMenuEndsTheGameTimeLimit() throws Exception {
        loginResponse(loginThroughScreens());
        // The float menu over the game is found by its text or content description.
        waitFor(() -> shown("菜单") != null);
        shown("菜单").performClick();
        waitFor(() -> shown("个人") != null);
        ((View) shown("个人").getParent()).performClick();
        waitFor(() -> game.findViewById(ResourceUtils.getId(game, "jh_real_name_certification")) != null);
        click(game, "jh_real_name_certification");
        waitFor(() -> game.findViewById(ResourceUtils.getId(game, "jh_edit_real_name")) != null);
        type(game, "jh_edit_real_name", "张三");
        type(game, "jh_edit_id_card_number", "110101199001011237");
        click(game, "jh_confirm");
        waitFor(() -> events.contains("certified"));
        // The stored certification info must now say certified.
        assertTrue(CertificationAction.getInstance().getCertificationInfo().isCertification());
        // a whole limit of play later, no certification screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600 + 61));
        // Drains every activity the game started; none of them may be the certification screen.
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNotEquals(CertificationActivity.class.getName(), i.getComponent().getClassName());
        }
    }
}
