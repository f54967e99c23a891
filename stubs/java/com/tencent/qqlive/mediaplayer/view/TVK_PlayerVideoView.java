package com.tencent.qqlive.mediaplayer.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the video player SDK's flat video view: a SurfaceView in a FrameLayout that tells
 * its callbacks about its surface and keeps the sizes it is given. It draws nothing.
 */
public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase, SurfaceHolder.Callback {
    private final SurfaceView mSurfaceView;
    private final CopyOnWriteArrayList<IVideoViewCallBack> mCallBacks = new CopyOnWriteArrayList<IVideoViewCallBack>();
    private boolean mSurfaceReady;
    private int mViewId = 1;
    private String mSubtitle;

    public TVK_PlayerVideoView(Context context) {
        super(context.getApplicationContext());
        mSurfaceView = new SurfaceView(getContext());
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        for (IVideoViewCallBack cb : mCallBacks) {
            cb.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        for (IVideoViewCallBack cb : mCallBacks) {
            cb.onSurfaceChanged(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        for (IVideoViewCallBack cb : mCallBacks) {
            cb.onSurfaceDestory(holder);
        }
    }

    @Override
    public void addViewCallBack(IVideoViewCallBack callBack) {
        mCallBacks.addIfAbsent(callBack);
    }

    @Override
    public void removeViewCallBack(IVideoViewCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    @Override
    public boolean isSurfaceReady() {
        return mSurfaceReady;
    }

    @Override
    public void chooseDisplayView(int viewId) throws Exception {
        if (viewId != 1 && viewId != 2) {
            throw new Exception("chooseView failed, not contain this view");
        }
        mViewId = viewId;
    }

    @Override
    public void setFixedSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    @Override
    public Object getRenderObject() {
        return mSurfaceReady ? mSurfaceView.getHolder() : null;
    }

    @Override
    public void setDegree(int degree) {
    }

    @Override
    public void setXYaxis(int type) {
    }

    @Override
    public void setVrViewPattern(int pattern) {
    }

    @Override
    public void setScaleParam(int offsetX, int offsetY, float scale) {
    }

    @Override
    public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int dstWidth, int dstHeight,
            float degree, boolean isFull) {
    }

    @Override
    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, int strideY, int strideU,
            int format, float ratio, boolean skipFrame) {
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void resetView() {
    }

    @Override
    public void doRotate(float angleX, float angleY, float angleZ) {
    }

    @Override
    public View getCurrentDisplayView() {
        return mSurfaceView;
    }

    @Override
    public void setSubtitleString(String subtitle) {
        mSubtitle = subtitle;
    }

    @Override
    public String getSeriableNO() {
        return String.valueOf(System.identityHashCode(this));
    }

    @Override
    public void setGypSensor(boolean enable) {
    }
}
