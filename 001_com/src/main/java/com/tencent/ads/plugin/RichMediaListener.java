/*
 * Callbacks a rich-media ad page makes to the ad view that hosts it: the page-load result,
 * seeking, pausing and resuming, progress and position queries, report pings, visibility,
 * skipping, and removing the ad.
 */
package com.tencent.ads.plugin;

import com.tencent.ads.data.AdTickerInfo;

/**
 * What a rich-media (H5) ad asks of the ad view that hosts it.
 */
public interface RichMediaListener {
    void onRichMediaPageLoaded(boolean result);

    void seekVideo(int pos);

    String getParams();

    float getVideoPlayedProgress();

    String getUserKey();

    void onH5StageReady();

    void viewMore(String url);

    int getPlayedPosition();

    AdTickerInfo getTickerInfo();

    void removeRichAd();

    void setObjectViewable(int viewType, boolean isViewable);

    void richMediaViewPing();

    void richMediaClickPing();

    void pause();

    void resume();

    void cancelSplashAdCountdown();

    void getUrlsForVids(String[] vids, String cids);

    void onH5SkipAd();

    boolean isFullScreen();
}
