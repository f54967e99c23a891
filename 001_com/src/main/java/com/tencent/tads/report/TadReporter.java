/*
 * Builds ping URLs for ad orders and SDK events and sends each one through
 * AdErrorReporter.pingUrl. Exposures collect in a shared static list and go out only when flush()
 * runs; every other ping is sent from the calling thread at once. Monitor pings are dropped while
 * no monitor URL is set. The exposed set makes once-only exposures count a single time per
 * process.
 */
package com.tencent.tads.report;

import android.text.TextUtils;

import com.tencent.ads.service.AdErrorReporter;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.service.ImpressionConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pings of the app's ad places: exposures wait in a batch until flush(); clicks, mind feedback,
 * errors and SDK events go at once. SDK events and errors go to the monitor URL.
 */
public class TadReporter {
    /**
     * Filled from any thread by queue and drained by flush; the list is static, so every caller
     * shares one batch.
     */
    private static final List<String> pending = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Order ids already queued with once set; nothing removes them, so it grows for the whole
     * process.
     */
    private static final Set<String> exposed = Collections.synchronizedSet(new HashSet<String>());

    private static String monitorUrl(String type) {
        String base = ImpressionConfig.getInstance().getMonitorUrl();
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        // Adds type as the first or a further query parameter: a base m gives m?type=event, and a
        // base m?a=1 gives m?a=1&type=event.
        return base + (base.contains("?") ? "&" : "?") + "type=" + type;
    }

    public static void report(ReportEvent event) {
        String url = monitorUrl("event");
        if (event == null || url == null) {
            return;
        }
        AdErrorReporter.pingUrl(url + "&event=" + event.eventCode + "&devid=" + event.deviceId + "&uuid=" + event.uuid);
    }

    public static void reportError(TadOrder order, int error) {
        String url = monitorUrl("taderror");
        if (url != null) {
            AdErrorReporter.pingUrl(url + "&oid=" + order.oid + "&errorcode=" + error);
        }
    }

    public static void pingMind(TadOrder order, String mind) {
        if (!TextUtils.isEmpty(order.mindUrl)) {
            AdErrorReporter.pingUrl(order.mindUrl + (order.mindUrl.contains("?") ? "&" : "?") + "mind=" + mind);
        }
    }

    public static void pingClick(TadOrder order) {
        AdErrorReporter.pingUrl(order.clickUrl);
    }

    /** Queues the exposure; with once, an order already exposed is not counted again. */
    public static void pingExposure(TadOrder order, boolean once) {
        queue(order.oid, order.exposureUrl, once);
    }

    public static void pingEmptyExposure(TadEmptyItem item, boolean once) {
        queue(item.oid, item.exposureUrl, once);
    }

    private static void queue(String oid, String url, boolean once) {
        // The URL is tested first, so an order with no exposure URL is not put in exposed and can
        // still count later; add returns false for an oid already present, which drops the repeat.
        if (TextUtils.isEmpty(url) || (once && !exposed.add(oid))) {
            return;
        }
        pending.add(url);
    }

    /** Sends the queued exposures. */
    public static void flush() {
        List<String> urls;
        // Locks the list's own monitor, which its synchronized wrapper also uses, so no add lands
        // between the copy and the clear; the pings then go out after the lock is released.
        synchronized (pending) {
            urls = new ArrayList<String>(pending);
            pending.clear();
        }
        for (String url : urls) {
            AdErrorReporter.pingUrl(url);
        }
    }
}
