package com.tencent.qqlive.mediaplayer.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Stands in for the video player SDK's GL renderer of the texture VR view. It has no GL and draws
 * nothing: it hands the decoder a surface on the view's texture, and keeps the size and the rotation
 * it is given.
 */
public class GlRenderer {
    private Surface mSurface;
    private int mWidth;
    private int mHeight;
    private float[] mRotation = new float[3];

    public interface SurfaceCallback {
        void onGotSurface(Surface surface);
    }

    public GlRenderer(SurfaceTexture texture, int width, int height, SurfaceCallback callback) {
        mWidth = width;
        mHeight = height;
        mSurface = new Surface(texture);
        if (callback != null) {
            callback.onGotSurface(mSurface);
        }
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void drawFrame(byte[] y, byte[] u, byte[] v, int yLen, int uLen, int vLen, int height, float scale,
            boolean refresh) {
    }

    public void rotate(float x, float y, float z) {
        mRotation = new float[] {x, y, z};
    }
}
