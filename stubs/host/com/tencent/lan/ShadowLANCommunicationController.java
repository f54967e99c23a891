package com.tencent.lan;

import android.os.Handler;
import android.os.Looper;

import com.tencent.av.opengl.GraphicRenderMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the LAN link library (libTVLANCommunication) behind LANCommunicationController's
 * natives. It keeps the cameras (and robots) that a run announces on the LAN through
 * announceCamera; a scan reports each of them (onRecvDeviceRespond) and then its end
 * (onDeviceScanTimeOut); a connect to an announced device succeeds (onDeviceConnectSuccess),
 * else times out; a connected device's video frames are drawn where its din is rendered and its
 * audio reaches onLANAVRecvAudioData while its audio stream is on. Commands that a device sends
 * arrive through onReceiveCMD(cmdId, seq, body); the acks the app gives are kept (acks()).
 * Callbacks come on the main looper, as from the library's own thread.
 */
@Implements(className = "com.tencent.lan.LANCommunicationController")
public class ShadowLANCommunicationController {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A device on the LAN. */
    public static class Device {
        public final long din;
        public final String remark;
        public final String headUrl;

        Device(long din, String remark, String headUrl) {
            this.din = din;
            this.remark = remark;
            this.headUrl = headUrl;
        }
    }

    /** A command or ack the app sent to a device. */
    public static class Cmd {
        public final long peerUin;
        public final int cmdId;
        public final int seq;
        public final byte[] body;

        Cmd(long peerUin, int cmdId, int seq, byte[] body) {
            this.peerUin = peerUin;
            this.cmdId = cmdId;
            this.seq = seq;
            this.body = body;
        }
    }

    private static final Map<Long, Device> sDevices = new LinkedHashMap<>();
    /** Connected dins and the connect type each was connected with. */
    private static final Map<Long, Integer> sConnected = new LinkedHashMap<>();
    private static final List<Long> sVideoStreams = new ArrayList<>();
    /** dins whose audio stream is on, with the sample rate asked for. */
    private static final Map<Long, Integer> sAudioStreams = new HashMap<>();
    private static final Map<Long, Integer> sBitrates = new HashMap<>();
    private static final List<Cmd> sAcks = new ArrayList<>();
    private static final List<Cmd> sSentCmds = new ArrayList<>();
    private static final List<byte[]> sCsReplies = new ArrayList<>();
    private static Object sController;
    private static long sSelfUin;
    private static long sCurrentPeerTinyId;
    private static int sVideoFrameSenderPtr;
    private static int sVideoFrameRenderPtrWithDin;
    private static int sVideoFrameRenderPtr;

    @RealObject
    private Object realObject;

    @Resetter
    public static synchronized void reset() {
        sDevices.clear();
        sConnected.clear();
        sVideoStreams.clear();
        sAudioStreams.clear();
        sBitrates.clear();
        sAcks.clear();
        sSentCmds.clear();
        sCsReplies.clear();
        sController = null;
        sSelfUin = 0;
        sCurrentPeerTinyId = 0;
        sVideoFrameSenderPtr = 0;
        sVideoFrameRenderPtrWithDin = 0;
        sVideoFrameRenderPtr = 0;
    }

    @Implementation
    protected void initLANCommunication(long uin) {
        synchronized (ShadowLANCommunicationController.class) {
            sController = realObject;
            sSelfUin = uin;
        }
    }

    @Implementation
    protected static synchronized void setVideoFrameSenderFuncPtr(int ptr) {
        sVideoFrameSenderPtr = ptr;
    }

    @Implementation
    protected static synchronized void setVideoFrameRenderFuncPtrWithDin(int ptr) {
        sVideoFrameRenderPtrWithDin = ptr;
    }

    @Implementation
    protected static synchronized void setVideoFrameRenderFuncPtr(int ptr) {
        sVideoFrameRenderPtr = ptr;
    }

    @Implementation
    protected static synchronized void startDeviceScan(int connectType) {
        for (Device device : sDevices.values()) {
            callback("onRecvDeviceRespond", ClassParameter.from(long.class, device.din),
                    ClassParameter.from(byte[].class, device.remark.getBytes(UTF8)),
                    ClassParameter.from(byte[].class, device.headUrl.getBytes(UTF8)));
        }
        callback("onDeviceScanTimeOut");
    }

    @Implementation
    protected static synchronized void notifyDeviceConnect(long din, int bitrate, int connectType) {
        if (sDevices.containsKey(din)) {
            sConnected.put(din, connectType);
            sBitrates.put(din, bitrate);
            callback("onDeviceConnectSuccess", ClassParameter.from(long.class, din),
                    ClassParameter.from(int.class, connectType));
        } else {
            callback("onDeviceConnectTimeOut", ClassParameter.from(long.class, din),
                    ClassParameter.from(int.class, connectType));
        }
    }

