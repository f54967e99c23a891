package com.tencent.av.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.opengl.ui.GLViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A DeviceVideoView's video node leaves the GL scene while the view is hidden or detached, comes
 * back when shown, and gets the background asked for before it was shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceVideoViewTest {

    @Test
    public void videoNodeFollowsTheViewInAndOutOfTheScene() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLRootView root = new GLRootView(activity);
        GLViewGroup scene = new GLViewGroup(activity);
        root.setContentPane(scene);
        DeviceVideoView view = new DeviceVideoView(activity);
        view.setBackground(android.R.drawable.btn_default);
        scene.addView(view.getGLVideoView());
        RelativeLayout layout = new RelativeLayout(activity);
        layout.addView(root);
        layout.addView(view);

        activity.setContentView(layout);
        assertEquals(android.R.drawable.btn_default, view.getGLVideoView().getBackgroundRes());
        view.setVisibility(View.GONE);
        assertEquals(0, scene.getChildCount());
        view.setVisibility(View.VISIBLE);
        assertSame(scene, view.getGLVideoView().getParent());
        layout.removeView(view);
        assertNull(view.getGLVideoView().getParent());
    }
}
