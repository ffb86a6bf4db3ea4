/*
 * Passes the app's creation to each plugin declared for the SDK.
 */
package com.melvezo.jh;

import android.app.Application;

import com.velvonex.base.plugin.PluginManager;

public class GameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		PluginManager.getInstance().onApplicationOnCreate(this);
	}
}
