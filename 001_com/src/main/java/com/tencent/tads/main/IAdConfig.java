/*
 * Setters through which the host configures the ad SDK: play limits and intervals, skip and detail
 * behaviour, logging, interception, timeouts, the player UI and the event handler. It also
 * declares init and one query, shouldAutoPlay. Only the contract is declared here, so what each
 * value does depends on the implementing class.
 */
package com.tencent.tads.main;

import java.util.List;

/**
 * Ad policy the host sets on the SDK (AppAdConfig).
 */
public interface IAdConfig {
    void init();
    void setTestMode(boolean enableTestMode);
    void setLandingPageBackgroundColor(int color);
    void setMaxAdFrequencyPerDay(int p_max_ad_per_day);
    void setMaxAdAmount(int p_max_ad_in_play);
    void setMinAdInterval(int p_min_ad_interval);
    void setMaxSameAdInterval(int p_max_same_ad_interval);
    void setSkipAdThreshold(int p_skip_ad_threshold);
    void setSkipAdText(String p_skip_ad_text);
    void setIsShowAdDetailButton(boolean p_do_not_show_detail);
    void setAdDetailShowTime(int p_ad_detail_show_time);
    void setOpenLandingPageWay(int option);
    void setMinVideoDurationForAd(int p_min_video_duration_for_ad);
    void setShowAdLog(boolean p_show_ad_log);
    /**
     * isWhiteList chooses whether the list names what is allowed or what is blocked.
     */
    void setInterceptList(List<String> list, boolean isWhiteList);
    void setSupportFullscreenClick(boolean p_support_fullscreen_click);
    void setUseMma(boolean p_use_mma);
    void setAdRequestTimeout(int mAdRequestTimeout);
    void setEnableAdForCacheVideo(boolean p_enable_ad_for_cache_video);
    void setEnableWarnerHaveAd(boolean mShouldWarnerHaveAd);
    void setEnableH5(boolean p_enable_h5);
    /**
     * The handler receives the ad play events declared by AdServiceHandler.
     */
    void setAdServiceHandler(AdServiceHandler p_ad_service_handler);
    /**
     * Six flags, one per control of the ad player UI, in this order: return, countdown, skip,
     * volume, detail and full screen.
     */
    void setAppUI(boolean isShowReturn, boolean isShowCountDown, boolean isShowSkip, boolean isShowVolume,
            boolean isShowDetail, boolean isShowFullScrn);
    void setUseFullScreenClick(boolean useFullSrcnClickable);
    boolean shouldAutoPlay();
    void setAssetsPath(String mAssetsPath);
}
