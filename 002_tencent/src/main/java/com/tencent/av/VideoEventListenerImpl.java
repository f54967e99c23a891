/*
 * Adapts the engine's IVideoEventListener to DeviceVideoEventListener, forwarding each event to
 * the one listener given at construction on the same thread the engine calls it on. Where an event
 * changes call state, VideoController is updated first, so the app's listener already sees the new
 * state when it runs. Four events end the call through endCall: reject, cancel, close and network
 * disconnect.
 */
package com.tencent.av;

import com.tencent.av.core.IVideoEventListener;

/**
 * Takes the engine's call events and hands them to the app's DeviceVideoEventListener. It keeps
 * VideoController's call state in step: an incoming call makes its caller the current peer, the
 * ready channel marks the call connected, and an end by the peer clears both.
 */
public class VideoEventListenerImpl implements IVideoEventListener {

    /**
     * Must not be null: each event calls it without a check.
     */
    private final DeviceVideoEventListener mListener;

    public VideoEventListenerImpl(DeviceVideoEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onRequestVideo(int type, String fromUin, String remark, byte[] sigData, boolean isAgreeMulti,
                               String multiAvId, int roomId, int relationType) {
        // Set before the app is told, so the app can read the peer inside its onRequestVideo.
        VideoController.getInstance().mCurrentPeerId = fromUin;
        mListener.onRequestVideo(type, fromUin, remark, sigData, isAgreeMulti, multiAvId, roomId, relationType);
    }

    @Override
    public void onAcceptedVideo(String fromUin) {
        // Accepting changes no state; the call counts as connected only at onChannelReady.
        mListener.onAcceptedVideo(fromUin);
    }

    @Override
    public void onRejectVideo(String fromUin) {
        // endCall runs before the app hears of the rejection, so the app's callback already sees
        // the call ended.
        VideoController.getInstance().endCall();
        mListener.onRejectVideo(fromUin);
    }

    @Override
    public void onCancelRequest(String fromUin) {
        VideoController.getInstance().endCall();
        mListener.onCancelRequest(fromUin);
    }

    @Override
    public void onChannelReady(String fromUin) {
        // Marked before forwarding, so the listener sees the call as connected.
        VideoController.getInstance().mVideoConnected = true;
        mListener.onChannelReady(fromUin);
    }

    @Override
    public void onRecvVideoData(String fromUin, byte[] data, int dataLen, int width, int height, int videoType,
                                int orientation) {
        mListener.onRecvVideoData(fromUin, data, dataLen, width, height, videoType, orientation);
    }

    @Override
    public void onCloseVideo(String fromUin, int reason, long ret) {
        // The call ends the same way whatever reason and ret hold.
        VideoController.getInstance().endCall();
        mListener.onCloseVideo(fromUin, reason, ret);
    }

    @Override
    public void onPauseVideo(String fromUin) {
        mListener.onPauseVideo(fromUin);
    }

    @Override
    public void onResumeVideo(String fromUin) {
        mListener.onResumeVideo(fromUin);
    }

    @Override
    public void onPauseAudio(String fromUin) {
        mListener.onPauseAudio(fromUin);
    }

    @Override
    public void onResumeAudio(String fromUin) {
        mListener.onResumeAudio(fromUin);
    }

    @Override
    public void onNetworkMonitorInfo(String fromUin, byte[] data, long length) {
        mListener.onNetworkMonitorInfo(fromUin, data, length);
    }

    @Override
    public void onNetworkDisconnect(String fromUin) {
        VideoController.getInstance().endCall();
        // A lost network ends the call just as a close does.
        mListener.onNetworkDisconnect(fromUin);
    }

    @Override
    public void onNetLevel_S2C(String fromUin, int selfLevel, int p2pLevel) {
        mListener.onNetLevel_S2C(fromUin, selfLevel, p2pLevel);
    }

    @Override
    public void onReceiveVideoFrame(int frameType, byte[] buffer, int angle) {
        // Passed by position: frameType lands in the app's ret parameter and angle in videoSrc.
        mListener.onReceiveVideoFrame(frameType, buffer, angle);
    }

    @Override
    public void onNotifyVideoQos(int width, int height, int bitrate, int fps) {
        mListener.onNotifyVideoQos(width, height, bitrate, fps);
    }

    @Override
    public void receiveTransferMsg(String fromUin, int type, byte[] msg) {
        // The engine's receiveTransferMsg maps to the app's receiverTransferMsg.
        mListener.receiverTransferMsg(fromUin, type, msg);
    }

    @Override
    public void onFrameCountInLast3Second(int frameCount) {
        mListener.onFrameCountInLast3Second(frameCount);
    }

    @Override
    public void onRecvFirstVideoFrame() {
        mListener.onRecvFirstVideoFrame();
    }
}
