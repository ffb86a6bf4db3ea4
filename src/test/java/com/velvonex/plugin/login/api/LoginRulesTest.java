/*
 * Checks the plugin's local rules: the input checks in VerifyUtil, UserDao keeping one row per
 * user id, which screen login starts, and the count of failed logins. Each test begins with
 * cleared singletons and an init whose result is ignored. Screens are never opened: next() reports
 * only the class name of the intent the game activity started, or null.
 */
package com.velvonex.plugin.login.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.login.ui.LoginFailTipActivity;
import com.velvonex.plugin.login.ui.LoginIndexActivity;
import com.velvonex.plugin.login.ui.PhoneLoginActivity;
import com.velvonex.plugin.login.utils.VerifyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private Activity game;

    /**
     * Shared with LoginJobsTest. It nulls each named static field by reflection; if a field is
     * renamed, getDeclaredField throws and setUp fails.
     */
    static void resetSingletons() throws Exception {
        for (Object[] f : new Object[][]{{LoginPlugin.class, "mLoginPlugin"}, {AccountAction.class, "instance"},
                {UserDao.class, "mInstance"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Ignores every callback, for tests where only the started screen matters.
     */
    static final LoginListener NO_LOGIN = new LoginListener() {
        public void onLoginSuccess(String authorizeCode) { }
        public void onLoginFail(int errorCode, String errorMsg) { }
        public void onRegisterSuccess() { }
        public void onRegisterFail() { }
    };

    static void init(Activity game) {
        LoginPlugin.getInstance().init(game, new InitListener() {
            public void initSuccess() { }
            public void initFail(int errorCode, String errorMsg) { }
        });
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        init(game);
    }

    /**
     * Takes and removes the next started intent, so two calls never report the same screen.
     */
    private String next() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The stored type decides the manual screen: type 2 leads to phone login and type 1 to account
     * login, as switchFlagOpensManualScreenByUserType shows.
     */
    private void storeUser(String uid, int type) {
        User user = new User();
        user.setUserId(uid);
        user.setUserName("player" + uid);
        user.setPassword("secret1");
        user.setUserType(type);
        UserDao.getInstance(game).saveUser(user);
    }

    @Test
    public void verifyRules() {
        // Accounts: letters and digits only, 6 to 20 characters, so 5 or 21 characters, a space,
        // or Chinese characters fail. Passwords: symbols pass, while a space or only 5 characters
        // fail.
        assertTrue(VerifyUtil.isAccountLegal("abc123") && VerifyUtil.isAccountLegal("A1234567890123456789"));
        assertFalse(VerifyUtil.isAccountLegal("abc12") || VerifyUtil.isAccountLegal("abc 123")
                || VerifyUtil.isAccountLegal("账号abc123") || VerifyUtil.isAccountLegal("a12345678901234567890"));
        assertTrue(VerifyUtil.isPasswordLegal("pa$$w0rd") && !VerifyUtil.isPasswordLegal("pass 12")
                && !VerifyUtil.isPasswordLegal("12345"));
        // Phones: eleven digits starting with 13, so 128 as a prefix, ten digits or twelve digits
        // fail, and null returns false without throwing. Codes: 4 to 6 digits, no letters.
        assertTrue(VerifyUtil.isPhoneNumberLegal("13800138000"));
        assertFalse(VerifyUtil.isPhoneNumberLegal("12800138000") || VerifyUtil.isPhoneNumberLegal("1380013800")
                || VerifyUtil.isPhoneNumberLegal("138001380001") || VerifyUtil.isPhoneNumberLegal(null));
        assertTrue(VerifyUtil.isMsgCodeLegal("1234") && VerifyUtil.isMsgCodeLegal("123456"));
        assertFalse(VerifyUtil.isMsgCodeLegal("123") || VerifyUtil.isMsgCodeLegal("12a4"));
    }

    @Test
    public void userDaoKeepsOneRowPerUser() {
        // Saving the same id twice and then updating it still leaves one row, and the rename is
        // visible through a type 1 query.
        storeUser("7", 1);
        storeUser("7", 1);
        User changed = UserDao.getInstance(game).getLatestLoginUser(0);
        changed.setUserName("renamed");
        UserDao.getInstance(game).updateUser(changed);
        assertEquals(1, UserDao.getInstance(game).queryAllUser(0).size());
        assertEquals("renamed", UserDao.getInstance(game).getLatestLoginUser(1).getUserName());
        // Type 0 and type 1 both return this type 1 user, while type 2 returns null.
        assertNull(UserDao.getInstance(game).getLatestLoginUser(2));
    }

    @Test
    public void noStoredUserOpensIndexAndEveryThirdFailureOpensFailTip() {
        LoginPlugin.getInstance().login(game, NO_LOGIN);
        assertEquals(LoginIndexActivity.class.getName(), next());
        // Two rounds show that the counter restarts: failures one and two start nothing, the third
        // starts the fail tip and stores LOGIN_FAIL_COUNT as 0.
        for (int round = 0; round < 2; round++) {
            AccountAction.getInstance().handlerResult(5, "密码错误", new User());
            AccountAction.getInstance().handlerResult(5, "密码错误", new User());
            assertNull(next());
            AccountAction.getInstance().handlerResult(5, "密码错误", new User());
            assertEquals(LoginFailTipActivity.class.getName(), next());
            assertEquals(0, SharedPreferencesHelper.getInt(game, "LOGIN_FAIL_COUNT", -1));
        }
    }

    @Test
    public void switchFlagOpensManualScreenByUserType() {
        // The switch flag with a type 2 user opens phone login and clears both the switch flag and
        // IS_FIRST_LOGIN.
        storeUser("8", 2);
        SharedPreferencesHelper.save(game, "IS_SWITCH_ACCOUNT", true);
        LoginPlugin.getInstance().login(game, NO_LOGIN);
        assertEquals(PhoneLoginActivity.class.getName(), next());
        assertFalse(SharedPreferencesHelper.getBoolean(game, "IS_SWITCH_ACCOUNT"));
        assertFalse(SharedPreferencesHelper.getBoolean(game, "IS_FIRST_LOGIN", true));

        // Deleting user 8 leaves user 9 (type 1) as the only stored user, so the same flag now
        // leads to account login.
        UserDao.getInstance(game).deleteUser("8");
        storeUser("9", 1);
        SharedPreferencesHelper.save(game, "IS_SWITCH_ACCOUNT", true);
        LoginPlugin.getInstance().login(game, NO_LOGIN);
        assertEquals(AccountLoginActivity.class.getName(), next());
    }
}
