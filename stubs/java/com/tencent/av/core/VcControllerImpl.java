package com.tencent.av.core;

import android.content.Context;

import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.sharp.jni.AudioDeviceInterface;

import java.nio.charset.Charset;

/**
 * Stands in for the audio/video engine (its Java face and native library). It renders and
 * transmits nothing; it keeps the state of the one call it carries (requested, ringing,
 * connected, closed; mute; local video paused) and reports each step to the app's listener.
 * Its signalling goes out through the AbstractNetChannel it was made with (sendSharpCMD, as text
 * "SHARP op fromUin arg") and comes back from the peer through that channel's
 * receiveSharpVideoCall.
 *
 * The peer is played by the static methods below (peerAccepts, peerRejects, and the media events
 * of a connected call), which act on the engine made last in this process.
 */
public class VcControllerImpl {

    public static final int STATE_IDLE = 0;
    public static final int STATE_REQUESTING = 1;
    public static final int STATE_RINGING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Opaque handles of the engine's native frame functions. */
    private static final int ENCODE_FRAME_FUNC = 0x0E01;
    private static final int VIDEO_FRAME_SENDER_FUNC = 0x0E02;

    private static VcControllerImpl sEngine;

    /** True while a call is connected. */
    public boolean mConnect;

    private final Context mContext;
    private final AbstractNetChannel mChannel;
    private final IVideoEventListener mListener;
    private long mSelfUin;
    private byte[] mSignature;
    private boolean mQosNotify;
    private boolean mVideoRecvNotify;
    private int mDecoderFramePtr;
    private boolean mAudioSendByDefault = true;
    private boolean mAudioSink = true;
    private int mVideoJitterLength;

    private int mState = STATE_IDLE;
    private String mPeer;
    private boolean mVideoCall;
    private boolean mInputMuted;
    private boolean mLocalVideoPaused;
    private boolean mFirstFrameSeen;
    private int mFramesInWindow;
    private int mFramesSent;

    public VcControllerImpl(Context context, String appId, AbstractNetChannel channel, IVideoEventListener listener,
                            int screenWidth, int screenHeight, int apn, boolean hwEncode, boolean hwDecode) {
        mContext = context;
        mChannel = channel;
        mListener = listener;
        channel.mEngine = this;
        sEngine = this;
    }

    public int init(Context context, long selfUin, String phoneNum, String model, String appId, String version,
                    String appKey, String imei, String deviceName, String osRelease, String osIncremental,
                    String manufacturer, String cpuName, int apn) {
        mSelfUin = selfUin;
        return 0;
    }

    public void updateSignature(long selfUin, byte[] signature) {
        mSelfUin = selfUin;
        mSignature = signature;
    }

    public void UpdateSelfUin(String selfUin) {
        mSelfUin = Long.parseLong(selfUin);
    }

    public void setVideoLimit(int[] selfLimit, int[] peerLimit) {
    }

    public void enableQosNotify(boolean notify) {
        mQosNotify = notify;
    }

    public void enableVideoRecvNotify(boolean notify) {
        mVideoRecvNotify = notify;
    }

    /** Calls peerUin (video when isVideo is 1); -1 while another call is on. */
    public int requestVideo(String peerUin, long roomId, int relationType, int isVideo, int terminalType,
                            String extraUin, String nickName, String groupId, int bizType, String str1,
                            String str2, long multiId, byte[] sigData, String str3, String str4, String str5,
                            int flags, int subServiceId, String str6) {
        if (mState != STATE_IDLE) {
            return -1;
        }
        mPeer = peerUin;
        mVideoCall = isVideo == 1;
        mState = STATE_REQUESTING;
        send("REQ", isVideo);
        return 0;
    }

    public int acceptVideo(String peerUin, long roomId, int relationType, int isVideo, int terminalType) {
        if (mState != STATE_RINGING || !peerUin.equals(mPeer)) {
            return -1;
        }
        mVideoCall = isVideo == 1;
        send("ACC", isVideo);
        connect();
        return 0;
    }

    public int rejectVideo(String peerUin, int apn, int reason) {
        if (mState != STATE_RINGING || !peerUin.equals(mPeer)) {
            return -1;
        }
        send("REJ", reason);
        end();
        return 0;
    }

