/*
 * The plugin list is built lazily, under a lock, by the first call that brings a Context, and is
 * then cached for the life of the process. Each event method then walks that list in manifest
 * order and calls the matching Plugin hook. A name that fails to load is logged and skipped, so
 * the others still load. Calls made before any plugin is declared still work and simply reach no
 * one.
 */
package com.velvonex.base.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the plugins the app declares in its manifest meta-data VELVONEX_PLUGINS (class names,
 * comma-separated), made once on the first call, and hands every call to each of them.
 */
public class PluginManager {

    /**
     * Made lazily in the synchronized getInstance, so threads racing on the first call still share
     * one manager.
     */
    private static PluginManager mInstance;
    /**
     * Stays null until the first plugins call; after that it is never rebuilt, even if the
     * manifest value would now differ.
     */
    private List<Plugin> mPlugins;

    public static synchronized PluginManager getInstance() {
        if (mInstance == null) {
            mInstance = new PluginManager();
        }
        return mInstance;
    }

    /**
     * Synchronized so two threads making the first call cannot both build and fill the list.
     */
    private synchronized List<Plugin> plugins(Context context) {
        if (mPlugins == null) {
            mPlugins = new ArrayList<>();
            String names = ChannelConfigUtil.getInstance().readMeta(context, "VELVONEX_PLUGINS");
            // A missing or empty meta-data value leaves the list empty, and that empty list is
            // cached too.
            if (!TextUtils.isEmpty(names)) {
                // For "a.B, c.D" the parts are "a.B" and " c.D", trimmed to "c.D"; a trailing
                // comma adds no part, but a leading one gives "", which fails to load and is
                // logged.
                for (String name : names.split(",")) {
                    try {
                        // Needs a no-argument constructor; a class that does not extend Plugin
                        // fails the cast, which the catch below handles like any other load error.
                        mPlugins.add((Plugin) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                        Log.d("PluginManager load " + name.trim());
                    } catch (Exception e) {
                        Log.e("PluginManager can not load " + name.trim() + ": " + e);
                    }
                }
            }
        }
        return mPlugins;
    }

    public void onApplicationOnCreate(Context context) {
        // Plugins get the event in manifest order; a plugin that throws stops the loop, so plugins
        // later in the list miss the event.
        for (Plugin plugin : plugins(context)) {
            plugin.onApplicationOnCreate(context);
        }
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        for (Plugin plugin : plugins(context)) {
            plugin.onCreate(context, savedInstanceState);
        }
    }

    public void onInit(Context context) {
        for (Plugin plugin : plugins(context)) {
            plugin.onInit(context);
        }
    }

    public void onResume(Context context) {
        for (Plugin plugin : plugins(context)) {
            plugin.onResume(context);
        }
    }

    public void onPause(Context context) {
        for (Plugin plugin : plugins(context)) {
            plugin.onPause(context);
        }
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        for (Plugin plugin : plugins(context)) {
            plugin.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }

    public void onLoginResponse(Context context, UserInfo userInfo) {
        for (Plugin plugin : plugins(context)) {
            plugin.onLoginResponse(context, userInfo);
        }
    }

    public void onRegister(Context context, boolean isRegisterSuccess) {
        for (Plugin plugin : plugins(context)) {
            plugin.onRegister(context, isRegisterSuccess);
        }
    }

    public void uploadRoleInfo(Context context, int actionType, Role role) {
        for (Plugin plugin : plugins(context)) {
            plugin.uploadRoleInfo(context, actionType, role);
        }
    }

    public void onPaySuccess(Context context, Order order) {
        for (Plugin plugin : plugins(context)) {
            plugin.onPaySuccess(context, order);
        }
    }

    public void onExit(Context context) {
        for (Plugin plugin : plugins(context)) {
            plugin.onExit(context);
        }
    }
}
