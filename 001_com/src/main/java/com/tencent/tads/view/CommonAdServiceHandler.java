/*
 * Wraps a host AdServiceHandler and forwards each ad view play event to it. Every event keeps the
 * same arguments, apart from skips.
 */
package com.tencent.tads.view;

import com.tencent.ads.view.AdView;
import com.tencent.tads.main.AdServiceHandler;

/**
 * Passes the ad view's play events to the host's AdServiceHandler.
 */
public class CommonAdServiceHandler {
    private final AdServiceHandler handler;

    /**
     * The handler is required: every method calls it without a null check.
     */
    public CommonAdServiceHandler(AdServiceHandler handler) {
        this.handler = handler;
    }

    public void onAdStarted(long oid, int adType, int subType, String vid, int duration, int index, int count) {
        handler.onAdStarted(oid, adType, subType, vid, duration, index, count);
    }

    public void onAdCompleted(long oid) {
        handler.onAdCompleted(oid);
    }

    public void onAdSkipped(long oid, AdView.SkipCause cause, String causeName) {
        // Only the cause name goes to the host; the SkipCause value is dropped.
        handler.onAdSkipped(oid, causeName);
    }

    public void onAdExposed(long oid, int adType) {
        handler.onAdExposed(oid, adType);
    }

    public void onAdPaused(long oid) {
        handler.onAdPaused(oid);
    }

    public void onAdResumed(long oid) {
        handler.onAdResumed(oid);
    }
}
