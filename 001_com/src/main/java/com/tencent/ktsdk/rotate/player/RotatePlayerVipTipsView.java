package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The carousel's vip tips: why the chosen channel does not play (it needs a vip) and what to do.
 */
public class RotatePlayerVipTipsView extends LinearLayout {
    private final TextView mFirstText;
    private final TextView mSecondText;

    public RotatePlayerVipTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mFirstText = new TextView(context);
        mFirstText.setTextColor(Color.WHITE);
        mSecondText = new TextView(context);
        mSecondText.setTextColor(Color.WHITE);
        addView(mFirstText);
        addView(mSecondText);
    }

    public void updateVipTipsView(String tips, String extra) {
        mFirstText.setText(tips);
        mSecondText.setText(extra);
    }
}
