/*
 * Pairs a scale animation with a nine-patch background: zoom-in applies the background right away,
 * and zoom-out clears it only after the shrink finishes.
 */
package com.tencent.qqconnect.tv.animatorhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 设置以9.png图片为背景执行的控件缩放效果
 */
public class ScaleAnimWith9PngBg {

    /**
     * Both axes scale together over a fixed 300 ms; the background is set right after start, so it
     * shows from the first frame.
     */
    public static void setZoomInAnimWith9PngBg(View view,float curSize,float endSize , int drawable){
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", curSize,endSize);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", curSize,endSize);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.setDuration(300L);
        animatorSet.start();
        view.setBackgroundResource(drawable);//设置背景阴影
    }

    public static  void setZoomOutAnimRmv9PngBg(final View view, float curSize, float endSize){
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", curSize,endSize);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", curSize,endSize);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(animatorX).with(animatorY);
        animatorSet1.setDuration(300L);
        animatorSet1.start();
        // Removing the background only at the end keeps it visible for the whole shrink.
        animatorSet1.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setBackgroundResource(0);//矫正Padding
                // Padding is set explicitly after the background is cleared rather than left to
                // whatever the removed background applied.
                view.setPadding(1,1,0,0);
            }
        });
    }
}
