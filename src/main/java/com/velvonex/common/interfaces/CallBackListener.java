package com.velvonex.common.interfaces;

/**
 *
 * @deprecated use {@link com.velvonex.core.callback.CallBackListener} instead.
 */
@Deprecated
public interface CallBackListener<T> {
    /**
     * Called once with the result when the request succeeds.
     */
    void onSuccess(T t);

    void onFailure (int errorCode, String errorMsg);
}
