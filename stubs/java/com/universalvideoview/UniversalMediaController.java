package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Stands in for the UniversalVideoView library's media controller bar (com.universalvideoview,
 * not served by a registry): a bar under the video with the play/pause button (focusable, so
 * OK/Enter press it; it starts or pauses the video view the bar is linked to and shows which it
 * will do), and the "complete" mark (the replay sign shown over a finished or not yet started
 * video) that the screen shows and hides.
 */
public class UniversalMediaController extends FrameLayout {

    private final View mCompleteMark;
    private final ImageButton mTurnButton;
    private UniversalVideoView mPlayer;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCompleteMark = new View(context);
        mCompleteMark.setVisibility(GONE);
        addView(mCompleteMark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTurnButton = new ImageButton(context);
        mTurnButton.setImageResource(android.R.drawable.ic_media_play);
        mTurnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        addView(mTurnButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
    }

    void updatePausePlay() {
        mTurnButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    public void showComplete() {
        mCompleteMark.setVisibility(VISIBLE);
    }

    public void hideComplete() {
        mCompleteMark.setVisibility(GONE);
    }
}
