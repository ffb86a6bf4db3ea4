package com.zalrelor.commutil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@Test
	public void initAsksPermissionsAndReportsPhoneWithoutPhoneState() {
		BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertSame(a, UnityPlayer.currentActivity);
		UnityPlayer.messages.clear();
		a.Init();
		assertTrue(UnityPlayer.messages.get(0).startsWith("SDKInterface.OnMessage: 1;"));
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(23, asked.requestCode);
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[2]);
		shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions[0], asked.requestedPermissions[1]);
		a.onRequestPermissionsResult(23, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		String phone = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertTrue(phone, phone.startsWith("SDKInterface.OnMessage: 3;" + Build.MODEL + "~" + Build.VERSION.RELEASE + "~"));
		assertTrue(phone, phone.endsWith("~0~0"));
	}
}
