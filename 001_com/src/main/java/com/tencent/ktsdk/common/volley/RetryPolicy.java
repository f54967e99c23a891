package com.tencent.ktsdk.common.volley;

/**
 * How a request is retried.
 */
public interface RetryPolicy {
}
