package com.tencent.ads.service;

/**
 * Runs one request of the ad service on its request thread.
 */
class AdDoRequestTask implements Runnable {
    private final AdService adService;
    private final AdResponseLoader adLoad;

    AdDoRequestTask(AdService adService, AdResponseLoader adLoad) {
        this.adService = adService;
        this.adLoad = adLoad;
    }

    @Override
    public void run() {
        adService.requestAd(adLoad);
    }
}
