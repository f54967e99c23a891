/*
 * Button that plays a scale-up animation when it gains focus and a scale-down animation when it
 * loses focus, wired in its constructor.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.tencent.qqconnect.tv.R;

/**
 * 半圆按钮
 */
public class SemiCircleButton extends Button {

    private Context mContext;

    public SemiCircleButton(Context context) {
        this(context, null);
    }

    public SemiCircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemiCircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initEvents();
    }

    private void initEvents() {
        // A view keeps only one focus-change listener, so a later setOnFocusChangeListener call
        // replaces this animation; every constructor reaches here through the three-argument one.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.edit_contact_scale_enlarge));
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.edit_contact_scale_decrease));
                }
            }
        });
    }
}
