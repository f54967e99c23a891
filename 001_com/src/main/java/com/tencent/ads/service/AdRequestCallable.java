package com.tencent.ads.service;

import java.util.concurrent.Callable;

/**
 * Loads the response of one request, so the service can bound the wait for it.
 */
class AdRequestCallable implements Callable<AdResponse> {
    private final AdService adService;
    private final AdResponseLoader adLoad;

    AdRequestCallable(AdService adService, AdResponseLoader adLoad) {
        this.adService = adService;
        this.adLoad = adLoad;
    }

    @Override
    public AdResponse call() {
        return adLoad.loadAd();
    }
}
