package com.tencent.av.opengl.texture;

/**
 * Stands in for the video engine's YUV texture of a GLVideoView: the frame last drawn into it
 * (size, angle) and how many were drawn since it was last flushed.
 */
public class YuvTexture {

    private int mWidth;
    private int mHeight;
    private int mAngle;
    private int mFrameCount;

    /** Draws a frame into this texture. */
    public void draw(byte[] frame, int width, int height, int angle) {
        mWidth = width;
        mHeight = height;
        mAngle = angle;
        mFrameCount++;
    }

    /** Clears what was drawn. */
    public void flush() {
        mWidth = 0;
        mHeight = 0;
        mAngle = 0;
        mFrameCount = 0;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getAngle() {
        return mAngle;
    }

    public int getFrameCount() {
        return mFrameCount;
    }
}
