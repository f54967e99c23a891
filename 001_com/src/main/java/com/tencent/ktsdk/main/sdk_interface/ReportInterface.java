package com.tencent.ktsdk.main.sdk_interface;

/**
 * Report module, created by name by TvTencentSdk.getReportObj.
 */
public interface ReportInterface {
    void init(String deviceBD, String deviceMD, String mtaKey);

    void mtaReport(String jsonData);
}
