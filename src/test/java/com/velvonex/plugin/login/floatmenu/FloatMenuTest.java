/*
 * Exercises the floating menu shown in the game activity after login. login() creates a server
 * account, runs init and login, hands a user with code 4 to AccountAction, passes the game
 * server's answer on, and waits until the menu view appears. Every page is found by searching the
 * game activity's window for text, content description or id. setUp clears five static instances,
 * including FloatMenuDao and CommonDialog. waitFor idles the main looper before each check, and on
 * timeout it fails with the latest toast text. The tests cover the personal center, customer
 * service, benefits and red packets.
 */
package com.velvonex.plugin.login.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.plugin.login.api.AccountAction;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.RedPacketRecordBean;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.sdk.mkt.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    private Activity game;
    private boolean loggedOut;

    @Before
    public void setUp() throws Exception {
        SdkServer.ensureStarted();
        for (Object[] f : new Object[][]{{LoginPlugin.class, "mLoginPlugin"}, {AccountAction.class, "instance"},
                {UserDao.class, "mInstance"}, {FloatMenuDao.class, "mInstance"}, {CommonDialog.class, "commonDialog"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Signs the account in as the login screens end, then hands the game server's answer on. */
    private void login(String name) throws Exception {
        // The server returns the user id and an authorize token for the new account, and both go
        // into the user and the answer below.
        String uid = SdkServer.addAccount(name, "secret1");
        String token = SdkServer.authorize(name);
        LoginPlugin plugin = LoginPlugin.getInstance();
        plugin.init(game, new InitListener() {
            public void initSuccess() { }
            public void initFail(int errorCode, String errorMsg) { }
        });
        plugin.setLogoutListener(new LogoutListener() {
            public void onLogoutSuccess() {
                loggedOut = true;
            }
            public void onLogoutFail() { }
        });
        plugin.login(game, new LoginListener() {
            public void onLoginSuccess(String authorizeCode) { }
            public void onLoginFail(int errorCode, String errorMsg) { }
            public void onRegisterSuccess() { }
            public void onRegisterFail() { }
        });
        User user = new User();
        user.setUserId(uid);
        user.setAuthorizeCode(token);
        user.setPassword("secret1");
        AccountAction.getInstance().handlerResult(4, "", user);
        plugin.onLoginResponse(game, uid, token);
        // Sign in counts as complete once a view with the menu text is in the game window.
        waitFor(() -> view("菜单") != null);
    }

    /**
     * Idles before each check, so a condition that becomes true from queued main-thread work
     * passes without a sleep; after 200 rounds of 50 ms the test fails, naming the last toast.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Also matches content descriptions, so icon items are found; the first match is returned, or
     * null when none is shown.
     */
    private View view(String text) {
        ArrayList<View> found = new ArrayList<>();
        game.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The cast happens at the assignment, so asking for the wrong view type throws
     * ClassCastException there.
     */
    private <T extends View> T byId(int id) {
        return game.getWindow().getDecorView().findViewById(id);
    }

    private String text(int id) {
        TextView view = byId(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Asserting clickability makes a disabled control fail the test instead of being tapped to no
     * effect; the looper is idled so the click's posted work runs.
     */
    private void click(View view) {
        assertNotNull(view);
        assertTrue(view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(byId(id));
    }

    /**
     * The label's parent row is what gets clicked, and click() requires that row to be clickable.
     */
    private void openMenu(String item) {
        click(view("菜单"));
        click((View) view(item).getParent());
    }

    private void type(int id, String text) {
        ((EditText) byId(id)).setText(text);
    }

    /**
     * The toast is reset before sending, so the wait needs the new "code sent" toast and not one
     * left over from an earlier step.
     */
    private void sendAndTypeCode(String phone) throws Exception {
        type(R.id.jh_edit_phone, phone);
        ShadowToast.reset();
        click(R.id.jh_get_verify_code);
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.jh_edit_verify_code, SdkServer.lastCode(phone));
        click(R.id.jh_confirm);
    }

    private void confirmDialog() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
    }

    /**
     * The row's view is built with getView so its reward button can be clicked; the claim waits
     * for status 4 before the click and status 2 after it.
     */
    private void claim(int row) throws Exception {
        ListView list = byId(R.id.lv_redpacket_condition);
        waitFor(() -> list.getAdapter() != null && ((RedPacketRecordBean) list.getAdapter().getItem(row)).getStatus() == 4);
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.btn_get_reward));
        waitFor(() -> ((RedPacketRecordBean) list.getAdapter().getItem(row)).getStatus() == 2);
    }

    @Test
    public void loginResponseShowsServerMenuWithRole() throws Exception {
        login("fmrole01");
        click(view("菜单"));
        assertNotNull(view("个人"));
        assertNotNull(view("客服"));
        Role role = new Role();
        role.setServerName("一区");
        role.setRoleName("剑客");
        role.setRoleLevel(12);
        // The role is reported before the benefits page opens, so the page can show its role and
        // server names.
        LoginPlugin.getInstance().reportRoleInfo(role);
        ((View) view("福利").getParent()).performClick();
        // taps before the activity's answer arrives do nothing
        byId(R.id.tv_activity_desc).performClick();
        byId(R.id.btn_join_activity).performClick();
        byId(R.id.btn_get_money).performClick();
        waitFor(() -> "剑客".equals(text(R.id.tv_rold_name)));
        assertEquals("一区", text(R.id.tv_server_id));
        assertEquals("新手红包活动", text(R.id.tv_activity_name));
        // the reward rows come last: no answer is left to arrive after the test
        ListView rows = byId(R.id.lv_redpacket_condition);
        waitFor(() -> rows.getAdapter() != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void redDotsAndLogoFollowStoredRowsAndCertification() throws Exception {
        User user = new User();
        user.setUserId("fmrules");
        JSONArray items = new JSONArray("[{\"personal\":[\"account\"]},{\"benefits\":[\"benefits\"]},{\"customer_service\":[\"faq\"]}]");
        JSONObject first = ParseMenuItemUtils.parse(game, user, items);
        Map<String, LevelOneFloatMenuItem> menu = (Map<String, LevelOneFloatMenuItem>) first.get(ParseMenuItemUtils.MENU_ITEMS);
        // On the first parse, with no stored rows and an uncertified user, the logo and the items
        // carry red dot icons.
        assertEquals(R.drawable.jh_float_logo_with_red_dot, first.getInt(ParseMenuItemUtils.LOGO_RES_ID));
        assertEquals(R.drawable.jh_float_account_with_red_dot, menu.get("personal").getIconResId());
        LevelOneFloatMenuItem benefits = menu.get("benefits");
        assertEquals(R.drawable.jh_float_welfare_with_red_dot, benefits.getIconResId());

        // After the benefits dot is cleared in the DAO and the user is certified, the next parse
        // reuses the stored row id and shows plain icons for the logo, benefits and personal
        // items.
        FloatMenuDao.getInstance(game).updateLevelOneMenuItemRedDot(benefits.getId(), false);
        user.setCertification(true);
        JSONObject second = ParseMenuItemUtils.parse(game, user, items);
        menu = (Map<String, LevelOneFloatMenuItem>) second.get(ParseMenuItemUtils.MENU_ITEMS);
        assertEquals(R.drawable.jh_float_logo, second.getInt(ParseMenuItemUtils.LOGO_RES_ID));
        assertEquals(benefits.getId(), menu.get("benefits").getId());
        assertEquals(R.drawable.jh_float_welfare, menu.get("benefits").getIconResId());
        assertEquals(R.drawable.jh_float_account, menu.get("personal").getIconResId());

        // A red_packet entry under benefits changes the logo to its red packet icon.
        JSONObject withRedPacket = ParseMenuItemUtils.parse(game, user, new JSONArray("[{\"benefits\":[\"red_packet\"]}]"));
        assertEquals(R.drawable.jh_float_logo_red_packet, withRedPacket.getInt(ParseMenuItemUtils.LOGO_RES_ID));
    }

    @Test
    public void personalCenterBindsChangesPasswordAndLogsOut() throws Exception {
        login("fmpersonal");
        openMenu("个人");
        waitFor(() -> "帐号：fmpersonal".equals(text(R.id.jh_account)));
        // A newly created account is not certified, so its certification red dot is shown.
        assertEquals(View.VISIBLE, byId(R.id.jh_real_name_certification_status_red_dot).getVisibility());

        click(R.id.jh_bind_phone);
        sendAndTypeCode("13800001234");
        waitFor(() -> "已绑定".equals(text(R.id.jh_bind_phone_status)));
        // The bound phone appears masked: the first three and last four digits stay, for example
        // 13800001234 becomes 138****1234.
        assertEquals("帐号：fmpersonal（138****1234）", text(R.id.jh_account));

        // Changing the phone first sends a code to the old number and checks it, then binds the
        // new number through the same code flow.
        click(R.id.jh_bind_phone);
        click(R.id.jh_modify_phone);
        ShadowToast.reset();
        click(R.id.jh_send_note);
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.jh_verification_code, SdkServer.lastCode("13800001234"));
        sendAndTypeCode("13900004321");
        waitFor(() -> "帐号：fmpersonal（139****4321）".equals(text(R.id.jh_account)));

        // certifying here is the core's real-name job: ProjectJobsTest
        click(R.id.jh_modify_password);
        // A wrong old password is refused with a toast; the right one succeeds and the stored
        // user's password becomes the new one.
        type(R.id.jh_edit_old_password, "wrong11");
        type(R.id.jh_edit_new_password, "newpass1");
        click(R.id.jh_update_password);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.jh_edit_old_password, "secret1");
        click(R.id.jh_update_password);
        waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", UserDao.getInstance(game).getLatestLoginUser(0).getPassword());

        // Logout reaches the registered listener and removes the menu from the window.
        click(R.id.jh_logout);
        assertTrue(loggedOut);
        assertNull(view("菜单"));
    }

    @Test
    public void customerServiceAndRedPacketWithdraw() throws Exception {
        login("fmbenefit");
        openMenu("客服");
        waitFor(() -> "800012345".equals(text(R.id.jh_service_qq)));
        click(R.id.jh_service_email);
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@sdk-server.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.jh_faq_item);
        // The FAQ page lists the four entries the server returns.
        assertEquals(4, ((ListView) byId(R.id.jh_faq_list_view)).getAdapter().getCount());
        click(R.id.jh_close);

        // This role has no server name; the benefits page still loads for it.
        Role role = new Role();
        role.setRoleName("法师");
        role.setRoleLevel(30);
        LoginPlugin.getInstance().reportRoleInfo(role);
        openMenu("福利");
        // Joining the activity makes both reward rows claimable; after both are claimed, the
        // withdraw button becomes clickable.
        waitFor(() -> "参与活动".equals(text(R.id.btn_join_activity)));
        click(R.id.btn_join_activity);
        waitFor(() -> "已参与".equals(text(R.id.btn_join_activity)));
        claim(0);
        claim(1);
        waitFor(() -> byId(R.id.btn_get_money).isClickable());

        // The first withdraw asks for a phone binding. After going back, the next withdraw
        // confirms and shows the bound number, and the last one succeeds and ends the activity.
        click(R.id.btn_get_money);
        sendAndTypeCode("13800005678");
        waitFor(() -> "已绑定手机：138****5678".equals(text(R.id.jh_bind_phone_info)));
        click(R.id.jh_back);
        click(R.id.btn_get_money);
        confirmDialog();
        waitFor(() -> "138****5678".equals(text(R.id.tv_bind_phone)));
        click(R.id.jh_back);
        click(R.id.btn_get_money);
        confirmDialog();
        waitFor(() -> "活动结束".equals(text(R.id.btn_get_money)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提现成功"));
    }
}
