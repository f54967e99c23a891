package com.tencent.ktsdk.report;

import com.tencent.ktsdk.common.log.DailyLogUpload;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.Map;

/**
 * The player asks for a log report: the daily log is uploaded.
 */
public class TVK_SDKMgrOnLogReportImpl implements TVK_SDKMgr.OnLogReportListener {
    private static final String TAG = "TVK_SDKMgrOnLogReportImpl";

    @Override
    public void onLogReport(Map<String, String> params) {
        TVCommonLog.i(TAG, "onLogReport, params: " + params);
        new DailyLogUpload(null).reportLogByManual();
    }
}
