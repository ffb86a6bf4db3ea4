/*
 * Callback for initialization: success, or failure with code and message.
 */
package com.velvonex.plugin.login.callback;

public interface InitListener {
    void initSuccess();

    void initFail(int errorCode, String errorMsg);
}
