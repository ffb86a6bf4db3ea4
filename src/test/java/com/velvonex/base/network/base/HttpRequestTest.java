/*
 * Drives Requester against the local SdkServer and checks what reaches the CallBack. A JSON answer
 * arrives in onSuccess with status 200. An unknown path ends in onFail with its 404, but only
 * after the retries have waited. A body that is not JSON, or an empty one, fails with one fixed
 * message. The post helper enqueues a request and pumps the main looper until the callback fires,
 * so each test reads exactly one result.
 */
package com.velvonex.base.network.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /**
     * Started once for the whole class; every request below goes to this server.
     */
    @BeforeClass
    public static void startServer() {
        SdkServer.ensureStarted();
    }

    /**
     * Returns the list of results delivered to the callback; the asserts inside make the test fail
     * unless exactly one arrived.
     */
    private static List<ResponseComplete> post(String url) throws InterruptedException {
        final List<ResponseComplete> results = new ArrayList<>();
        RequestContent content = new RequestContent();
        content.setContext(RuntimeEnvironment.getApplication());
        content.setParams(new TreeMap<String, Object>());
        content.setRequestUrl(url);
        // A requester of its own, so that its dispatcher sees no other test's requests.
        Requester requester = new Requester();
        requester.enqueue(content, new CallBack() {
            @Override
            public void onSuccess(ResponseSuccess result) {
                results.add(result);
            }

            @Override
            public void onFail(ResponseFailure result) {
                results.add(result);
            }
        });
        // Right after enqueue the call must count as running on this requester's dispatcher; after
        // the callback, the count must be back to 0.
        assertEquals(1, requester.getDispatcher().runningCount());
        // Up to 400 rounds of 50 ms, about 20 s in all. Each round idles the main looper so that a
        // callback posted there can run. The loop stops at the first result.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertEquals(0, requester.getDispatcher().runningCount());
        return results;
    }

    @Test
    public void jsonAnswerReachesOnSuccess() throws Exception {
        ResponseComplete result = post("https://sdk-server.example/getVelvonexParams").get(0);
        assertTrue(result instanceof ResponseSuccess);
        assertEquals(200, result.getStatusCode());
        assertNotNull(result.getResponseContent().optJSONObject("content"));
    }

    @Test
    public void refusedRequestIsRetriedAndFailsWithLastStatus() throws Exception {
        long start = System.currentTimeMillis();
        ResponseComplete result = post("https://sdk-server.example/no-such-path").get(0);
        assertTrue(result instanceof ResponseFailure);
        assertEquals(404, result.getStatusCode());
        // The failure may only arrive after at least 1500 ms of waiting between attempts.
        assertTrue("retries wait between attempts", System.currentTimeMillis() - start >= 1500);
    }

    @Test
    public void bodyThatIsNotJsonOrEmptyFails() throws Exception {
        ResponseComplete result = post("https://sdk-server.example/stub/game.apk").get(0);
        assertTrue(result instanceof ResponseFailure);
        assertEquals("JSON解析错误", result.getMessage());
        // The empty body must fail with the same message as the non-JSON one.
        result = post("https://sdk-server.example/stub/empty").get(0);
        assertTrue(result instanceof ResponseFailure);
        assertEquals("JSON解析错误", result.getMessage());
    }
}
