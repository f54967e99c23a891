package com.tencent.ktsdk.common.volley;

/**
 * Timeout, number of retries and timeout growth of a request.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private final int mTimeoutMs;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mMaxNumRetries;
    }

    public float getBackoffMultiplier() {
        return mBackoffMultiplier;
    }
}
