/*
 * Stacks four children vertically: the channel line, the video title, a horizontal progress bar
 * and the next-video line. Both update methods only replace text or progress, so they can be
 * called on every tick.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The carousel's info panel: channel number and title with its tag, the playing video's title and
 * progress, and the next video with its start time.
 */
public class RotatePlayerInfoView extends LinearLayout {
    private final TextView mChannelText;
    private final TextView mVideoText;
    private final TextView mNextText;
    private final ProgressBar mProgress;

    public RotatePlayerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mChannelText = new TextView(context);
        mChannelText.setTextColor(Color.WHITE);
        mVideoText = new TextView(context);
        mVideoText.setTextColor(Color.WHITE);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 1000 gives the bar per-mille steps for the fraction passed to
        // updateVideoProcess.
        mProgress.setMax(1000);
        mNextText = new TextView(context);
        mNextText.setTextColor(Color.WHITE);
        addView(mChannelText);
        addView(mVideoText);
        addView(mProgress);
        addView(mNextText);
    }

    public void updateVideoProcess(double process) {
        // Expects a fraction from 0 to 1: 0.25 becomes 250 of 1000. The cast truncates, so 0.9999
        // shows 999.
        mProgress.setProgress((int) (process * 1000));
    }

    public void updateRotatePlayerInfoView(String channelId, String channelTitle, String channelTag,
                                           String videoTitle, String nextTitle, String nextStart) {
        mChannelText.setText(join(channelId, channelTitle, channelTag));
        mVideoText.setText(videoTitle == null ? "" : videoTitle);
        // The start time comes before the title; either one is dropped when null or empty.
        mNextText.setText(join(nextStart, nextTitle, null));
    }

    /**
     * Joins the non-empty parts with single spaces: ("5", null, "HD") gives "5 HD", and all-empty
     * input gives "".
     */
    private static String join(String a, String b, String c) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[] {a, b, c}) {
            if (!TextUtils.isEmpty(s)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }
}
