package com.tencent.av.opengl.ui;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a group node of the video engine's GL scene (not an Android view): its children
 * in drawing order and its background.
 */
public class GLViewGroup extends GLView {

    private final List<GLView> mChildren = new ArrayList<>();
    private Bitmap mBackground;

    public GLViewGroup(Context context) {
        super(context);
    }

    /** A node may be in one group only, as in the engine. */
    public void addView(GLView child) {
        if (child.mParent != null) {
            throw new IllegalStateException("the view already has a parent");
        }
        child.mParent = this;
        mChildren.add(child);
        invalidate();
    }

    public void removeView(GLView child) {
        if (mChildren.remove(child)) {
            child.mParent = null;
            invalidate();
        }
    }

    public GLView getChild(int index) {
        return mChildren.get(index);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public void setBackground(Bitmap bitmap) {
        mBackground = bitmap;
        invalidate();
    }

    public Bitmap getBackground() {
        return mBackground;
    }
}
