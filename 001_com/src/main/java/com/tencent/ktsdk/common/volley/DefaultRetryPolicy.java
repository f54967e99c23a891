package com.tencent.ktsdk.common.volley;

/**
 * Timeout, number of retries and timeout growth of a request (nothing here reads them).
 */
public class DefaultRetryPolicy implements RetryPolicy {

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
    }
}
