package com.tencent.qqlive.mediaplayer.vr;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stands in for the video player SDK's GL renderer of the surface VR view. It has no GL and draws
 * nothing: it hands the decoder the view's surface, and keeps the size and the rotation it is given.
 */
public class GlRenderer {
    private int mWidth;
    private int mHeight;
    private float[] mRotation = new float[3];

    public interface SurfaceListener {
        void onGotSurface(Surface surface);
    }

    public GlRenderer(SurfaceHolder holder, int width, int height, SurfaceListener listener) {
        mWidth = width;
        mHeight = height;
        if (listener != null) {
            listener.onGotSurface(holder.getSurface());
        }
    }

    public void stop() {
    }

    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int strideY, int strideU, float ratio,
            boolean skipFrame) {
    }

    public void rotate(float x, float y, float z) {
        mRotation = new float[] {x, y, z};
    }
}
