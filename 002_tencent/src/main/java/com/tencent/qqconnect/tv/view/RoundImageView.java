package com.tencent.qqconnect.tv.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * A round image (ExpandRoundImageView without text, in a square view) with an optional corner
 * badge, and a slow endless turn for a playing record cover.
 */
public class RoundImageView extends ExpandRoundImageView {

    private static final long ROTATE_DURATION = 20000; // ms per turn

    private Drawable mSubscript;
    private int mSubscriptSize;
    private ObjectAnimator mRotateAnimator;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the badge over the bottom-right corner, sizePx on each side (null removes it).
     */
    public void setSubscriptDrawableWithRadius(Drawable drawable, int sizePx) {
        mSubscript = drawable;
        mSubscriptSize = sizePx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSubscript != null && mSubscriptSize > 0) {
            int right = getWidth();
            int bottom = getHeight();
            mSubscript.setBounds(right - mSubscriptSize, bottom - mSubscriptSize, right, bottom);
            mSubscript.draw(canvas);
        }
    }

    /**
     * Starts turning, or goes on from where rotatePause stopped.
     */
    public void rotateStart() {
        if (mRotateAnimator == null) {
            mRotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mRotateAnimator.setDuration(ROTATE_DURATION);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnimator.start();
        } else if (mRotateAnimator.isPaused()) {
            mRotateAnimator.resume();
        } else if (!mRotateAnimator.isStarted()) {
            mRotateAnimator.start();
        }
    }

    public void rotatePause() {
        if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
            mRotateAnimator.pause();
        }
    }

    /**
     * Stops turning and turns back to upright.
     */
    public void resetRotate() {
        if (mRotateAnimator != null) {
            mRotateAnimator.cancel();
            mRotateAnimator = null;
        }
        setRotation(0f);
    }
}
