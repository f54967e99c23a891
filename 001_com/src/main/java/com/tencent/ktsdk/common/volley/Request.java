/*
 * Base of each request: it keeps the URL and an error listener, reports NORMAL priority and the
 * CGI cache type unless a subclass says otherwise, and leaves parsing a NetworkResponse and
 * delivering the result to subclasses. An error goes to the listener through deliverError, which
 * does nothing when no listener is set.
 */
package com.tencent.ktsdk.common.volley;

import com.tencent.ktsdk.common.log.APPCacheType;

/**
 * A request: URL and error listener; subclasses parse the answer and deliver the result.
 */
public abstract class Request<T> {
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final String mUrl;
    private Response.ErrorListener mErrorListener;

    public Request(int method, String url, int mode, Response.ErrorListener listener) {
        mUrl = url;
        mErrorListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Gives back this same request so calls can be chained.
     */
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return this;
    }

    public void setErrorListener(Response.ErrorListener listener) {
        mErrorListener = listener;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public APPCacheType getCacheType() {
        return APPCacheType.CGI;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response, boolean fromCache);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
