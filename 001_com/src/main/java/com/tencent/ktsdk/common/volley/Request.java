package com.tencent.ktsdk.common.volley;

import com.tencent.ktsdk.common.log.APPCacheType;

/**
 * A request: method, URL, mode, retry policy and error listener; subclasses parse the answer and
 * deliver the result.
 */
public abstract class Request<T> {
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final int mMethod;
    private final String mUrl;
    private final int mMode;
    private Response.ErrorListener mErrorListener;
    private RetryPolicy mRetryPolicy;

    public Request(int method, String url, int mode, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mMode = mode;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getMode() {
        return mMode;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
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
