package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for the UniversalVideoView library's media controller bar (com.universalvideoview,
 * not served by a registry): a focusable bar under the video whose "complete" mark (the replay
 * sign shown over a finished or not yet started video) is shown and hidden by the screen.
 */
public class UniversalMediaController extends FrameLayout {

    private final View mCompleteMark;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        mCompleteMark = new View(context);
        mCompleteMark.setVisibility(GONE);
        addView(mCompleteMark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showComplete() {
        mCompleteMark.setVisibility(VISIBLE);
    }

    public void hideComplete() {
        mCompleteMark.setVisibility(GONE);
    }
}
