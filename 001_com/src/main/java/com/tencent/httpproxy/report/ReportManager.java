package com.tencent.httpproxy.report;

import java.util.HashMap;
import java.util.Map;

/** Extra parameters the player passes with a play, kept for the proxy's play reports. */
public class ReportManager {

    private static ReportManager instance;

    private final Map<String, String> extraParams = new HashMap<String, String>();

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public synchronized void setExtraParams(Map<String, String> params) {
        extraParams.clear();
        if (params != null) {
            extraParams.putAll(params);
        }
    }
}
