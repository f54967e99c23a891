package com.tencent.tads.main;

/**
 * Host callback for ad play events; the SDK reaches it through CommonAdServiceHandler.
 */
public interface AdServiceHandler {
    void onAdStarted(long oid, int adType, int subType, String vid, int duration, int index, int count);

    void onAdCompleted(long oid);

    void onAdSkipped(long oid, String cause);

    void onAdExposed(long oid, int adType);

    void onAdPaused(long oid);

    void onAdResumed(long oid);
}
