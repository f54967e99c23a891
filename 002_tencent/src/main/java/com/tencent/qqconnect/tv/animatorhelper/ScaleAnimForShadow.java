/*
 * Offers two ways to scale a view: one animates scale and an equal padding on all sides together
 * under a new background, and the other runs a view-level scale animation about the center.
 */
package com.tencent.qqconnect.tv.animatorhelper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * 控件根据阴影放大缩小动画，主要调用对象为要求宽高和阴影大小
 */
public class ScaleAnimForShadow {
    private static final String TAG="ScaleAnimForShadow";
    public static void setScaleAnimForShadowBg(final View view, int resId, int curPad,
                                               int endPad, float curSize, float endSize, long duration) {

        // The background is swapped at once, before the animation starts, not at its end.
        view.setBackgroundResource(resId);
        // Padding moves linearly from curPad to endPad on the same clock as the scale, so with 0
        // to 10 over 200 ms the padding is 5 at 100 ms, when the scale is also halfway.
        ValueAnimator paddingAnimator = ValueAnimator.ofInt(curPad, endPad);
        paddingAnimator.setInterpolator(new LinearInterpolator());
        paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int pad=(int)animation.getAnimatedValue();
                view.setPadding(pad, pad, pad, pad);
            }
        });
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", curSize,endSize);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", curSize,endSize);
        animatorX.setInterpolator(new LinearInterpolator());
        animatorY.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        // All three animators start together and share the set's duration.
        animatorSet.play(animatorX).with(animatorY).with(paddingAnimator);
        animatorSet.setDuration(duration);
        animatorSet.start();

    }
    //通过scaleAnimation控制缩放
    public static void setScalAnimation(View view,float curSize, float endSize, long duration) {
        // The 0.5, 0.5 pivot relative to the view keeps its center fixed; fillAfter holds endSize
        // after the run, while the view's scaleX and scaleY properties stay unchanged.
        ScaleAnimation scalAnimation = new ScaleAnimation(curSize, endSize, curSize, endSize, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
            scalAnimation.setInterpolator(new LinearInterpolator());
            scalAnimation.setDuration(duration);
            scalAnimation.setFillAfter(true);
            view.startAnimation(scalAnimation);
    }

}
