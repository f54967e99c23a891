package com.tencent.qqlive.mediaplayer.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.TextureView;

/**
 * Stands in for the video player SDK's texture video view: a TextureView that measures to the
 * video's aspect when auto-fit is on. A TextureView takes no background drawable (the platform
 * throws), so a background set on it is dropped.
 */
public class VideoTextureView extends TextureView {
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mAutoFit;

    public VideoTextureView(Context context) {
        super(context);
    }

    public void setFixedSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setAutoFit(boolean autoFit) {
        mAutoFit = autoFit;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int h = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mAutoFit && mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * h > w * mVideoHeight) {
                h = w * mVideoHeight / mVideoWidth;
            } else {
                w = h * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(w, h);
    }
}
