/*
 * Looks up resource ids by name and type in the app's own package, so callers name layouts, views
 * and styles as strings.
 */
package com.velvonex.base.utils;

import android.content.Context;

/**
 * Resource ids found by name in the app's package.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource with that name and type exists in the package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
