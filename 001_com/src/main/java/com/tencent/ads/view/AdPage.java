/*
 * Shows an ad's landing page as a dialog whose content is a web view with a close button pinned to
 * the top right. loadUrl builds a fresh dialog each time and reports presentation to the listener
 * after showing it. Every way the dialog goes away, whether the button, reset or a system
 * dismissal, passes through its dismiss listener, which finishes the landing statistics and
 * reports the close. The dialog, web view and statistics fields are shared with reset and
 * closeLandingView, which read them after loadUrl has run.
 */
package com.tencent.ads.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tencent.ads.js.AdJsBridge;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.LandingStat;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.data.AdShareInfo;
import com.tencent.tads.view.CommonAdServiceHandler;

/**
 * The landing page of an ad: a full-screen dialog with an AdWebView and a close button. The
 * landing listener hears when it is presented, about to close and closed.
 */
public class AdPage {
    private final Context context;
    private final LandingListener listener;
    private final boolean fullScreen;
    private final boolean isRichMediaReady;
    private final CommonAdServiceHandler serviceHandler;

    /**
     * Null until loadUrl runs and again after reset; hasLandingView and closeLandingView check it
     * before use.
     */
    private Dialog dialog;
    private AdWebView webView;
    private LandingStat landingStat;
    private String requestId;
    private String adId;
    private AdShareInfo shareInfo;
    private final AdQuality adQuality = new AdQuality();

    /** How the visit went, closed out when the ad session ends. */
    public class AdQuality {
        /**
         * Finishes the statistics only if setLandingStat gave one; it does nothing when reset has
         * cleared it.
         */
        public void exit() {
            if (landingStat != null) {
                landingStat.finish();
            }
        }
    }

    public AdPage(Context context, LandingListener listener, boolean fullScreen, boolean isRichMediaReady,
            CommonAdServiceHandler serviceHandler) {
        this.context = context;
        this.listener = listener;
        this.fullScreen = fullScreen;
        this.isRichMediaReady = isRichMediaReady;
        this.serviceHandler = serviceHandler;
    }

    /** Closes a page still open, for the next URL. */
    public void reset() {
        // Dismissing runs the dismiss listener set in loadUrl, so the listener still hears
        // onLandingViewClosed for a page closed this way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        webView = null;
        landingStat = null;
    }

    public void setLandingStat(LandingStat landingStat) {
        this.landingStat = landingStat;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setShareInfo(AdShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void loadUrl(String url) {
        // The theme decides whether the status bar is hidden; neither theme shows a title bar.
        dialog = new Dialog(context, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(AppAdConfig.getInstance().getLandingPageBackgroundColor());

        webView = new AdWebView(context, true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this web view instead of handing it to
                // another app.
                return false;
            }
        });
        // The JavaScript bridge is attached only for rich-media-ready ads; otherwise the client
        // gets null.
        webView.setJsWebChromeClient(isRichMediaReady ? new AdJsBridge() : null, null);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseButtonClicked();
                }
                // The listener hears onCloseButtonClicked first, then onLandingViewWillClose, and
                // then onLandingViewClosed once the dismissal runs.
                closeLandingView();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        // 8 density-independent pixels converted to pixels; at density 2.0 both margins are 16 px.
        lp.topMargin = lp.rightMargin = Math.round(8 * Utils.sDensity);
        root.addView(close, lp);

        dialog.setContentView(root);
        // Covers every close route, so the statistics are finished and the listener is told on a
        // back-key dismissal as well.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (landingStat != null) {
                    landingStat.finish();
                }
                if (listener != null) {
                    listener.onLandingViewClosed();
                }
            }
        });
        webView.loadUrl(url);
        // The listener hears onLandingViewPresented only after the dialog is shown, with the URL
        // already loading.
        dialog.show();
        if (listener != null) {
            listener.onLandingViewPresented();
        }
    }

    public boolean hasLandingView() {
        return dialog != null && dialog.isShowing();
    }

    public void closeLandingView() {
        // Sends onLandingViewWillClose only for a dialog that is showing, so a second call is a
        // no-op.
        if (hasLandingView()) {
            if (listener != null) {
                listener.onLandingViewWillClose();
            }
            dialog.dismiss();
        }
    }

    public AdQuality getAdQuality() {
        return adQuality;
    }
}
