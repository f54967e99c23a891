package com.tencent.av.opengl.ui;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.av.opengl.texture.YuvTexture;

/**
 * Stands in for the video engine's GL video node: the YuvTexture it shows and its display
 * settings (mirror, scale, background, rotation, paddings, z-order, loading).
 */
public class GLVideoView extends GLView {

    private final YuvTexture mYuvTexture = new YuvTexture();
    private boolean mMirror;
    private boolean mNeedRenderVideo;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private int mBackgroundRes;
    private int mRotation;
    private final int[] mPaddings = new int[4];
    private boolean mIsPC;
    private boolean mLoading;
    private int mZOrder;

    public GLVideoView(Context context) {
        super(context);
    }

    public YuvTexture getYuvTexture() {
        return mYuvTexture;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setNeedRenderVideo(boolean need) {
        mNeedRenderVideo = need;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    /** Drawable shown while no video is drawn; 0 for none. */
    public void setBackground(int resId) {
        mBackgroundRes = resId;
        invalidate();
    }

    public int getBackgroundRes() {
        return mBackgroundRes;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        mPaddings[0] = left;
        mPaddings[1] = top;
        mPaddings[2] = right;
        mPaddings[3] = bottom;
    }

    /** Full-screen (PC) layout of the video. */
    public void setIsPC(boolean isPC) {
        mIsPC = isPC;
    }

    public void enableLoading(boolean loading) {
        mLoading = loading;
    }

    public int getZOrder() {
        return mZOrder;
    }

    public void setZOrder(int zOrder) {
        mZOrder = zOrder;
        invalidate();
    }
}
