/*
 * Reusable settings row that inflates a layout with a title, content text, a red point and a left
 * icon into itself and exposes setters for them. Focus, key and click handling all live on the
 * inner content view, which scales up when focused and back down when it loses focus.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqconnect.tv.R;

/**
 * 通用的设置项
 */

public class SettingItemView extends FrameLayout {

    private TextView mTvTitle;//标题
    private TextView mTvContent;
    private ImageView mIvRedPoint;//红点
    private ImageView mIvLeft;
    private View mRealContentView;

    public SettingItemView(@NonNull Context context) {
        super(context);

        init(context);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context){
        // Inflated without a parent, so the layout root's own layout params are dropped and
        // addView gives it FrameLayout's default match-parent size; the lookups below work only
        // after the view is added.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_item_view, null);
        addView(view);

        mRealContentView = findViewById(R.id.rl_content);
        mRealContentView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mRealContentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.add_contact_scale_enlarge));
                } else {
                    mRealContentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.add_contact_scale_decrease));
                }
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mIvRedPoint = (ImageView) findViewById(R.id.iv_red_point);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);
    }

    public void setTitle(String title){
        mTvTitle.setText(title);
    }

    public void setContent(String content){
        mTvContent.setText(content);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, passed straight to the image view.
     */
    public void setRedPointVisible(int visible){
        mIvRedPoint.setVisibility(visible);
    }

    public void setIvLeftVisible(int visible){
        mIvLeft.setVisibility(visible);
    }

    /**
     * Key and click listeners go to the inner content view, the one carrying the focus handling,
     * so the row itself keeps neither.
     */
    @Override
    public void setOnKeyListener(OnKeyListener l){
        mRealContentView.setOnKeyListener(l);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mRealContentView.setOnClickListener(l);
    }
}
