package com.tencent.av.opengl;

import com.tencent.av.opengl.texture.YuvTexture;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the video engine's render manager. It binds a uin (a call peer, this device's
 * own uin for the local camera, or a LAN camera's din) to the YuvTexture that shows it, draws
 * the frames that arrive for that uin into it, and counts the local camera's frames.
 */
public class GraphicRenderMgr {

    /** Opaque handles of the render library's native frame functions. */
    private static final int RECV_DECODER_FRAME_FUNC = 0x0D01;
    private static final int VIDEO_FRAME_RENDER_WITH_DIN_FUNC = 0x0D02;

    private static GraphicRenderMgr sInstance;

    private final Map<String, YuvTexture> mRenders = new HashMap<>();
    private String mAccountUin;
    private String mLibDir;
    private String mDataDir;
    private int mEncodeFramePtr;
    private int mCameraFrameCount;
    private int mBeautyLevel;

    public static synchronized GraphicRenderMgr getInstance() {
        if (sInstance == null) {
            sInstance = new GraphicRenderMgr();
        }
        return sInstance;
    }

    public void setAccountUin(String uin) {
        mAccountUin = uin;
    }

    public void setDataLibDir(String libDir, String dataDir) {
        mLibDir = libDir;
        mDataDir = dataDir;
    }

    public int getRecvDecoderFrameFunctionptr() {
        return RECV_DECODER_FRAME_FUNC;
    }

    public void setProcessEncodeFrameFunctionPtr(int ptr) {
        mEncodeFramePtr = ptr;
    }

    public int getVideoFrameRenderFuncPtrWithDin() {
        return VIDEO_FRAME_RENDER_WITH_DIN_FUNC;
    }

    /** Binds uin to a texture; null unbinds it. */
    public synchronized void setGlRender(String uin, YuvTexture texture) {
        if (texture == null) {
            mRenders.remove(uin);
        } else {
            mRenders.put(uin, texture);
        }
    }

    public synchronized void flushGlRender(String uin) {
        YuvTexture texture = mRenders.get(uin);
        if (texture != null) {
            texture.flush();
        }
    }

    /** A local camera frame: counted and drawn where this device's own uin is shown. */
    public synchronized void sendCameraFrame2Native(byte[] data, int format, int width, int height, int angle,
                                                    long timestamp, boolean isFront) {
        mCameraFrameCount++;
        if (mAccountUin != null) {
            renderFrame(mAccountUin, data, width, height, angle);
        }
    }

    public synchronized void clearCameraFrames() {
        mCameraFrameCount = 0;
        if (mAccountUin != null) {
            flushGlRender(mAccountUin);
        }
    }

    public void setBeautyOrFaceConfig(int level, int face) {
        mBeautyLevel = level;
    }

    /** The engine hands a decoded frame of uin to be drawn; dropped when nothing shows uin. */
    public synchronized void renderFrame(String uin, byte[] frame, int width, int height, int angle) {
        YuvTexture texture = mRenders.get(uin);
        if (texture != null) {
            texture.draw(frame, width, height, angle);
        }
    }

    public synchronized int getCameraFrameCount() {
        return mCameraFrameCount;
    }
}
