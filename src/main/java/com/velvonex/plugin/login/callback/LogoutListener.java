/*
 * Callback for a logout attempt, reporting success or failure without details.
 */
package com.velvonex.plugin.login.callback;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFail();
}
