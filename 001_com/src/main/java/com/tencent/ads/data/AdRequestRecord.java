/*
 * Holds one preloaded ad request and its outcome, all set by callers through setters: the request,
 * a timestamp, and an error code or a response. Nothing is checked, so an unset field reads as
 * null, or 0 for the timestamp.
 */
package com.tencent.ads.data;

import com.tencent.ads.service.AdResponse;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

/**
 * A preloaded request and what it brought: a response or an error.
 */
public class AdRequestRecord {
    private AdRequest request;
    private long timestamp;
    /**
     * Both outcome fields start null, and nothing here stops a caller from setting both or
     * neither.
     */
    private ErrorCode errorCode;
    private AdResponse adResponse;

    public AdRequestRecord() {
    }

    public void setRequest(AdRequest request) {
        this.request = request;
    }

    public AdRequest getAdRequest() {
        return request;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }
}
