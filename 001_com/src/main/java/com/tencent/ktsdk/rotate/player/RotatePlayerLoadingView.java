/*
 * Shows two white text lines, the channel and the speed, in a vertical layout that starts hidden.
 * Callers set the texts and toggle visibility; showing and hiding leave the texts as they were.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The carousel's loading screen: the channel being opened and the download speed.
 */
public class RotatePlayerLoadingView extends LinearLayout {
    private final TextView mChannelText;
    private final TextView mSpeedText;

    public RotatePlayerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mChannelText = new TextView(context);
        mChannelText.setTextColor(Color.WHITE);
        mSpeedText = new TextView(context);
        mSpeedText.setTextColor(Color.WHITE);
        addView(mChannelText);
        addView(mSpeedText);
        // GONE takes no layout space until showLoadingView is called.
        setVisibility(GONE);
    }

    public void setSpeedText(String speed) {
        mSpeedText.setText(speed);
    }

    public void setChannelText(String channel) {
        mChannelText.setText(channel);
    }

    public void showLoadingView() {
        setVisibility(VISIBLE);
    }

    public void hideLoadingView() {
        setVisibility(GONE);
    }
}
