package com.velvonex.base.callback;

import java.util.List;

/**
 * The answer to a permission request: all granted, or the ones refused.
 */
public interface PermissionListener {
    void onGranted();

    /**
     * Gets only the refused permissions, not all that were asked.
     */
    void onDenied(List<String> deniedPermissions);
}
