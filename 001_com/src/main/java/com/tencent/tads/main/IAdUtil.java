package com.tencent.tads.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.ads.data.AdVideoItem;

import java.util.ArrayList;

/**
 * What the app asks of its ad SDK: screen values, the ad orders of its ad places and their pings,
 * user and app state.
 */
public interface IAdUtil {

    /** Gets the play URLs of an ad video. */
    interface VideoUrlCallback {
        void onVideoUrl(String vid, AdVideoItem videoItem);
    }

    /** Told when an ad place got its order (or none: null). */
    interface OnAdRefreshListener {
        void onAdRefresh(ITadOrder order);
    }

    /** Told whether a splash ad is shown at start. */
    interface OnSplashAdShowListener {
        void onSplashAd(ITadOrder order);

        void onNoSplashAd();
    }

    float getSdensity();

    int getSwidth();

    int getSheight();

    void cookiePingBanner(Context context, Intent intent);

    int dip2px(int nNum);

    void startADActivity(Context context, ITadOrder order);

    boolean isWifi();

    void addReportItem(String oid, int error);

    void doMindPing(String oid, String mind);

    void doClickPing(String oid);

    void doExposurePing(String oid);

    void getVideoItemByVid(String vid, VideoUrlCallback adVideoUrlCallback);

    void updateQQ(String qq);

    void updateActivity(Activity activity);

    int getImpressionCount();

    int getImpressionRatio();

    int getImpressionUnit();

    void addImpressionItem(View container, View item, Object data, int position);

    void addChannelAd(IChannelAdLoader loader);

    void setCurChannelId(String channelId);

    void updateChannelAd(ArrayList<String> requestList);

    void getChannelAd(IChannelAdLoader loader);

    void requestSponsoredAd(String channelId, String coverId, OnAdRefreshListener refreshListener);

    void requestPosterAd(String channelId, String coverId, OnAdRefreshListener refreshListener);

    void requestBannerAd(String channelId, OnAdRefreshListener refreshListener);

    void requestDetailBannerAd(String channelId, String coverId, OnAdRefreshListener refreshListener);

    void requestSplashAd(OnSplashAdShowListener listener, Context context);

    void setSplashLPAnimIDs(int actout, int actin, int splashout, int splashin);

    void clearActivity();

    void changeAppStatus(Context context);

    void stopADService();

    ITadOrder getOrder(String oid);

    void doChannelExposure(ITadOrder order);
}
