/*
 * Checks that PermissionUtil hands a permission result only to the listener of the request whose
 * code matches, and only once. A denial must reach onDenied with the denied permissions. A
 * permission already held must be answered without asking. The heard list records each listener
 * call as text, so a whole sequence can be compared with one string.
 */
package com.velvonex.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.velvonex.base.callback.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * One entry per listener call, in call order; cleared between the three phases of the test.
     */
    private final List<String> heard = new ArrayList<>();

    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onGranted() {
            heard.add("granted");
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
            heard.add("denied " + deniedPermissions);
        }
    };

    @Test
    public void grantAndDenialReachTheListenerOfTheirOwnRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Starting from a denied permission makes requestPermissions actually ask the activity.
        shadowOf(activity.getApplication()).denyPermissions(PHONE);
        assertFalse(PermissionUtil.checkPermission(activity, PHONE));
        PermissionUtil util = new PermissionUtil();
        String[] asked = {PHONE};

        util.requestPermissions(activity, asked, listener);
        // The request code the util used, read back from the last request the shadow activity
        // recorded.
        int code = shadow.getLastRequestedPermission().requestCode;
        // code + 1 is some other request's code, so nothing may be heard.
        util.onRequestPermissionsResult(code + 1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue("another request's result is not ours", heard.isEmpty());
        util.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The same result delivered a second time; the test still expects a single granted entry.
        util.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted]", heard.toString());

        heard.clear();
        util.requestPermissions(activity, asked, listener);
        util.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denied list holds the permission that was asked, printed inside brackets by
        // List.toString.
        assertEquals("[denied [" + PHONE + "]]", heard.toString());

        heard.clear();
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        // The permission is now held, so the listener must be called during requestPermissions
        // itself, with no result step.
        util.requestPermissions(activity, asked, listener);
        assertEquals("already held: answered at once", "[granted]", heard.toString());
    }
}
