package com.tencent.av.opengl.ui;

import android.content.Context;

/**
 * Stands in for a node of the video engine's GL scene: its group, its visibility;
 * it draws nothing.
 */
public class GLView {

    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 4;

    protected final Context mContext;
    GLViewGroup mParent;
    /** Set on the content pane of a GLRootView. */
    GLRootView mRootView;
    private int mVisibility = VISIBLE;

    public GLView(Context context) {
        mContext = context;
    }

    public GLViewGroup getParent() {
        return mParent;
    }

    /** The root this node is shown in, or null while it is not in a root's scene. */
    public GLRootView getGLRootView() {
        if (mRootView != null) {
            return mRootView;
        }
        return mParent == null ? null : mParent.getGLRootView();
    }

    public void layout(int left, int top, int right, int bottom) {
    }

    public void invalidate() {
        GLRootView root = getGLRootView();
        if (root != null) {
            root.invalidate();
        }
    }

    public void setVisibility(int visibility) {
        mVisibility = visibility;
        invalidate();
    }

    public int getVisibility() {
        return mVisibility;
    }

    public void setBackgroundColor(int color) {
        invalidate();
    }

}
