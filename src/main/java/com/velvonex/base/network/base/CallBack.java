/*
 * Receives a base request's outcome as either a success or a failure result.
 */
package com.velvonex.base.network.base;

public interface CallBack {

    void onSuccess(ResponseSuccess result);

    void onFail(ResponseFailure result);
}
