/*
 * Each of the player SDK's five log calls passes its tag and message unchanged to the TVCommonLog
 * method of the same level and returns that method's int result, so player output lands in the
 * SDK's own log.
 */
package com.tencent.ktsdk.common.log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

/**
 * Sends the player SDK's log into the SDK's log.
 */
public class TVK_SDKMgrOnLogImpl implements TVK_SDKMgr.OnLogListener {
    @Override
    public int d(String tag, String msg) {
        return TVCommonLog.d(tag, msg);
    }

    @Override
    public int e(String tag, String msg) {
        return TVCommonLog.e(tag, msg);
    }

    @Override
    public int i(String tag, String msg) {
        return TVCommonLog.i(tag, msg);
    }

    @Override
    public int v(String tag, String msg) {
        return TVCommonLog.v(tag, msg);
    }

    @Override
    public int w(String tag, String msg) {
        return TVCommonLog.w(tag, msg);
    }
}
