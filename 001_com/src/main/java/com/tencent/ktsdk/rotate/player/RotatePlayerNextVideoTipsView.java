/*
 * Shows two stacked white text lines, the next video's title and then its start time, and replaces
 * both together on each update call.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The carousel's next-video tips: the next video's title and its start time.
 */
public class RotatePlayerNextVideoTipsView extends LinearLayout {
    private final TextView mFirstText;
    private final TextView mSecondText;

    public RotatePlayerNextVideoTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mFirstText = new TextView(context);
        mFirstText.setTextColor(Color.WHITE);
        mSecondText = new TextView(context);
        mSecondText.setTextColor(Color.WHITE);
        addView(mFirstText);
        addView(mSecondText);
    }

    public void updateNextVideoTipsView(String title, String startTime) {
        mFirstText.setText(title);
        // A null start time leaves the line empty, because TextView shows null as empty text.
        mSecondText.setText(startTime);
    }
}