    public int ignoreVideo(String peerUin, int apn) {
        if (mState != STATE_RINGING || !peerUin.equals(mPeer)) {
            return -1;
        }
        end();
        return 0;
    }

    /** Ends the call with peerUin: a cancel while it still rings there, else a hang-up. */
    public int closeVideo(String peerUin, int reason) {
        if (mState == STATE_IDLE || !peerUin.equals(mPeer)) {
            return -1;
        }
        send(mState == STATE_REQUESTING ? "CANCEL" : "CLOSE", reason);
        end();
        return 0;
    }

    public void pauseVideo(String peerUin) {
        if (peerUin.equals(mPeer)) {
            mLocalVideoPaused = true;
        }
    }

    public void resumeVideo(String peerUin) {
        if (peerUin.equals(mPeer)) {
            mLocalVideoPaused = false;
        }
    }

    /** 1 when the local camera has given frames to send. */
    public int hasCameraData() {
        return GraphicRenderMgr.getInstance().getCameraFrameCount() > 0 || mFramesSent > 0 ? 1 : 0;
    }

    /** This engine speaks the sharp signalling (sendSharpCMD). */
    public boolean isSharp() {
        return true;
    }

    public void setProcessDecoderFrameFunctionptr(int ptr) {
        mDecoderFramePtr = ptr;
    }

    public int getEncodeFrameFunctionPtrFunPtr() {
        return ENCODE_FRAME_FUNC;
    }

    public int getVideoFrameSenderFuncPtr() {
        return VIDEO_FRAME_SENDER_FUNC;
    }

    /** An encoded frame for the peer; counted while connected to peerUin. */
    public void sendVideoFrame(long peerUin, byte[] data, int frameType, int gopIndex, int frameIndex, long timestamp) {
        if (mState == STATE_CONNECTED && String.valueOf(peerUin).equals(mPeer)) {
            mFramesSent++;
        }
    }

