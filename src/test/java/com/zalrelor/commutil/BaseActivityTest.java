/*
 * Robolectric tests of BaseActivity against the messages UnityPlayer records. Init sends message 1
 * and asks for three permissions under code 23, with READ_PHONE_STATE third. Refusing storage
 * shows a dialog, while refusing only the phone permission sends message 3 with the device fields.
 * PopupDialog shows the text after the first space in an application window, and its positive
 * button sends message 5.
 */
package com.zalrelor.commutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@Test
	public void initAsksPermissionsAndReportsPhoneWithoutPhoneState() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// setup alone makes this activity UnityPlayer.currentActivity.
		assertSame(a, UnityPlayer.currentActivity);
		// Clearing the list makes index 0 the first message Init sends.
		UnityPlayer.messages.clear();
		a.Init();
		assertTrue(UnityPlayer.messages.get(0).startsWith("SDKInterface.OnMessage: 1;"));
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(23, asked.requestCode);
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[2]);
		// storage refused first: the storage dialog; a later answer that refuses only the phone is reported below
		a.onRequestPermissionsResult(23, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The grants make the activity's own permission checks agree with the second answer, in
		// which only the phone permission is refused.
		shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions[0], asked.requestedPermissions[1]);
		a.onRequestPermissionsResult(23, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		String phone = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		// Fields are joined by "~": model, then release, and the report ends "~0~0" when phone
		// state is refused.
		assertTrue(phone, phone.startsWith("SDKInterface.OnMessage: 3;" + Build.MODEL + "~" + Build.VERSION.RELEASE + "~"));
		assertTrue(phone, phone.endsWith("~0~0"));
	}

	@Test
	public void popupIsTheActivitysOwnWindowAndDestroyBeforeInitIsClean() {
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		UnityPlayer.messages.clear();
		c.get().PopupDialog("重试 网络断开");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// From "重试 网络断开", only the part after the space becomes the message.
		assertEquals("网络断开", shadowOf(d).getMessage().toString());
		// a system alert window needs the overlay right, which the app lacks here
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, d.getWindow().getAttributes().type);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's message is sent through the main looper, so it is idled before reading.
		// Message 5 carries empty content.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SDKInterface.OnMessage: 5;", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		// Init, which registers the net-state receiver, never ran
		c.pause().stop().destroy();
	}
}
