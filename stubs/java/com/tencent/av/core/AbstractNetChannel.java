package com.tencent.av.core;

/**
 * Stands in for the audio/video engine's signalling channel. The app subclasses it to carry the
 * engine's outgoing signalling (sendSharpCMD and the others) through the device service, and
 * hands what arrives from the peer back through receiveSharpVideoCall / receiveSharpVideoAck,
 * which pass it to the engine that was created with this channel.
 */
public abstract class AbstractNetChannel {

    /** Engine created on this channel (set by the VcControllerImpl constructor). */
    VcControllerImpl mEngine;

    public abstract void sendVideoCall(byte[] msg, long peerUin);

    public abstract void sendVideoCallM2M(byte[] msg, long peerUin);

    public abstract void sendVideoConfigReq(byte[] msg);

    public abstract void sendSharpCMD(byte[] msg, long peerUin);

    public abstract void sendMultiVideoCMD(long groupId, long csCmd, byte[] msg);

    /** Signalling from the peer; 0 when the engine took it, 1 when there is no engine or it is not signalling. */
    public byte receiveSharpVideoCall(long selfUin, byte[] msg, byte[] extra) {
        return mEngine != null && mEngine.onSignal(msg) ? (byte) 0 : (byte) 1;
    }

    /** The peer's answer to signalling this side sent; handled like receiveSharpVideoCall. */
    public byte receiveSharpVideoAck(long selfUin, byte[] msg, byte[] extra) {
        return receiveSharpVideoCall(selfUin, msg, extra);
    }
}
