/*
 * Robolectric tests that call PayPlugin.pay from a plain activity against SdkServer and check
 * three things: what the PayListener hears, which screen starts, and how the pay page's JSHook
 * bridge answers. pay() registers a fresh account and order on each call, and openPayScreen builds
 * the PayActivity from the intent that pay started. hook() then takes the bridge from that
 * screen's WebView. setUp makes AsyncTask work run at once on the calling thread, and one test
 * swaps that for a list that holds the work back. Listener calls are kept as strings in heard so
 * that each test can compare the whole sequence.
 */
package com.velvonex.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.plugin.pay.api.PayPlugin;
import com.velvonex.plugin.pay.callback.PayListener;
import com.velvonex.plugin.pay.ui.JSHook;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {

    /**
     * Field initialisers run again for each test, because JUnit makes a new instance per test, so
     * every test gets its own activity, list and listener.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback is recorded as one string, such as "success <id>", "wallet <id>" or "fail
     * <code> <msg>", so expected results can be written as plain lists.
     */
    private final PayListener listener = new PayListener() {
        public void onPaySuccess(String id) { heard.add("success " + id); }
        public void onWalletPaySuccess(String id) { heard.add("wallet " + id); }
        public void onPayFail(int code, String msg) { heard.add("fail " + code + " " + msg); }
    };

    @Before
    public void setUp() {
        SdkServer.ensureStarted();
        // Work queued through AsyncTask runs inline on the thread that queues it, so it has
        // finished before the next line of the test runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        SdkServer.reset();
        // The paid flag is static, so it is cleared here; otherwise a flag a test set but never
        // used would make the next test's Alipay call come back paid.
        PayTask.setNextAnswerPaid(false);
    }

    /**
     * Checks before the first sleep, then polls up to 200 times at 50 ms (about 10 seconds). Each
     * round idles the main looper so that work posted from other threads gets delivered; the test
     * fails if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void pay(int money) {
        // Using System.nanoTime keeps each call's account name unique on the shared server.
        String name = "pay" + System.nanoTime();
        String userId = SdkServer.addAccount(name, "123456");
        Role role = new Role();
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setServerId("s1");
        role.setServerName("一区");
        Order order = new Order();
        order.setOrderId("cp" + System.nanoTime());
        order.setMoney(money);
        order.setProductId("ab");
        order.setProductName("60钻石");
        order.setProductCount(1);
        PayPlugin.getInstance().pay(game, userId, SdkServer.authorize(name), role, order, listener);
        // Idling runs whatever pay posted to the main thread (an activity start, a toast or a
        // listener call) before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays and opens the pay screen the SDK starts. */
    private PayActivity openPayScreen() {
        pay(6);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        // The started intent must carry the order number the server handed out most recently.
        assertEquals(SdkServer.lastOrderNo(), started.getStringExtra(PayActivity.VELVONEX_ORDER_ID));
        // Robolectric only records started intents and does not launch them, so the screen is
        // built here from that intent.
        return Robolectric.buildActivity(PayActivity.class, started).setup().get();
    }

    /** The object the screen hands to its page, as the page's script reaches it. */
    private static JSHook hook(PayActivity screen) {
        WebView webView = screen.findViewById(R.id.jh_pay_web_view);
        // Returns the object the screen registered under the name PayActivity.ANDROID; if nothing
        // is registered under that name, the cast yields null.
        return (JSHook) shadowOf(webView).getJavascriptInterface(PayActivity.ANDROID);
    }

    @Test
    public void payScreenServesThePageAndAlipayUnpaidFails() throws Exception {
        PayActivity screen = openPayScreen();
        JSHook hook = hook(screen);
        // An empty jhGet asks for the page data: the order (cp_money 6 here) and the list of pay
        // types.
        JSONObject data = new JSONObject(hook.jhGetObject("{\"jhGet\":\"\"}"));
        assertEquals(6, data.getJSONObject("cpOrderBean").getInt("cp_money"));
        assertEquals("alipay", data.getJSONObject("payTypeBean").getJSONArray("content").getJSONObject(0).getString("pay_type"));

        assertEquals("客户端获取支付类型：支付宝支付", hook.jhGetObject("{\"jhGet\":\"alipay\"}"));
        // Alipay's answer reaches the listener later. With the paid flag unset, PayTask answers
        // 6001, which the listener hears as fail 1001.
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("fail 1001 支付失败"), heard);

        assertEquals("客户端获取支付类型：微信支付", hook.jhGetObject("{\"jhGet\":\"wechat\"}"));
        // No package com.tencent.mm is installed, so choosing WeChat only posts a toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        assertEquals("客户端获取支付宝支付：支付完成", hook.jhGetObject("{\"jhGet\":\"支付完成\"}"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageAskingBeforeThePayTypesArriveGetsTheOrderWithNone() throws Exception {
        pay(6);
        Intent started = shadowOf(game).getNextStartedActivity();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        JSHook hook = hook(Robolectric.buildActivity(PayActivity.class, started).setup().get());
        JSONObject data = new JSONObject(hook.jhGetObject("{\"jhGet\":\"\"}"));
        assertEquals(6, data.getJSONObject("cpOrderBean").getInt("cp_money"));
        assertEquals(0, data.getJSONObject("payTypeBean").getJSONArray("content").length());
        // Running the held work finishes the pay-type load, and idling delivers its result on the
        // main thread.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        data = new JSONObject(hook.jhGetObject("{\"jhGet\":\"\"}"));
        assertEquals(2, data.getJSONObject("payTypeBean").getJSONArray("content").length());
    }

    @Test
    public void refusedOrderFailsWithTheServersMessage() {
        // The server refuses an amount of 0. The listener gets the server's code 6 and message,
        // and no pay screen is started.
        pay(0);
        assertEquals(Arrays.asList("fail 6 订单金额错误"), heard);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void walletPayToastsAndReportsTheOrder() {
        // With the wallet option on, the order is paid at once: a toast appears and
        // onWalletPaySuccess is told the order number instead of a screen opening.
        SdkServer.setWallet(true);
        pay(6);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已使用钱包余额支付"));
        assertEquals(Arrays.asList("wallet " + SdkServer.lastOrderNo()), heard);
    }

    @Test
    public void jsHookAnswersEachRequest() throws Exception {
        JSHook hook = hook(openPayScreen());
        // Each pair is a request and its expected answer. transStatus A001 to A005 map to WeChat
        // result texts, an unknown jhGet with an empty transStatus is echoed back, and the two
        // leave texts report the page's intent.
        String[][] answers = {
                {"{\"jhGet\":\"x\",\"transStatus\":\"A001\"}", "客户端微信支付结果：支付成功"},
                {"{\"jhGet\":\"x\",\"transStatus\":\"A002\"}", "客户端微信支付结果：订单支付失败"},
                {"{\"jhGet\":\"x\",\"transStatus\":\"A003\"}", "客户端微信支付结果：支付结果未知"},
                {"{\"jhGet\":\"x\",\"transStatus\":\"A004\"}", "客户端微信支付结果：订单受理成功"},
                {"{\"jhGet\":\"x\",\"transStatus\":\"A005\"}", "客户端微信支付结果：订单受理失败"},
                {"{\"jhGet\":\"其他\",\"transStatus\":\"\"}", "其他"},
                {"{\"jhGet\":\"无情离开\"}", "客户端获取h5意图：无情离开"},
                {"{\"jhGet\":\"返回游戏重新下单\"}", "客户端获取h5意图：重新下单"}};
        for (String[] a : answers) {
            assertEquals(a[1], hook.jhGetObject(a[0]));
        }
    }

    @Test
    public void alipayPaidAndWechatInstalledSucceed() throws Exception {
        JSHook hook = hook(openPayScreen());
        String orderNo = SdkServer.lastOrderNo();
        // Only the next payV2 call answers 9000, so the WeChat call further down does not consume
        // the flag.
        PayTask.setNextAnswerPaid(true);
        hook.jhGetObject("{\"jhGet\":\"alipay\"}");
        waitFor(() -> !heard.isEmpty());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes WeChat count as installed, so the
        // wechat request starts a view intent instead of showing a toast.
        shadowOf(game.getPackageManager()).installPackage(weChat);
        hook.jhGetObject("{\"jhGet\":\"wechat\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success " + orderNo, "success " + orderNo), heard);
        Intent view = shadowOf(game.getApplication()).getNextStartedActivity();
        // The WeChat URL ends with the same order number that both success callbacks named.
        assertEquals("weixin://wxpay/bizpayurl?pr=" + orderNo, view.getDataString());
    }
}
