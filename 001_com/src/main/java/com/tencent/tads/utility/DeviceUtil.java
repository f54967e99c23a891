/*
 * Mirrors the screen values of Utils into static fields and wraps device identity and network
 * checks for the ad code. initParams must run before dip2px, or the density stays at 1.0.
 * getVideoItemByVid hands its lookup to TadOrderManager.run and answers through the callback from
 * there.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.data.VideoOidInfo;
import com.tencent.ads.service.AdErrorReporter;
import com.tencent.ads.utility.NetUtils;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.manager.TadOrderManager;

import java.util.ArrayList;

/**
 * Device values of the ad SDK (screen, identity, network) and small device-side jobs.
 */
public class DeviceUtil {
    /**
     * Stays 1.0 until initParams copies Utils.sDensity.
     */
    public static float sDensity = 1.0f;
    public static int sWidth;
    public static int sHeight;

    public static void initParams(Context context) {
        Utils.initParams(context);
        sDensity = Utils.sDensity;
        sWidth = Utils.sWidth;
        sHeight = Utils.sHeight;
    }

    public static String getDeviceId() {
        if (Utils.CONTEXT == null) {
            return "";
        }
        // ANDROID_ID from the system settings; a null result becomes the empty string, as does a
        // missing context.
        String id = Settings.Secure.getString(Utils.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUUID() {
        return Utils.getUUID();
    }

    public static int dip2px(int dip) {
        // Rounds to the nearest pixel: 10 dip at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dip * sDensity);
    }

    public static boolean isWifi() {
        return NetUtils.isWifi();
    }

    /** A banner shown by the app itself: the intent's data is its ping URL. */
    public static void cookiePingBanner(Context context, Intent intent) {
        // Without an intent or a data string, nothing is pinged.
        if (intent != null && intent.getDataString() != null) {
            AdErrorReporter.pingUrl(intent.getDataString());
        }
    }

    /** Looks up the play URLs of an ad video on the ad thread; the item is null when there are none. */
    public static void getVideoItemByVid(final String vid, final IAdUtil.VideoUrlCallback callback) {
        TadOrderManager.run(new Runnable() {
            @Override
            public void run() {
                AdRequest request = new AdRequest(vid, "", AdView.TYPE_LOADING);
                AdVideoItem item = null;
                // Takes the first entry whose content equals vid and copies its URL list into the
                // new item; with no match the callback gets null.
                for (VideoOidInfo.VideoOidEntry entry : new VideoOidInfo(request, vid).getEntries()) {
                    if (vid.equals(entry.getContent())) {
                        item = new AdVideoItem(vid, request.getFmt());
                        item.setUrlList(new ArrayList<String>(entry.getUrlList()));
                        break;
                    }
                }
                // The callback runs on the thread that ran the job, not on the caller's thread.
                if (callback != null) {
                    callback.onVideoUrl(vid, item);
                }
            }
        });
    }
}
