package com.tencent.ads.service;

import com.tencent.ads.data.AdRequestRecord;
import com.tencent.ads.view.ErrorCode;

/**
 * Keeps the result of a preload in its record, for the next loadAd of the same video.
 */
class AdLoadCallback implements AdCallback {
    private final AdService adService;
    private final AdResponseLoader adLoad;
    private final AdRequestRecord record;

    AdLoadCallback(AdService adService, AdResponseLoader adLoad, AdRequestRecord record) {
        this.adService = adService;
        this.adLoad = adLoad;
        this.record = record;
    }

    @Override
    public void onResponse(AdResponse response) {
        record.setAdResponse(response);
        AdSessionManager.getInstance().recordRequest(record);
    }

    @Override
    public void onFailed(ErrorCode errorCode) {
        record.setErrorCode(errorCode);
        AdSessionManager.getInstance().recordRequest(record);
    }
}
