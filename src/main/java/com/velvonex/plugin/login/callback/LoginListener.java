/*
 * Callback for login, carrying an authorize code on success, and registration results.
 */
package com.velvonex.plugin.login.callback;

public interface LoginListener {
    void onLoginSuccess(String authorizeCode);

    void onLoginFail(int errorCode, String errorMsg);

    void onRegisterSuccess();

    void onRegisterFail();
}
