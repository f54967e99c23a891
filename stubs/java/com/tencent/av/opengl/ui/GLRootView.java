package com.tencent.av.opengl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stands in for the video engine's GL surface: the Android view that holds a GL scene (its
 * content pane). It draws nothing.
 */
public class GLRootView extends View {

    private GLView mContentPane;

    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentPane(GLView pane) {
        if (mContentPane != null) {
            mContentPane.mRootView = null;
        }
        mContentPane = pane;
        if (pane != null) {
            pane.mRootView = this;
        }
        invalidate();
    }

    public GLView getContentPane() {
        return mContentPane;
    }
}
