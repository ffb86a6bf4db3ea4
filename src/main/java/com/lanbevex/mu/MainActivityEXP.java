/*
 * Activity whose overridden hooks are called from Unity. onCreate reads the channel flag from
 * manifest meta-data. Login, Pay and ShowCenter first call the superclass, then post work to the
 * UI thread of UnityPlayer.currentActivity. Pay passes its message on to the private pay method.
 * The role, info and level hooks only defer to the superclass.
 */
package com.lanbevex.mu;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MainActivityEXP extends CommonBaseActivity {
	private String Chnnelflag = "";// 渠道标识
	private int uid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key must match the manifest meta-data name; the value read replaces the empty
		// default.
		Chnnelflag = this.getManifestMeta(this, "Chnnelflag");// 获取渠道号

	}

	// 此为Unity调用,渠道SDK登陆
	@Override
	public void Login() {
		super.Login();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	// 此为Unity调用,渠道SDK支付
	@Override
	public void Pay(String message) {
		super.Pay(message);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs later on the UI thread, using the message parameter captured by this
				// Runnable.
				pay(message);
			}
		});
	}

	// 此为Unity调用,创建角色
	@Override
	public void CreateRole(String message) {
		super.CreateRole(message);
	}

	// 此为Unity调用,更新角色信息
	@Override
	public void UpdatePlayerInfo(String message) {
		super.UpdatePlayerInfo(message);
	}

	// 此为Unity调用,升级
	@Override
	public void UpdateLevel(String message) {
		super.UpdateLevel(message);
	}

	// 此为Unity调用,显示中心
	@Override
	public void ShowCenter() {
		super.ShowCenter();
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	private void pay(String message) {
		message.split(" ");
	}

	private void submitExtendData(int flag) {
	}

	// 此为Unity调用,SDK退出
	@Override
	public void Exit() {
	}
}
