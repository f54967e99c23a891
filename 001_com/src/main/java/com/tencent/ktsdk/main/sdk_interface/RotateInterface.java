/*
 * Declares what a host needs from the carousel player module: lifecycle calls from onCreate, which
 * returns the view to show, through onDestroy; channel and definition switching; title queries;
 * and listeners. Channel data is fetched asynchronously and comes back through
 * OnGetRotateDataListener as either the server's raw text or an error code and message.
 */
package com.tencent.ktsdk.main.sdk_interface;

import android.view.View;

import java.util.Map;

/**
 * Rotate (carousel) player module, created by name by TvTencentSdk.getRotateObj.
 */
public interface RotateInterface {
    interface OnErrorListener {
        /**
         * Hands the host a retry click listener and a feedback click listener that it can put on
         * its own error UI.
         */
        void onErrorListener(int errType, int errCode, View.OnClickListener retry, View.OnClickListener feedback);
    }

    interface OnToastInfoListener {
        void onShowToastInfo(int resIdOrCode, int duration);
    }

    /** The carousel server's raw answer to a host's request. */
    interface OnGetRotateDataListener {
        void onSuccess(String data);

        void onFailure(int errCode, String errMsg);
    }

    /** A host that draws its own carousel UI (UI types other than 0). */
    interface OnMediaPlayerListener {
    }

    interface OnRotateDataUpdateListener {
        void onRotateChannelsListUpdate(String md5sum);
    }

    void initRotatePlay(boolean isSupportP2pDw, String roundPlayId, int uiType);

    View onCreate(String startChannelId);

    void onResume(boolean isChannelStart, int channelIndex);

    void onPause(boolean switchScreen);

    void onStop();

    void onDestroy();

    int switchChannel(String channelId);

    int switchDefinition(String definition);

    void getRotateChannelsList(OnGetRotateDataListener listener);

    void getRotateChannelVidList(String channelId, OnGetRotateDataListener listener);

    String getRotateChannelTitle();

    String getRotateVideoTitle();

    String getRotateNextVideoTitle();

    String getRotategetNextVideoStartTime();

    void setOnErrorListener(OnErrorListener listener);

    void setOnToastInfoListener(OnToastInfoListener listener);

    /**
     * Also gives the module a map of string settings along with the listener.
     */
    void setOnMediaPlayerListener(OnMediaPlayerListener listener, Map<String, String> configMap);

    void setOnRotateDataUpdateListener(OnRotateDataUpdateListener listener);
}
