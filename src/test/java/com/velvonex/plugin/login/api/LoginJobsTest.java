/*
 * Drives the login plugin's screens end to end under Robolectric against the SdkServer, which is
 * started once per class. Every listener callback is recorded as a short string in events, and the
 * tests wait on that list. setUp clears the plugin singletons and the EventDao instance, then
 * builds a bare host activity. Tests call init and wait for its callback before calling login.
 * Each screen is reached by taking the next intent started by the launching activity and building
 * that activity from it. waitFor sleeps and idles the main looper in turns, so callbacks posted
 * back to the main thread get to run.
 */
package com.velvonex.plugin.login.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvonex.base.db.EventDao;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.login.ui.AccountRegisterActivity;
import com.velvonex.plugin.login.ui.ContactServiceActivity;
import com.velvonex.plugin.login.ui.ForgetPasswordStepOneActivity;
import com.velvonex.plugin.login.ui.LoginFailTipActivity;
import com.velvonex.plugin.login.ui.LoginIndexActivity;
import com.velvonex.plugin.login.ui.PhoneLoginActivity;
import com.velvonex.plugin.login.ui.ProtocolActivity;
import com.velvonex.sdk.mkt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Shared by unique(), so names and phone numbers sent to the long-lived server very likely
     * differ between tests and between runs.
     */
    private static final Random RND = new Random();
    /**
     * Callbacks in arrival order; only login successes carry data, the authorize code after the
     * "login:" tag.
     */
    private final List<String> events = new ArrayList<>();
    private Activity game;

    /**
     * One object serves as the init, login and logout listener, so every callback lands in the
     * same ordered list.
     */
    private final Recorder sdk = new Recorder();

    /**
     * Each callback appends a fixed tag; tests cut the code out of a login event with
     * substring(6), which is the length of "login:".
     */
    private class Recorder implements InitListener, LoginListener, LogoutListener {
        public void initSuccess() { events.add("init"); }
        public void initFail(int errorCode, String errorMsg) { events.add("initFail"); }
        public void onLoginSuccess(String authorizeCode) { events.add("login:" + authorizeCode); }
        public void onLoginFail(int errorCode, String errorMsg) { events.add("loginFail"); }
        public void onRegisterSuccess() { events.add("register"); }
        public void onRegisterFail() { events.add("registerFail"); }
        public void onLogoutSuccess() { events.add("logout"); }
        public void onLogoutFail() { events.add("logoutFail"); }
    }

    @BeforeClass
    public static void startServer() {
        SdkServer.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Null the static instances by reflection so that getInstance builds fresh objects, and
        // nothing held by an earlier test's objects is reused here.
        LoginRulesTest.resetSingletons();
        java.lang.reflect.Field dao = EventDao.class.getDeclaredField("mInstance");
        dao.setAccessible(true);
        dao.set(null, null);
        // A plain activity acts as the game: login intents, dialogs and toasts are all read from
        // it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Appends the given number of random decimal digits; unique("lg", 8) yields ten characters
     * such as lg and eight digits, within the 6 to 20 account length that verifyRules accepts.
     */
    private static String unique(String prefix, int digits) {
        StringBuilder b = new StringBuilder(prefix);
        for (int i = 0; i < digits; i++) b.append(RND.nextInt(10));
        return b.toString();
    }

    /**
     * Checks before each pause, so a condition that is already true costs no sleep; after 200
     * rounds of 50 ms (about ten seconds) the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Needs an event beyond index before and the latest event to match, so an older matching event
     * cannot satisfy the wait; after init (index 0), waitEvent(1, "login:") needs a second event.
     */
    private void waitEvent(int before, String prefix) throws InterruptedException {
        waitFor(() -> events.size() > before && lastEvent().startsWith(prefix));
    }

    /**
     * Returns an empty string when nothing is recorded yet, so startsWith in waitEvent does not
     * fail on an empty list.
     */
    private String lastEvent() {
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /**
     * Asserts that an intent was started and that it targets cls, then creates, starts and resumes
     * that activity with the intent.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent started) {
        assertNotNull(started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /**
     * Robolectric removes the intent it returns, so each started screen is seen once and a later
     * call yields the next one, or null.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits for the init callback before registering the logout listener and calling login; the
     * result of login is left to the caller.
     */
    private void initAndLogin() throws InterruptedException {
        LoginPlugin.getInstance().init(game, sdk);
        waitEvent(0, "init");
        LoginPlugin.getInstance().setLogoutListener(sdk);
        LoginPlugin.getInstance().login(game, sdk);
    }

    @Test
    public void firstLoginQuickGameRegisterAccountAndPhone() throws Exception {
        // The quick game path writes its saved account under external storage, checked by the
        // directory listing below.
        shadowOf(game.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initAndLogin();
        LoginIndexActivity index = open(LoginIndexActivity.class, next(game));
        click(index, R.id.jh_quick_game);
        // Quick game records register and then login, so with init at index 0 the wait needs index
        // 2 and the event before it must be register.
        waitEvent(1, "login:");
        assertEquals("register", events.get(events.size() - 2));
        assertTrue(index.isFinishing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "velvonex").listFiles();
        assertTrue(saved != null && saved.length > 0);

        // The index screen is reopened directly, since the first login already finished it.
        index = open(LoginIndexActivity.class, new Intent(game, LoginIndexActivity.class));
        click(index, R.id.jh_account_login);
        AccountRegisterActivity register = open(AccountRegisterActivity.class, next(index));
        // The toasts show the order of checks: empty account first, then the format ("ab#1" is
        // short and has '#'), then the unchecked protocol box.
        click(register, R.id.jh_enter_game);
        assertEquals("请先输入帐号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.jh_edit_account, "ab#1");
        type(register, R.id.jh_edit_password, "pass1234");
        click(register, R.id.jh_enter_game);
        assertEquals("帐号不符合要求", ShadowToast.getTextOfLatestToast());
        String name = unique("lg", 8);
        type(register, R.id.jh_edit_account, name);
        click(register, R.id.jh_enter_game);
        assertEquals("请先同意用户协议哦", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.jh_protocol_checkbox)).setChecked(true);
        // Saved so that the register event is expected exactly at this index and the login event
        // after it.
        int before = events.size();
        click(register, R.id.jh_enter_game);
        waitEvent(before, "login:");
        assertEquals("register", events.get(before));
        assertTrue(lastEvent().length() > "login:".length());

        click(register, R.id.jh_account_login);
        AccountLoginActivity login = open(AccountLoginActivity.class, next(register));
        type(login, R.id.jh_edit_account, name);
        // Each wrong password waits for a new error toast; the toast is reset so that the next
        // round cannot match the old one, and only the third failure starts LoginFailTipActivity,
        // from the game activity.
        for (int i = 1; i <= 3; i++) {
            type(login, R.id.jh_edit_password, "wrong999");
            click(login, R.id.jh_enter_game);
            waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            Intent tip = next(game);
            assertEquals(i == 3, tip != null && tip.getComponent().getClassName().equals(LoginFailTipActivity.class.getName()));
        }

        click(login, R.id.jh_phone_login);
        PhoneLoginActivity phoneLogin = open(PhoneLoginActivity.class, next(login));
        // "139" plus eight digits gives eleven digits starting with 13, the form
        // isPhoneNumberLegal accepts.
        String phone = unique("139", 8);
        type(phoneLogin, R.id.jh_edit_phone, phone);
        click(phoneLogin, R.id.jh_get_verify_code);
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server issued for this number, as a player would read it from a
        // message.
        type(phoneLogin, R.id.jh_edit_verify_code, SdkServer.lastCode(phone));
        ((CheckBox) phoneLogin.findViewById(R.id.jh_protocol_checkbox)).setChecked(true);
        before = events.size();
        click(phoneLogin, R.id.jh_enter_game);
        waitEvent(before, "login:");
        // A phone number that is new to the server registers before it logs in, and the phone
        // screen closes afterwards.
        assertEquals("register", events.get(before));
        assertTrue(phoneLogin.isFinishing());
    }

    @Test
    public void secondLoginAutoLoginsAndSwitchAccountLeadsToManualScreen() throws Exception {
        String name = unique("au", 8);
        // The server returns the new account's user id, which the game server's answer below must
        // carry.
        String uid = SdkServer.addAccount(name, "pass1234");
        initAndLogin();
        // With no stored user, login opens the index screen; the intent is taken here so that
        // later next(game) calls see only later screens.
        open(LoginIndexActivity.class, next(game));
        AccountLoginActivity login = open(AccountLoginActivity.class, new Intent(game, AccountLoginActivity.class));
        type(login, R.id.jh_edit_account, name);
        type(login, R.id.jh_edit_password, "pass1234");
        click(login, R.id.jh_enter_game);
        waitEvent(1, "login:");
        String code = lastEvent().substring(6);
        // Passes the game server's answer on; the user is stored without blocking, hence the wait
        // on hasUser.
        LoginPlugin.getInstance().onLoginResponse(game, uid, code);
        waitFor(() -> UserDao.getInstance(game).hasUser(uid));

        // With a stored user, login needs no screen: a fresh authorize code arrives and a welcome
        // dialog names the account.
        LoginPlugin.getInstance().login(game, sdk);
        waitEvent(2, "login:");
        assertFalse(lastEvent().equals("login:" + code));
        TextView welcome = ShadowDialog.getLatestDialog().findViewById(R.id.jh_account_welcome);
        assertEquals(name + "，欢迎回来", welcome.getText().toString());
        // Switch account in the welcome dialog reports logout to the registered listener.
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_switch_account).performClick();
        assertEquals("logout", lastEvent());

        // After switching, login opens the manual account screen with the stored name filled in.
        LoginPlugin.getInstance().login(game, sdk);
        AccountLoginActivity manual = open(AccountLoginActivity.class, next(game));
        assertEquals(name, ((EditText) manual.findViewById(R.id.jh_edit_account)).getText().toString());
        // the password starts shown; the first tap on the eye hides it
        EditText password = manual.findViewById(R.id.jh_edit_password);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(manual, R.id.jh_password_visibility);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // with no logout listener registered, switching account still leads to the manual screen
        LoginPlugin.getInstance().setLogoutListener(null);
        // Auto login runs again; the event count is taken first so that the wait needs a new login
        // event.
        int before = events.size();
        LoginPlugin.getInstance().login(game, sdk);
        waitEvent(before, "login:");
        ShadowDialog.getLatestDialog().findViewById(R.id.jh_switch_account).performClick();
        LoginPlugin.getInstance().login(game, sdk);
        open(AccountLoginActivity.class, next(game));
    }

    @Test
    public void forgetPasswordProtocolAndContactService() throws Exception {
        String name = unique("fp", 8);
        String phone = unique("137", 8);
        // Creates an account with a bound phone and reads its user id from the content object of
        // the server's JSON reply.
        String uid = new JSONObject(SdkServer.stub("account", "{\"user_name\":\"" + name + "\",\"password\":\"old12345\",\"mobile_phone\":\""
                + phone + "\"}")).getJSONObject("content").getString("user_id");
        initAndLogin();
        AccountLoginActivity login = open(AccountLoginActivity.class, new Intent(game, AccountLoginActivity.class));
        type(login, R.id.jh_edit_account, name);
        type(login, R.id.jh_edit_password, "old12345");
        click(login, R.id.jh_enter_game);
        waitEvent(1, "login:");
        // The user must be stored, because the reset flow below returns to the login screen with
        // the phone filled in.
        LoginPlugin.getInstance().onLoginResponse(game, uid, lastEvent().substring(6));
        waitFor(() -> UserDao.getInstance(game).hasUser(uid));
        click(login, R.id.jh_forget_password);
        ForgetPasswordStepOneActivity forget = open(ForgetPasswordStepOneActivity.class, next(login));
        type(forget, R.id.jh_edit_phone, phone);
        click(forget, R.id.jh_get_verify_code);
        // Waits for the server to hold a code rather than for a toast, then types that code.
        waitFor(() -> SdkServer.lastCode(phone) != null);
        type(forget, R.id.jh_edit_verify_code, SdkServer.lastCode(phone));
        click(forget, R.id.jh_next_step);
        // Step two appears inside the same activity; the reset button exists only after next step
        // succeeds.
        waitFor(() -> forget.findViewById(R.id.jh_reset_password) != null);
        type(forget, R.id.jh_edit_password, "new12345");
        click(forget, R.id.jh_reset_password);
        waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        AccountLoginActivity back = open(AccountLoginActivity.class, next(forget));
        assertEquals(phone, ((EditText) back.findViewById(R.id.jh_edit_account)).getText().toString());
        // Enter game is pressed without typing a password; the login that follows must succeed,
        // and the stored user then holds the new password.
        click(back, R.id.jh_enter_game);
        waitEvent(2, "login:");
        LoginPlugin.getInstance().onLoginResponse(game, uid, lastEvent().substring(6));
        // the saved account holds the new password
        waitFor(() -> "new12345".equals(UserDao.getInstance(game).getLatestLoginUser(0).getPassword()));

        // The privacy link opens ProtocolActivity while the register screen stays open, and the
        // loaded URL ends with the logo flag from MetaInfo.
        AccountRegisterActivity register = open(AccountRegisterActivity.class, new Intent(game, AccountRegisterActivity.class));
        click(register, R.id.jh_privacy_protocol);
        ProtocolActivity protocol = open(ProtocolActivity.class, next(register));
        assertFalse(register.isFinishing());
        assertEquals("隐私协议", ((TextView) protocol.findViewById(R.id.jh_protocol_title)).getText().toString());
        assertEquals("https://sdk-server.example/index.html#/secret_agree?hasLogo=" + MetaInfo.hasShowLogo(game),
                shadowOf((WebView) protocol.findViewById(R.id.jh_protocol_content)).getLastLoadedUrl());

        // The email text is loaded asynchronously; tapping it must copy that same text to the
        // clipboard.
        LoginFailTipActivity tip = open(LoginFailTipActivity.class, new Intent(game, LoginFailTipActivity.class));
        click(tip, R.id.jh_contact_service);
        ContactServiceActivity service = open(ContactServiceActivity.class, next(tip));
        TextView email = service.findViewById(R.id.jh_service_email);
        waitFor(() -> email.getText().length() > 0);
        click(service, R.id.jh_service_email);
        ClipboardManager clip = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(email.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void migrateDataLogsInLegacyAccountsAtInit() throws Exception {
        String name = unique("mg", 8);
        String uid = SdkServer.addAccount(name, "pass1234");
        // Legacy accounts are written under "userall" in the "velvonex_sdk" preferences: the same
        // name twice, once with the right password and once with a wrong one.
        game.getSharedPreferences("velvonex_sdk", Context.MODE_PRIVATE).edit().putString("userall",
                "{\"person\":[{\"name\":\"" + name + "\",\"password\":\"pass1234\"},"
                        + "{\"name\":\"" + name + "\",\"password\":\"wrong999\"}]}").commit();
        LoginPlugin.getInstance().init(game, sdk);
        waitEvent(0, "init");
        // Only one row is stored for that name, it is the server's user id, and the legacy key is
        // cleared to an empty string.
        assertEquals(1, UserDao.getInstance(game).queryAllUser(1).size());
        assertEquals(uid, UserDao.getInstance(game).getLatestLoginUser(1).getUserId());
        assertEquals("", SharedPreferencesHelper.getString(game, "userall"));
    }
}
