package com.tencent.qqlive.mediaplayer.vr;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stands in for the video player SDK's surface video view of the VR container: a SurfaceView that
 * measures to the video's aspect unless it shows VR (which fills the view).
 */
public class SurfaceVideoView extends SurfaceView {
    private final boolean mUseTexture;
    private final boolean mUseOverlay;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mUseVr;

    public SurfaceVideoView(Context context, boolean useTexture, boolean useOverlay) {
        super(context);
        mUseTexture = useTexture;
        mUseOverlay = useOverlay;
        if (useOverlay) {
            setZOrderMediaOverlay(true);
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setUseVr(boolean useVr) {
        mUseVr = useVr;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int h = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (!mUseVr && mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * h > w * mVideoHeight) {
                h = w * mVideoHeight / mVideoWidth;
            } else {
                w = h * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(w, h);
    }
}
