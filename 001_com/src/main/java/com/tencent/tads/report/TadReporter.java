package com.tencent.tads.report;

import com.tencent.ads.service.AdErrorReporter;
import com.tencent.tads.service.ImpressionConfig;

/**
 * Sends SDK events to the monitor URL.
 */
public class TadReporter {
    public static void report(ReportEvent event) {
        String base = ImpressionConfig.getInstance().getMonitorUrl();
        if (event == null || base == null || base.length() == 0) {
            return;
        }
        AdErrorReporter.pingUrl(base + (base.contains("?") ? "&" : "?") + "event=" + event.eventCode
                + "&type=event&devid=" + event.deviceId + "&uuid=" + event.uuid);
    }
}
