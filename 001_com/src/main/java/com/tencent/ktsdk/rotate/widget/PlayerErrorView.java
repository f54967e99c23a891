/*
 * A vertical, centred column holding an error text and two buttons, all built in code with no
 * layout resource. Callers set the text and choose which buttons show. PlayerUtil.doErrorTip fills
 * the text and makes the view visible.
 */
package com.tencent.ktsdk.rotate.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The carousel's error view: the error text, a retry and a cancel button.
 */
public class PlayerErrorView extends LinearLayout {
    private final TextView mErrorText;
    private final Button mRetryButton;
    private final Button mCancelButton;

    public PlayerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mErrorText = new TextView(context);
        mErrorText.setTextColor(Color.WHITE);
        mRetryButton = new Button(context);
        // The buttons use the platform's own ok and cancel strings, so the view needs no app
        // string resources.
        mRetryButton.setText(android.R.string.ok);
        mCancelButton = new Button(context);
        mCancelButton.setText(android.R.string.cancel);
        addView(mErrorText);
        addView(mRetryButton);
        addView(mCancelButton);
    }

    public void setErrorText(String text) {
        mErrorText.setText(text);
    }

    public void setRetryButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no room and the rest stay centred.
        mRetryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelButtonVisible(boolean visible) {
        mCancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
