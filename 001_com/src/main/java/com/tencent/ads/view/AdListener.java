package com.tencent.ads.view;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * What the player that shows the ads implements: it gets the ad videos (or the failure that
 * sends it to the content), reports where it is in them, and hears the user's actions.
 */
public interface AdListener {
    /** Device id of the player, sent with the requests. */
    String getDevice();

    /** The ad videos to play, in order, with the video's ids and duration. */
    void onReceiveAd(AdVideoItem[] videoItems, Map<String, String> extraInfo);

    /** No ad to play: the content may start. */
    void onFailed(ErrorCode errorCode);

    /** Play position in the ad videos together, in ms. */
    int reportPlayPosition();

    /** Mid-roll and overlay times of the video. */
    default void onGetTickerInfoList(ArrayList<AdTickerInfo> tickers) {
    }

    default void onSkipAdClicked() {
    }

    default void onForceSkipAd() {
    }

    default void onFullScreenViewClicked() {
    }

    default void onIvbDestoryed() {
    }

    default void onLandingViewWillPresent() {
    }

    default void onLandingViewClosed() {
    }

    default void onPauseAdApplied() {
    }

    default void onResumeAdApplied() {
    }

    default void onReturnClicked() {
    }
}
