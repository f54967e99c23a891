/*
 * Callbacks through which the engine reports a call's requests, answers, media frames, pauses and
 * network state to the app.
 */
package com.tencent.av.core;

/**
 * Stands in for the event interface of the audio/video engine: what VcControllerImpl reports to
 * the app as a call goes on (the app's VideoEventListenerImpl implements it).
 */
public interface IVideoEventListener {

    void onRequestVideo(int type, String fromUin, String remark, byte[] sigData, boolean isAgreeMulti,
                        String multiAvId, int roomId, int relationType);

    void onAcceptedVideo(String fromUin);

    void onRejectVideo(String fromUin);

    void onCancelRequest(String fromUin);

    void onChannelReady(String fromUin);

    void onRecvVideoData(String fromUin, byte[] data, int dataLen, int width, int height, int videoType,
                         int orientation);

    void onCloseVideo(String fromUin, int reason, long ret);

    void onPauseVideo(String fromUin);

    void onResumeVideo(String fromUin);

    void onPauseAudio(String fromUin);

    void onResumeAudio(String fromUin);

    void onNetworkMonitorInfo(String fromUin, byte[] data, long length);

    void onNetworkDisconnect(String fromUin);

    void onNetLevel_S2C(String fromUin, int selfLevel, int p2pLevel);

    void onReceiveVideoFrame(int frameType, byte[] buffer, int angle);

    void onNotifyVideoQos(int width, int height, int bitrate, int fps);

    void receiveTransferMsg(String fromUin, int type, byte[] msg);

    void onFrameCountInLast3Second(int frameCount);

    void onRecvFirstVideoFrame();
}
