/*
 * Builds D-pad feedback animations for a TV screen: a scale-and-rotate shake on a view, and a
 * horizontal bounce of a whole RecyclerView when an arrow key is pressed on one of its items. The
 * setup methods attach an OnKeyListener that starts the animation on key-down of one arrow key and
 * returns false, so the key still moves focus as usual. Each setup replaces any key listener the
 * view already had.
 */
package com.tencent.qqconnect.tv.animatorhelper;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.device.QLog;

public class ShakeAnimator {

    /**
     * A null view is ignored; otherwise only a DPAD_LEFT key-down starts the shake, on this same
     * view.
     */
    public static void setShakeAnim(final View view, final float shakeZoomIn, final float shakeZoomOut, final float rotation, final long duration) {
        if (view != null) {
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Every non-DOWN event is passed on untouched. DOWN returns
                    // false, so normal focus movement still happens after the shake.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        QLog.w("solo",4,"----设置抖动动画");
                        startShakeByPropertyAnim(view, shakeZoomIn, shakeZoomOut, rotation, duration);
                    }
                    return false;
                }
            });

        }
    }

    //通过属性动画进行抖动效果
    public static void startShakeByPropertyAnim(View view, float shakeZoomIn, float shakeZoomOut, float rotation, long duration) {

        if (view != null) {
            // Scale runs 1 at the start, shakeZoomIn at a quarter, shakeZoomOut at half, held
            // until three quarters, then back to 1, so the view ends at normal size.
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0, 1), Keyframe.ofFloat(0.25f, shakeZoomIn), Keyframe.ofFloat(0.5f, shakeZoomOut), Keyframe.ofFloat(0.75f, shakeZoomOut), Keyframe.ofFloat(1, 1));
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0, 1), Keyframe.ofFloat(0.25f, shakeZoomIn), Keyframe.ofFloat(0.5f, shakeZoomOut), Keyframe.ofFloat(0.75f, shakeZoomOut), Keyframe.ofFloat(1, 1));
            // Rotation flips between -rotation and +rotation every tenth of the run and returns to
            // 0; with rotation 5 and duration 500 it swings 10 degrees about every 50 ms.
            PropertyValuesHolder rotateHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.1f, -rotation), Keyframe.ofFloat(0.2f, rotation), Keyframe.ofFloat(0.3f, -rotation), Keyframe.ofFloat(0.4f, rotation), Keyframe.ofFloat(0.5f, -rotation), Keyframe.ofFloat(0.6f, rotation), Keyframe.ofFloat(0.7f, -rotation), Keyframe.ofFloat(0.8f, rotation), Keyframe.ofFloat(0.9f, -rotation), Keyframe.ofFloat(1, 0));
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder,
                    scaleYHolder, rotateHolder);
            animator.setDuration(duration);
            animator.start();
        }
    }

    //通过位移动画对设备列表的item进行抖动(带回弹)
    public static void setRecyclerViewAnim(boolean leftOrRight, final RecyclerView recyclerView, final View lastItem, final float shakeMove, final long duration) {
        // leftOrRight picks the key: true listens for DPAD_LEFT, false for DPAD_RIGHT. The
        // listener sits on lastItem, but the animation moves the whole recyclerView. Nothing is
        // set if either argument is null.
        if(lastItem!= null&& recyclerView!= null){
            if(leftOrRight){
                lastItem.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN&&event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
                            QLog.w("solo",4,"----设置抖动动画");
                            startTranslateByPropertyAnim(recyclerView,  shakeMove, duration);
                        }
                        return false;
                    }
                });
            }else {
                lastItem.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN  && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            QLog.w("solo",4,"----设置抖动动画");
                            startTranslateByPropertyAnim(recyclerView,   shakeMove, duration);
                        }
                        return false;
                    }
                });
            }

        }
    }


    /**
     * view must not be null. translationX runs 0, shakeMove/2, shakeMove at the midpoint,
     * shakeMove/2, 0; for shakeMove 20 that is 0, 10, 20, 10, 0, so the view returns to its
     * starting place, and a negative shakeMove bounces the other way.
     */
    public static void startTranslateByPropertyAnim(View view, float shakeMove, long duration) {

        PropertyValuesHolder translationHolder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.25f, shakeMove/2), Keyframe.ofFloat(0.5f, shakeMove), Keyframe.ofFloat(0.75f, shakeMove/2),  Keyframe.ofFloat(1, 0));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, translationHolder);
        animator.setDuration(duration);
        animator.start();
    }
}
