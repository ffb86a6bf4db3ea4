/*
 * Calls the SDK's HttpHelper requests against the stub server and checks the parsed results. await
 * turns the callback API into a blocking call: it polls while idling the main looper until a
 * result is set. The stub server is started once for the class and reset after each test, so
 * switches set with setParam or setUpdate do not carry over. Status codes are compared as numbers;
 * each test shows the code its call returns on success.
 */
package com.velvonex.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.velvonex.base.bean.ForceUpdateInfo;
import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.bean.User;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        SdkServer.ensureStarted();
    }

    @After
    public void resetServer() {
        // Clears the params, update flag, and recorded bodies one test set on the shared server.
        SdkServer.reset();
    }

    interface Call<T> {
        /**
         * Wraps one HttpHelper call so that await can supply the callback.
         */
        void run(HttpCallBack<T> callBack);
    }

    static <T> ResponseResult<T> await(Call<T> call) throws InterruptedException {
        // The anonymous callback writes the result through this final holder, and the loop reads
        // it.
        final AtomicReference<ResponseResult<T>> result = new AtomicReference<>();
        call.run(new HttpCallBack<T>() {
            @Override
            public void onFinished(ResponseResult<T> responseResult) {
                result.set(responseResult);
            }
        });
        // Up to 400 polls at 50 ms, about 20 seconds, idling the main looper so callbacks posted
        // there run.
        for (int i = 0; i < 400 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private static User user(String name, String password) {
        User user = new User();
        user.setUserName(name);
        user.setPassword(password);
        return user;
    }

    @Test
    public void quickRegisterThenAccountLoginWithRightAndWrongPassword() throws Exception {
        ResponseResult<User> registered = await(cb -> HttpHelper.quickRegister(context, cb));
        // Quick registration answers status 2 with a new account of user type 1.
        assertEquals(2, registered.getStatusCode());
        final User account = registered.getData();
        assertFalse(account.getUserName().isEmpty());
        assertEquals(1, account.getUserType());

        ResponseResult<User> login = await(cb -> HttpHelper.accountLogin(context, user(account.getUserName(), account.getPassword()), cb));
        // A correct password answers status 4 with the same user id and an authorize code.
        assertEquals(4, login.getStatusCode());
        assertEquals(account.getUserId(), login.getData().getUserId());
        assertFalse(login.getData().getAuthorizeCode().isEmpty());

        ResponseResult<User> wrong = await(cb -> HttpHelper.accountLogin(context, user(account.getUserName(), "not-it"), cb));
        // A wrong password answers status 5 with the server's message and no data.
        assertEquals(5, wrong.getStatusCode());
        assertEquals("密码错误", wrong.getMessage());
        assertNull(wrong.getData());
    }

    @Test
    public void deviceActivationReachesTheServer() throws Exception {
        // deviceActive takes no callback, so the test waits for the server to record the request
        // body instead.
        HttpHelper.deviceActive(context);
        for (int i = 0; i < 200 && SdkServer.lastBody("/deviceActive") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{}", SdkServer.lastBody("/deviceActive"));
    }

    @Test
    public void packageParamsCarryTheServersSwitches() throws Exception {
        // These server switches are expected back in the package params: privacy_policy_switch 1
        // as true, and order_span 7 as a polling time of 7.
        SdkServer.setParam("privacy_policy_switch", 1);
        SdkServer.setParam("order_span", 7);
        ResponseResult<PackageParams> result = await(cb -> HttpHelper.getVelvonexParams(context, cb));
        assertEquals(1, result.getStatusCode());
        assertTrue(result.getData().isPrivacyPolicySwitch());
        assertEquals(7, result.getData().getOrderPollingTime());
    }

    @Test
    public void forceUpdateCheckGivesThePackageOnlyWhenThereIsOne() throws Exception {
        ResponseResult<ForceUpdateInfo> none = await(cb -> HttpHelper.isForceUpdate(context, cb));
        assertEquals(1, none.getStatusCode());
        // Without an update set on the server the answer is still status 1, but with no data.
        assertNull(none.getData());

        SdkServer.setUpdate(true);
        ResponseResult<ForceUpdateInfo> update = await(cb -> HttpHelper.isForceUpdate(context, cb));
        assertEquals(1, update.getStatusCode());
        // With an update set, the data carries a package URL ending in the stub's apk path and a
        // non-empty size.
        assertTrue(update.getData().getPackageUrl().endsWith("/stub/game.apk"));
        assertFalse(update.getData().getPackageSize().isEmpty());
    }

    @Test
    public void paidOrderListIsEmptyWhileBillingIsUnpaid() throws Exception {
        final User user = new User();
        // addAccount returns the new account's user id and authorize returns a token for it, which
        // serves as the access token.
        user.setUserId(SdkServer.addAccount("base_paid", "secret1"));
        user.setAccessToken(SdkServer.authorize("base_paid"));
        ResponseResult<List<String>> result = await(cb -> HttpHelper.getPaidOrder(context, user, Arrays.asList("cp-1", "cp-2"), cb));
        assertEquals(1, result.getStatusCode());
        // Neither cp order has been paid, so the list comes back empty with status 1.
        assertTrue(result.getData().isEmpty());
    }
}
