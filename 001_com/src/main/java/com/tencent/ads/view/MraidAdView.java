/*
 * Hosts a rich-media ad page in a transparent web view and attaches itself to the container the ad
 * view supplies. The ad view's lifecycle callbacks are turned into JavaScript mraid events on the
 * page through fire. destroy detaches the view, clears the tag container and releases the web
 * view, after which any further events are dropped.
 */
package com.tencent.ads.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ads.js.AdJsBridge;
import com.tencent.ads.plugin.BaseMraidAdView;
import com.tencent.ads.plugin.RichMediaListener;

/**
 * A rich-media ad page in an AdWebView, placed in the container the ad view gives; the ad view's
 * news reach the page as mraid events.
 */
public class MraidAdView extends BaseMraidAdView {
    private final FrameLayout richMediaContainer;
    private final FrameLayout adTagContainer;
    private final boolean isRichMediaReady;
    /**
     * Created by setRichAdView; fire and destroy treat null as having nothing to do.
     */
    private AdWebView webView;

    public MraidAdView(Context context, FrameLayout richMediaContainer, FrameLayout adTagContainer,
            boolean isRichMediaReady, RichMediaListener listener) {
        super(context);
        this.richMediaContainer = richMediaContainer;
        this.adTagContainer = adTagContainer;
        this.isRichMediaReady = isRichMediaReady;
    }

    @Override
    public void setRichAdView(String url, boolean isFullScreen) {
        webView = new AdWebView(getContext(), false);
        // A fully transparent background lets whatever lies under the container show through the
        // page.
        webView.setBackgroundColor(0x00000000);
        webView.setJsWebChromeClient(new AdJsBridge(), null);
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (richMediaContainer != null) {
            richMediaContainer.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // INVISIBLE rather than GONE, so the view keeps its layout while a non-full-screen ad is
        // not yet ready.
        setVisibility(isFullScreen || isRichMediaReady ? VISIBLE : INVISIBLE);
        webView.loadUrl(url);
    }

    private void fire(String event, String arg) {
        if (webView != null) {
            // The window.mraid guard makes the call do nothing on a page without an mraid object.
            // arg is a JavaScript literal, so strings arrive already quoted: a duration of 30
            // becomes mraid.fireEvent('duration',30).
            webView.injectJavaScript("window.mraid && mraid.fireEvent('" + event + "'," + arg + ")");
        }
    }

    @Override
    public void onApplicationBecomeActive(ActiveType type) {
        fire("active", "'" + type.name() + "'");
    }

    @Override
    public void onApplicationResignActive(ActiveType type) {
        fire("resign", "'" + type.name() + "'");
    }

    @Override
    public void onVideoDurationChanged(int seconds) {
        fire("duration", String.valueOf(seconds));
    }

    @Override
    public void onUrlsForVids(String[] vids, String cids) {
        // Vids are joined with "|" into one quoted string: ["a","b"] is sent as 'a|b'.
        fire("vids", "'" + android.text.TextUtils.join("|", vids) + "'");
    }

    @Override
    public void onNetworkStatusChange(String networkType) {
        fire("network", "'" + networkType + "'");
    }

    @Override
    public void destroy() {
        // Detaching first takes the ad off screen before its web view is torn down.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (adTagContainer != null) {
            adTagContainer.removeAllViews();
        }
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            // Clearing the field makes later fire calls no-ops.
            webView = null;
        }
    }
}
