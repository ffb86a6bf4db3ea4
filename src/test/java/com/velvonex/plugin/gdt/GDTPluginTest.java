/*
 * Checks the GDT plugin as reached through PluginManager. At init it shows a dialog on the current
 * activity, and the dialog's positive button opens the app's details settings. While the phone
 * state permission is missing, nothing is reported to GDTAction. Once the permission is granted,
 * start, registration, role level and purchase are reported in that order, each as an event name
 * followed by JSON.
 */
package com.velvonex.plugin.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.qq.gdt.action.GDTAction;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.ResourceUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GDTPluginTest {

    @Test
    public void tracksStartRegistrationLevelAndPurchase() {
        // the application (named in the manifest) has already handed its start to the plugins
        GDTAction.reports().clear();
        // A first activity takes the first dialog; the dialog is dismissed and the activity
        // destroyed before the real check begins.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        PluginManager plugins = PluginManager.getInstance();
        plugins.onInit(first.get());
        ShadowDialog.getLatestDialog().dismiss();
        first.pause().stop().destroy();
        // the next activity gets the dialog on its own window, not the finished one's
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        plugins.onInit(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context must wrap the new activity, not the destroyed one.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(ResourceUtils.getId(activity, "btn_positive")).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent names this app's package.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        plugins.onResume(activity);
        // Resuming without the permission reports nothing.
        assertTrue(GDTAction.reports().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The first expected report, START_APP, must follow this resume.
        plugins.onResume(activity);
        plugins.onRegister(activity, true);
        Role role = new Role();
        role.setRoleLevel(12);
        plugins.uploadRoleInfo(activity, 1, role);
        Order order = new Order();
        // the order's money is in fen, as the manifest's rate expects
        order.setMoney(600);
        plugins.onPaySuccess(activity, order);
        // The purchase value equals the order's money of 600.
        assertEquals(Arrays.asList("START_APP {}", "REGISTER {\"method\":\"UNKNOWN\",\"is_success\":true}",
                "UPDATE_LEVEL {\"level\":12}", "PURCHASE {\"value\":600}"), GDTAction.reports());
    }
}
