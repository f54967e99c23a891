/*
 * A request failure that may carry the raw response; the no-argument and cause constructors leave
 * networkResponse null.
 */
package com.tencent.ktsdk.common.volley;

/**
 * Failure of a request.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
