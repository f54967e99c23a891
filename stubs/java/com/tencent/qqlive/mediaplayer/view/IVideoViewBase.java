package com.tencent.qqlive.mediaplayer.view;

import android.view.SurfaceHolder;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * Stands in for the video player SDK's video view interface: the members its render views
 * implement and the host calls.
 */
public interface IVideoViewBase {

    void addViewCallBack(IVideoViewCallBack callBack);

    void removeViewCallBack(IVideoViewCallBack callBack);

    boolean isSurfaceReady();

    void chooseDisplayView(int viewId) throws Exception;

    void setFixedSize(int videoWidth, int videoHeight);

    Object getRenderObject();

    void setDegree(int degree);

    void setXYaxis(int type);

    void setVrViewPattern(int pattern);

    void setScaleParam(int offsetX, int offsetY, float scale);

    void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int dstWidth, int dstHeight, float degree,
            boolean isFull) throws Exception;

    void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, int strideY, int strideU,
            int format, float ratio, boolean skipFrame) throws Exception;

    int getViewWidth();

    int getViewHeight();

    void resetView();

    void doRotate(float angleX, float angleY, float angleZ);

    View getCurrentDisplayView();

    void setSubtitleString(String subtitle);

    String getSeriableNO();

    void setGypSensor(boolean enable);

    interface IVideoViewCallBack {
        void onSurfaceCreated(SurfaceHolder holder);

        void onSurfaceChanged(SurfaceHolder holder);

        void onSurfaceDestory(SurfaceHolder holder);
    }
}
