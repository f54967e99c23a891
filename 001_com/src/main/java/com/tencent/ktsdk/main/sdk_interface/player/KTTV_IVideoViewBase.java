/*
 * Declares the video view a host gets from the player module: surface state through
 * IVideoViewCallBack, display choice, sizing, scaling and rotation, subtitles, and drawing of
 * decoded frames.
 */
package com.tencent.ktsdk.main.sdk_interface.player;

import android.view.SurfaceHolder;
import android.view.View;

/**
 * The player's video view as the SDK hands it to a host (KTTV_SDKMgr).
 */
public interface KTTV_IVideoViewBase {
    void addViewCallBack(IVideoViewCallBack callBack);

    void removeViewCallBack(IVideoViewCallBack callBack);

    boolean isSurfaceReady();

    /**
     * Declared to throw any Exception, so callers must catch it.
     */
    void chooseDisplayView(int viewID) throws Exception;

    void setFixedSize(int videoWidth, int videoHeight);

    void setXYaxis(int type);

    void setScaleParam(int offetX, int offetY, float scale);

    View getCurrentDisplayView();

    Object getRenderObject();

    int getViewWidth();

    int getViewHeight();

    /**
     * Takes a frame as separate Y, U and V planes of width by height, plus a target size, a degree
     * value and a full-screen flag.
     */
    void drawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas, int width, int height, int dstWidth, int dstHeight,
            float degree, boolean isFull);

    void resetView();

    void setSubtitleString(String subStr);

    String getSeriableNO();

    View translateView();

    void doRotate(float angleX, float angleY, float angleZ);

    interface IVideoViewCallBack {
        void onSurfaceCreated(SurfaceHolder surfaceHolder);

        void onSurfaceChanged(SurfaceHolder surfaceHolder);

        void onSurfaceDestory(SurfaceHolder surfaceHolder);
    }
}
