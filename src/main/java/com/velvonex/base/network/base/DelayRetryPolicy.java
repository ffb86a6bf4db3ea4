package com.velvonex.base.network.base;

/**
 * Retries a failed request a few times, waiting a little longer before each new attempt and giving
 * it a longer read timeout.
 */
public class DelayRetryPolicy implements RetryPolicy {

    private static final int DEFAULT_TIMEOUT_MS = 15000;
    private static final int DEFAULT_MAX_RETRIES = 2;
    private static final int DEFAULT_DELAY_MS = 500;
    private static final float BACKOFF_MULTIPLIER = 1f;

    private int mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;
    private int mCurrentRetryCount;

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public void retry() throws RetryError {
        mCurrentRetryCount++;
        // The third call throws, so a request gets at most three attempts.
        if (mCurrentRetryCount > DEFAULT_MAX_RETRIES) {
            throw new RetryError("retried " + DEFAULT_MAX_RETRIES + " times");
        }
        // With a multiplier of 1 the timeout doubles: 15000 ms, then 30000, then 60000.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * BACKOFF_MULTIPLIER);
        try {
            // Blocks the calling thread for 500 ms before the second attempt and 1000 ms before
            // the third.
            Thread.sleep((long) DEFAULT_DELAY_MS * mCurrentRetryCount);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            throw new RetryError("interrupted");
        }
    }
}
