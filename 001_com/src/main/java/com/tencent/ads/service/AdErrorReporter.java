package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.AdAppConfig;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.NetUtils;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdRequest;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the ad request parameters and sends the SDK's pings: the report URLs the ad XML gives
 * (exposure, play progress, clicks, empty orders) and the SDK's own reports to the monitor URL
 * (errors, cancelled requests, the stat report of each ad session).
 */
public class AdErrorReporter {
    private static final String TAG = "AdErrorReporter";

    /** The query of an ad request. */
    public static Map<String, String> getRequestParams(AdRequest request, boolean withUser) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ad_type", Utils.getAdType(request.getAdType()));
        params.put("vid", request.getVid());
        params.put("coverid", request.getCid());
        params.put("defn", request.getFmt());
        params.put("dtype", request.getDtype());
        params.put("pu", String.valueOf(request.getPu()));
        params.put("live", String.valueOf(request.getLive()));
        params.put("playmode", String.valueOf(request.getPlayMode()));
        params.put("requestid", request.getRequestId());
        params.put("pf", NetUtils.getPlatform());
        params.put("chid", AdSetting.getChid());
        params.put("appversion", AdSetting.getAppVersion());
        params.put("platform", request.getPlatform());
        params.put("v", AdAppConfig.protocolVersion);
        params.put("net", NetUtils.getNetworkType(Utils.CONTEXT));
        if (!TextUtils.isEmpty(request.getTpid())) {
            params.put("tpid", request.getTpid());
        }
        if (withUser) {
            params.put("uin", AdSessionManager.getInstance().getUin());
            params.put("openid", AdSessionManager.getInstance().getOpenId());
            params.put("guid", AdSessionManager.getInstance().getGuid());
            params.put("devid", NetUtils.getDeviceId());
        }
        return params;
    }

    /** The query part a click URL gets: video, order and play round. */
    public static String getReportBasicInfo(AdResponse response, int loopCount) {
        StringBuilder sb = new StringBuilder();
        sb.append("vid=").append(encode(response.getVid()));
        sb.append("&coverid=").append(encode(response.getCid()));
        sb.append("&aid=").append(encode(response.getAid()));
        sb.append("&oaid=").append(encode(response.getOid()));
        sb.append("&loop=").append(loopCount);
        sb.append("&chid=").append(encode(AdSetting.getChid()));
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static void pingUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SLog.d(TAG, "ping: " + url);
        ReportEvent event = new ReportEvent();
        event.setUrl(url);
        event.setAppendRoundTrip(true);
        AdInitManager.getInstance().report(event);
    }

    private static void post(String url, String body) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ReportEvent event = new ReportEvent();
        event.setUrl(url);
        event.setPostData(body);
        AdInitManager.getInstance().report(event);
    }

    /** Pings an item once; with again, also when it was pinged before (a second click). */
    public static void pingReportItem(ReportItem item, boolean again) {
        if (item != null && !TextUtils.isEmpty(item.getUrl()) && (again || !item.isReported())) {
            item.setReported(true);
            pingUrl(item.getUrl());
        }
    }

    /**
     * The item's report URLs whose time (seconds into the ad) has come: time 0 is the exposure,
     * later ones the play progress. At the last frame, all that are left. With exposure set, the
     * item's click-free exposure reports are sent at once (pause and rich media ads).
     */
    public static void pingPlayProgress(AdResponse response, int index, int positionMs, boolean exposure,
            boolean lastFrame) {
        if (response == null || response.getAdItemArray() == null || index < 0
                || index >= response.getAdItemArray().length) {
            return;
        }
        AdItem item = response.getAdItemArray()[index];
        pingDue(item.getPingReports(), positionMs, exposure, lastFrame);
        pingDue(item.getReportItems(), positionMs, exposure, lastFrame);
    }

    private static void pingDue(ReportItem[] items, int positionMs, boolean exposure, boolean lastFrame) {
        if (items == null) {
            return;
        }
        for (ReportItem item : items) {
            if (item != null && !item.isReported()
                    && (lastFrame || (exposure && item.getType() == 0) || positionMs >= item.getType() * 1000)) {
                pingReportItem(item, false);
            }
        }
    }

    /** An empty order (no ad to play) still reports that it was served. */
    public static void pingEmptyAd(AdResponse response, AdItem item) {
        if (item == null) {
            return;
        }
        pingDue(item.getPingReports(), 0, true, true);
        pingDue(item.getReportItems(), 0, true, true);
    }

    private static String monitorUrl(String type) {
        String base = ImpressionConfig.getInstance().getMonitorUrl();
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        return base + (base.contains("?") ? "&" : "?") + "type=" + type;
    }

    /** An ad that was served but failed: its error code, order and video. */
    public static void pingError(AdItem item, AdResponse response, int code) {
        String url = monitorUrl("error");
        if (url == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("&errorcode=").append(code);
        if (item != null) {
            sb.append("&oid=").append(item.getTimestamp());
        }
        if (response != null) {
            sb.append("&vid=").append(encode(response.getVid()));
            if (response.getAdRequest() != null) {
                sb.append("&adtype=").append(Utils.getAdType(response.getAdRequest().getAdType()));
                sb.append("&requestid=").append(encode(response.getAdRequest().getRequestId()));
            }
        }
        pingUrl(sb.toString());
    }

    /** A request the SDK did not send (or dropped) for one of its rules. */
    public static void pingCanceled(AdRequest request, int code) {
        String url = monitorUrl("canceled");
        if (url == null || request == null) {
            return;
        }
        pingUrl(url + "&errorcode=" + code + "&vid=" + encode(request.getVid()) + "&adtype="
                + Utils.getAdType(request.getAdType()) + "&requestid=" + encode(request.getRequestId()));
    }

    /** The stat report of one ad session, posted as JSON. */
    public static void pingMonitor(AdStatReport report) {
        String url = monitorUrl("stat");
        if (url == null || report == null) {
            return;
        }
        JSONObject json = report.toJson();
        if (json != null) {
            post(url, json.toString());
        }
    }

    /** An order the server marked as not to show (for example no ad for this video). */
    public static void report(AdResponse response, AdItem item) {
        pingEmptyAd(response, item);
    }

    public static void report(Throwable e, String where) {
        SLog.e(TAG, where + ": " + e);
    }

    public static void reportException(Throwable e, String where) {
        SLog.e(TAG, where + ": " + e);
    }
}
