package com.velvonex.base.network.base;

/**
 * DelayRetryPolicy keeps its attempt count in the object, so one instance serves one request.
 */
public interface RetryPolicy {

    /** The read timeout, in milliseconds, of the current attempt. */
    int getCurrentTimeout();

    /** Prepares the next attempt; throws RetryError once the tries are spent. */
    void retry() throws RetryError;
}
