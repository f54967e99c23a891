package com.tencent.ads.service;

import com.tencent.ads.view.ErrorCode;

/**
 * Result of one ad request.
 */
public interface AdCallback {
    void onResponse(AdResponse response);

    void onFailed(ErrorCode errorCode);
}
