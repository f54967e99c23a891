/*
 * Turns integer message codes into UI changes on one AdView, so other code can post work that
 * touches its views on the handler's looper. Each code maps to one branch that reads or writes
 * AdView fields directly, such as the countdown, detail button, sponsor tip and tag views. The
 * handler keeps no state of its own beyond the AdView reference. Null messages and codes not
 * listed in the switch do nothing.
 */
package com.tencent.ads.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.DownloadItem;
import com.tencent.ads.service.AdDownloader;
import com.tencent.tads.main.SLog;

class AdViewHandler extends Handler {

    /**
     * Fixed at construction; every branch acts on this view.
     */
    final AdView adView;

    /**
     * The looper decides which thread runs handleMessage, and Android views may only be changed on
     * the thread that created them.
     */
    AdViewHandler(AdView adView, Looper looper) {
        super(looper);
        this.adView = adView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            SLog.d("AdView", "handle adview message:" + msg.what);
            switch (msg.what) {
                // 更新倒计时
                case 1000:
                    // Only arg1 is read; it carries the new countdown value.
                    adView.updateCountDownValue(msg.arg1);
                    break;

                case 1001:
                    // TV 应用不显示
                    if (adView.mIsTVApp) {
                        // Returning here leaves detailShowed and the button untouched.
                        return;
                    }

                    adView.detailShowed = true;

                    // Fades the button from transparent to 0.9 opacity, not to full opacity, over
                    // 800 ms.
                    Animation hiddenAnimation = new AlphaAnimation(0, (float) 0.9);
                    hiddenAnimation.setDuration(800);

                    if (adView.isDownloadAd()) {
                        // Requires mAdResponse to be non-null and mCurrentAdItemIndex to lie
                        // within the item array, since this branch does no bounds check.
                        AdItem adItem = adView.mAdResponse.getAdItems()[adView.mCurrentAdItemIndex];
                        DownloadItem downloadItem = adItem.getDownloadItem();

                        adView.mAdConfig.markShown();

                        // The static downloading flag is switched off before the downloader is
                        // built; in this method the status it reports is used only to pick the
                        // button label.
                        AdDownloader.setDownloadingEnabled(false);
                        AdDownloader downloader = new AdDownloader(downloadItem);
                        downloader.setContext(adView.mContext);
                        downloader.setAdInfo(adView.mAdType, adItem.getTitle());
                        AdDownloader.AppAndDownloaderStatus status = downloader.checkStatus(adView.mContext);
                        SLog.v("AdView", "MESSAGE_SHOW_DETAIL\n" + downloader.toString());

                        // AppReady gives the launch label; every other status gives the download
                        // label.
                        if (status.equals(AdDownloader.AppAndDownloaderStatus.AppReady)) {
                            adView.detailButton.setText("启动APP");
                        } else {
                            adView.detailButton.setText("下载APP");
                        }
                    } else {
                        adView.detailButton.setText(adView.getClickTextDesc());
                    }

                    adView.detailButton.startAnimation(hiddenAnimation);
                    adView.detailButton.setVisibility(View.VISIBLE);

                    break;
                case 1008:
                    // TV 应用不显示
                    if (adView.mIsTVApp) {
                        return;
                    }
                    // Clearing detailShowed keeps it in step with the hidden button.
                    adView.detailShowed = false;
                    adView.detailButton.setVisibility(View.GONE);
                    break;
                case 1010:
                    // Codes 1010 and 1011 differ only in the value passed to refreshLayout.
                    adView.refreshLayout(2);
                    break;
                case 1011:
                    adView.refreshLayout(1);
                    break;
                case 1002:
                    adView.showAd();
                    break;
                case 1003:
                    adView.setVisibility(View.VISIBLE);
                    break;
                case 1004:
                    adView.setVisibility(View.GONE);
                    break;
                case 1005:
                    adView.removeAdView();
                    break;
                case 1006:
                    adView.createUi();
                    boolean DEBUG_AD = SLog.isTestMode();
                    // Outside test mode the view is hidden right after creation and stays hidden
                    // until a message such as 1003 shows it.
                    if (!DEBUG_AD) {
                        adView.setVisibility(View.GONE);// 默认不显示广告
                    }
                    break;

                case 1012:
                    // Each of these views is hidden when it is on screen or when item 0 is
                    // current, so on the first item they are hidden even before being shown. The
                    // skip text is hidden only when isQQSportsVip also holds.
                    if (adView.mTxtRTDiv != null
                            && (adView.mTxtRTDiv.isShown() || adView.mCurrentAdItemIndex == 0)) {
                        adView.mTxtRTDiv.setVisibility(View.GONE);
                    }

                    if (adView.timeContainer != null
                            && (adView.timeContainer.isShown() || adView.mCurrentAdItemIndex == 0)) {
                        adView.timeContainer.setVisibility(View.GONE);
                    }

                    if (adView.mTxtSkipAd != null
                            && (adView.mTxtSkipAd.isShown() || adView.mCurrentAdItemIndex == 0)) {
                        if(adView.isQQSportsVip()){
                            adView.mTxtSkipAd.setVisibility(View.GONE);
                        }
                    }

                    if (adView.sponsorTip != null) {
                        Animation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(800);
                        adView.sponsorTip.startAnimation(animation);
                        adView.sponsorTip.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1106:
                    if (adView.dspTagView != null) {
                        SLog.d("AdView", "MESSAGE_RESET_DSP_VIEW");
                        AdItem item ;
                        // A missing response, a missing array or an index past its end hides the
                        // tag. Example: with two items and index 2, length 2 > 2 fails.
                        if (adView.mAdResponse != null
                                && adView.mAdResponse.getAdItems() != null
                                && adView.mAdResponse.getAdItems().length > adView.mCurrentAdItemIndex) {
                            item = adView.mAdResponse.getAdItems()[adView.mCurrentAdItemIndex];
                            // The tag text is the item id; a null item or an empty id hides the
                            // tag.
                            if (item != null && !TextUtils.isEmpty(item.getId())) {
                                adView.dspTagView.setTagText(item.getId());
                                adView.dspTagView.setVisibility(View.VISIBLE);
                            } else {
                                adView.dspTagView.setVisibility(View.GONE);
                            }
                        } else {
                            adView.dspTagView.setVisibility(View.GONE);
                        }
                        // Runs whether the tag was just shown or hidden.
                        adView.updateDspTag();
                    }
                    break;
            }
        }
    }

}