    @Implementation
    protected static synchronized void closeDeviceChannel(long din) {
        sConnected.remove(din);
        sVideoStreams.remove(din);
        sAudioStreams.remove(din);
    }

    @Implementation
    protected static synchronized void setCurrentPeerTinyId(long peerTinyId) {
        sCurrentPeerTinyId = peerTinyId;
    }

    /** A reply of the device cloud, relayed by the device SDK, to what the library asked through it. */
    @Implementation
    protected static synchronized void recvLANCommunicationReply(byte[] data) {
        sCsReplies.add(data);
    }

    @Implementation
    protected static synchronized void sendCMD(long peerUin, int cmdId, int seq, byte[] data) {
        sSentCmds.add(new Cmd(peerUin, cmdId, seq, data));
    }

    /** The app's answer to a command; its first two ints are those onReceiveCMD gave (cmdId, seq). */
    @Implementation
    protected static synchronized void ackCMD(long peerUin, int cmdId, int seq, byte[] data) {
        sAcks.add(new Cmd(peerUin, cmdId, seq, data));
    }

    @Implementation
    protected static synchronized void startVideoStream(long din) {
        if (sConnected.containsKey(din) && !sVideoStreams.contains(din)) {
            sVideoStreams.add(din);
        }
    }

    @Implementation
    protected static synchronized void stopVideoStream(long din) {
        sVideoStreams.remove(din);
    }

    @Implementation
    protected static void requestIFrame(long din) {
    }

    @Implementation
    protected static synchronized void setVideoBitrate(long din, int bitrate) {
        if (sConnected.containsKey(din)) {
            sBitrates.put(din, bitrate);
        }
    }

    @Implementation
    protected static synchronized void startAudioStream(long din, int sampleRate) {
        if (sConnected.containsKey(din)) {
            sAudioStreams.put(din, sampleRate);
        }
    }

    @Implementation
    protected static synchronized void stopAudioStream(long din) {
        sAudioStreams.remove(din);
    }

    private static void callback(final String method, final ClassParameter<?>... args) {
        final Object controller = sController;
        if (controller == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(controller, method, args);
            }
        });
    }

    // ---- the devices on the LAN ----

    /** A camera (or robot) with this din answers on the LAN from now on. */
    public static synchronized void announceCamera(long din, String remark, String headUrl) {
        sDevices.put(din, new Device(din, remark, headUrl));
    }

    /** The device leaves the LAN; a connected one reports its channel closed. */
    public static synchronized void cameraLeaves(long din) {
        sDevices.remove(din);
        Integer connectType = sConnected.remove(din);
        sVideoStreams.remove(din);
        sAudioStreams.remove(din);
        if (connectType != null) {
            callback("onDeviceConnectClosed", ClassParameter.from(long.class, din),
                    ClassParameter.from(int.class, connectType));
        }
    }

    /** A connected device sends a command (4 = call the contact whose uin is the body text). */
    public static synchronized void cameraSendsCMD(long din, int cmdId, int seq, byte[] body) {
        if (sConnected.containsKey(din)) {
            callback("onReceiveCMD", ClassParameter.from(int.class, cmdId), ClassParameter.from(int.class, seq),
                    ClassParameter.from(byte[].class, body));
        }
    }

    /** A connected device acknowledges a command the app sent it. */
    public static synchronized void cameraAcksCMD(long din, int cmdId, int seq, byte[] body) {
        if (sConnected.containsKey(din)) {
            callback("onReceiveAckCMD", ClassParameter.from(int.class, cmdId), ClassParameter.from(int.class, seq),
                    ClassParameter.from(byte[].class, body));
        }
    }

    /** A video frame of the device, drawn where its din is rendered while its video stream is on. */
    public static synchronized void cameraSendsVideoFrame(long din, byte[] frame, int width, int height) {
        if (sVideoStreams.contains(din)) {
            GraphicRenderMgr.getInstance().renderFrame(String.valueOf(din), frame, width, height, 0);
        }
    }

    /** Audio of the device, given to the app while its audio stream is on. */
    public static synchronized void cameraSendsAudio(long din, byte[] data) {
        if (sAudioStreams.containsKey(din)) {
            callback("onLANAVRecvAudioData", ClassParameter.from(long.class, din),
                    ClassParameter.from(byte[].class, data));
        }
    }

    // ---- what the devices see ----

    public static synchronized List<Long> connectedDevices() {
        return new ArrayList<>(sConnected.keySet());
    }

    public static synchronized List<Long> videoStreams() {
        return new ArrayList<>(sVideoStreams);
    }

    /** Sample rate of din's audio stream, 0 when it is off. */
    public static synchronized int audioStreamRate(long din) {
        Integer rate = sAudioStreams.get(din);
        return rate == null ? 0 : rate;
    }

    public static synchronized List<Cmd> acks() {
        return Collections.unmodifiableList(new ArrayList<>(sAcks));
    }

    public static synchronized long currentPeerTinyId() {
        return sCurrentPeerTinyId;
    }
}
