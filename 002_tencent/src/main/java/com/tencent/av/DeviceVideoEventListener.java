/*
 * Callback set that the app implements for video call events. VideoEventListenerImpl calls each
 * method, after first updating VideoController for the events that change call state.
 */
package com.tencent.av;

/**
 * Events of a video call as the app sees them; VideoController hands them to the listener given
 * to initVcController.
 */
public interface DeviceVideoEventListener {

    /**
     * Called after the caller's id has become VideoController's current peer.
     */
    void onRequestVideo(int type, String peerId, String remark, byte[] sigData, boolean isIsAgreeMuitl,
                        String multiAvId, int roomId, int relationType);

    void onAcceptedVideo(String peerId);

    void onRejectVideo(String peerId);

    void onCancelRequest(String peerId);

    void onChannelReady(String peerId);

    void onRecvVideoData(String peerId, byte[] data, int dataLen, int width, int height, int videoType,
                         int orientation);

    /**
     * Called after VideoController.endCall has run, as are onRejectVideo, onCancelRequest and
     * onNetworkDisconnect.
     */
    void onCloseVideo(String peerId, int reason, long ret);

    void onPauseVideo(String peerId);

    void onResumeVideo(String peerId);

    void onPauseAudio(String peerId);

    void onResumeAudio(String peerId);

    void onNetworkMonitorInfo(String peerId, byte[] data, long length);

    void onNetworkDisconnect(String peerId);

    void onNetLevel_S2C(String peerId, int selfLevel, int p2pLevel);

    /**
     * VideoEventListenerImpl passes the engine's frame type and angle in the ret and videoSrc
     * places.
     */
    void onReceiveVideoFrame(int ret, byte[] buffer, int videoSrc);

    void onNotifyVideoQos(int width, int height, int bitrate, int fps);

    void receiverTransferMsg(String fromUin, int type, byte[] msg);

    void onFrameCountInLast3Second(int frameCount);

    void onRecvFirstVideoFrame();
}
