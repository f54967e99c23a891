package com.tencent.ads.plugin;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A rich-media (H5) ad: a page shown over the video that the ad view tells about the app, the
 * screen, the network and the video.
 */
public abstract class BaseMraidAdView extends FrameLayout {

    public enum ActiveType {
        LANDING_PAGE, SCREEN_LIGTH, SCREEN_LOCK
    }

    public BaseMraidAdView(Context context) {
        super(context);
    }

    public abstract void setRichAdView(String url, boolean isFullScreen);

    public abstract void onApplicationBecomeActive(ActiveType type);

    public abstract void onApplicationResignActive(ActiveType type);

    public abstract void onVideoDurationChanged(int seconds);

    public abstract void onUrlsForVids(String[] vids, String cids);

    public abstract void onNetworkStatusChange(String networkType);

    public abstract void destroy();
}