    /** A transfer message: type (1 byte) = operation, length (1 byte) = 4, value (4 bytes, big-endian). */
    public byte[] createTLVpackage(long friendUin, String extra, byte operation, int value) {
        return new byte[] {operation, 4, (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public DeviceCMDTLV unpackTLV(byte[] tlv) {
        if (tlv == null || tlv.length < 6 || tlv[1] != 4) {
            return null;
        }
        DeviceCMDTLV cmd = new DeviceCMDTLV();
        cmd.operation = tlv[0];
        cmd.opvalue = ((tlv[2] & 0xFF) << 24) | ((tlv[3] & 0xFF) << 16) | ((tlv[4] & 0xFF) << 8) | (tlv[5] & 0xFF);
        return cmd;
    }

    public void sendTransferMsg(long friendUin, int type, byte[] msg) {
    }

    public void SetAudioDataSendByDefault(boolean send) {
        mAudioSendByDefault = send;
    }

    public void SetAudioDataSink(boolean sink) {
        mAudioSink = sink;
    }

    public void setVideoJitterLength(int length) {
        mVideoJitterLength = length;
    }

    public int SetAudioInputMute(String peerUin, boolean mute) {
        if (mState == STATE_IDLE || !peerUin.equals(mPeer)) {
            return -1;
        }
        mInputMuted = mute;
        return 0;
    }

    public static class DeviceCMDTLV {
        public int operation;
        public int opvalue;
    }

    // ---- signalling ----

    private void send(String op, int arg) {
        byte[] packet = packet(op, mSelfUin, arg);
        mChannel.sendSharpCMD(packet, Long.parseLong(mPeer));
    }

    private static byte[] packet(String op, long fromUin, int arg) {
        return ("SHARP " + op + " " + fromUin + " " + arg).getBytes(UTF8);
    }

    /** Signalling from a peer (through the channel); false when it is not this engine's. */
    boolean onSignal(byte[] msg) {
        if (msg == null) {
            return false;
        }
        String[] parts = new String(msg, UTF8).split(" ");
        if (parts.length != 4 || !"SHARP".equals(parts[0])) {
            return false;
        }
        String op = parts[1];
        String from = parts[2];
        int arg = Integer.parseInt(parts[3]);
        if (from.equals(String.valueOf(mSelfUin))) {
            // Own signalling relayed back: not from a peer.
            return true;
        }
        if ("REQ".equals(op)) {
            if (mState != STATE_IDLE) {
                // Busy: the second caller is turned away.
                mChannel.sendSharpCMD(packet("REJ", mSelfUin, 0), Long.parseLong(from));
                return true;
            }
            mPeer = from;
            mVideoCall = arg == 1;
            mState = STATE_RINGING;
            mListener.onRequestVideo(mVideoCall ? 1 : 0, from, "", null, false, "", 0, 1);
            return true;
        }
        if (!from.equals(mPeer)) {
            return true;
        }
        if ("ACC".equals(op) && mState == STATE_REQUESTING) {
            mListener.onAcceptedVideo(from);
            connect();
        } else if ("REJ".equals(op) && mState == STATE_REQUESTING) {
            end();
            mListener.onRejectVideo(from);
        } else if ("CANCEL".equals(op) && mState == STATE_RINGING) {
            end();
            mListener.onCancelRequest(from);
            // As on any session's end, the session is then reported closed.
            mListener.onCloseVideo(from, arg, 0);
        } else if ("CLOSE".equals(op) && mState != STATE_IDLE) {
            end();
            mListener.onCloseVideo(from, arg, 0);
        }
        return true;
    }

    private void connect() {
        mState = STATE_CONNECTED;
        mConnect = true;
        mFirstFrameSeen = false;
        mFramesInWindow = 0;
        AudioDeviceInterface.open();
        mListener.onChannelReady(mPeer);
    }

    private void end() {
        mState = STATE_IDLE;
        mConnect = false;
        mInputMuted = false;
        mLocalVideoPaused = false;
        mFramesSent = 0;
        AudioDeviceInterface.close();
    }

    private boolean connected() {
        return mState == STATE_CONNECTED;
    }

    // ---- the peer ----

    private static void fromPeer(String op, String peerUin, int arg) {
        sEngine.mChannel.receiveSharpVideoCall(sEngine.mSelfUin, packet(op, Long.parseLong(peerUin), arg), null);
    }

    /** The called peer takes the call: accepted, then the channel is ready. */
    public static void peerAccepts(String peerUin) {
        fromPeer("ACC", peerUin, 1);
    }

    public static void peerRejects(String peerUin) {
        fromPeer("REJ", peerUin, 0);
    }

    /** A video frame from the peer of the connected call; it is drawn where the peer is rendered. */
    public static void peerSendsFrame(int frameType, byte[] frame, int width, int height, int angle) {
        VcControllerImpl e = sEngine;
        if (!e.connected()) {
            return;
        }
        GraphicRenderMgr.getInstance().renderFrame(e.mPeer, frame, width, height, angle);
        e.mFramesInWindow++;
        if (!e.mFirstFrameSeen) {
            e.mFirstFrameSeen = true;
            e.mListener.onRecvFirstVideoFrame();
        }
        if (e.mVideoRecvNotify) {
            e.mListener.onReceiveVideoFrame(frameType, frame, angle);
        }
    }

    /** Three seconds of the call have passed: the peer frames counted since the last report. */
    public static void frameWindowEnds() {
        VcControllerImpl e = sEngine;
        if (e.connected()) {
            int count = e.mFramesInWindow;
            e.mFramesInWindow = 0;
            e.mListener.onFrameCountInLast3Second(count);
        }
    }

    /** The server's view of both sides' network (1 good ... 3 unstable). */
    public static void netLevel(int selfLevel, int peerLevel) {
        VcControllerImpl e = sEngine;
        if (e.connected()) {
            e.mListener.onNetLevel_S2C(e.mPeer, selfLevel, peerLevel);
        }
    }

    public static void videoQos(int width, int height, int bitrate, int fps) {
        VcControllerImpl e = sEngine;
        if (e.connected() && e.mQosNotify) {
            e.mListener.onNotifyVideoQos(width, height, bitrate, fps);
        }
    }

    // ---- what the peer sees ----

    public static int callState() {
        return sEngine == null ? STATE_IDLE : sEngine.mState;
    }

    public static boolean isInputMuted() {
        return sEngine != null && sEngine.mInputMuted;
    }

    public static boolean isLocalVideoPaused() {
        return sEngine != null && sEngine.mLocalVideoPaused;
    }
}
