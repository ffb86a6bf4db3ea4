package com.velvonex.base.network;

/**
 * Receives the one result of an HttpHelper call, on the main thread.
 */
public interface HttpCallBack<T> {
    /**
     * Failures arrive here too, so tell them apart by the status code.
     */
    void onFinished(ResponseResult<T> responseResult);
}
