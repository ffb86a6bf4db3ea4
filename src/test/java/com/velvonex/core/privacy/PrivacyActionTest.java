/*
 * Calls PrivacyAction.showPrivacy twice on one game activity. The first call, with the server's
 * privacy switch on, opens PrivacyAgreementOverViewActivity, and agree() is only called once its
 * agree button is clicked. The second call answers agree() at once from the saved agreement.
 * agreed counts the agree() calls across both calls.
 */
package com.velvonex.core.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velvonex.base.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActionTest {

    private int agreed;

    @Test
    public void agreementScreenOnceThenTheSavedFlagSkipsTheRequest() throws Exception {
        SdkServer.ensureStarted();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyListener listener = new PrivacyListener() {
            @Override
            public void agree() {
                agreed++;
            }

            @Override
            public void disagree() {
            }
        };
        PrivacyAction.getInstance().showPrivacy(game, listener);
        Intent next = null;
        // Up to 10 s of 50 ms rounds, stopping at the first activity the game starts.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(game).getNextStartedActivity();
        }
        // the server's privacy switch is on: the agreement screen, nothing agreed yet
        assertEquals(PrivacyAgreementOverViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, agreed);
        PrivacyAgreementOverViewActivity screen = Robolectric.buildActivity(PrivacyAgreementOverViewActivity.class, next).setup().get();
        screen.findViewById(ResourceUtils.getId(screen, "jh_agree")).performClick();
        assertEquals(1, agreed);
        // Agreeing also closes the agreement screen.
        assertTrue(screen.isFinishing());

        // agreed before: answered at once, with no request and no screen
        PrivacyAction.getInstance().showPrivacy(game, listener);
        assertEquals(2, agreed);
        // Idling after the second call gives any posted work a chance to start a screen; none may
        // have been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }
}
