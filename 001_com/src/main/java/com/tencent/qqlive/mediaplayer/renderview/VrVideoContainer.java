/*
 * A FrameLayout that holds one SurfaceVideoView and draws decoded YUV frames through a GlRenderer
 * on that view's surface, with VR mode switched on or off by display-view id. The surface holder
 * callbacks create the renderer when the surface appears and stop it when it goes away. The
 * renderer's listener hands back an output Surface and wakes any thread blocked in getRenderObject
 * on surfaceLock. Each surface event is forwarded to the registered view callbacks. resetView
 * swaps in a fresh video view only when a surface is ready and chooseDisplayView has run since the
 * last reset; the config flag reset_del_view decides whether the old view is removed at once or
 * kept until later.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;
import com.tencent.qqlive.mediaplayer.utils.MainThreadPoster;
import com.tencent.qqlive.mediaplayer.vr.GlRenderer;
import com.tencent.qqlive.mediaplayer.vr.RenderSettings;
import com.tencent.qqlive.mediaplayer.vr.SurfaceVideoView;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(14)
public class VrVideoContainer extends FrameLayout implements IVideoViewBase {
    private SurfaceVideoView videoView;
    private Context appContext;
    /**
     * Random number used only in log lines and in getSeriableNO, so that log output from different
     * containers can be told apart.
     */
    private int serialNo;
    private List<IVideoViewBase.IVideoViewCallBack> viewCallBacks;
    /**
     * Monitor shared by onGotSurface, which notifies on it, and getRenderObject, which waits on
     * it.
     */
    private Object surfaceLock;
    /**
     * True from surfaceCreated until surfaceDestroyed, or until resetView or chooseDisplayView
     * replaces the view.
     */
    private boolean surfaceReady;
    /**
     * Set by onGotSurface after the surface field is assigned; cleared together with the surface
     * by resetView and surfaceDestroyed.
     */
    private boolean gotSurface;
    /**
     * Set by chooseDisplayView and cleared by resetView; resetView rebuilds the view only while
     * this is true.
     */
    private boolean viewChosen;
    private Surface surface;
    /**
     * Passed to the SurfaceVideoView constructor whenever the view is rebuilt; nothing in this
     * class sets it to anything but false.
     */
    private boolean useTextureView;
    private boolean useOverlayView;
    private int viewId;
    /**
     * Old view left in the layout after resetView when reset_del_view is false; it is removed by
     * the next resetView or chooseDisplayView.
     */
    private SurfaceVideoView previousView;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override // android.view.SurfaceHolder.Callback
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "surfaceView surfaceChanged, NO: " + VrVideoContainer.this.serialNo + ", w: " + width + ", h: " + height + ", pw: " + VrVideoContainer.this.getWidth() + ", ph: " + VrVideoContainer.this.getHeight());
            if (VrVideoContainer.this.videoView != null) {
                // The surface's own size is passed as the video size, so the view lays itself out
                // to match the surface.
                VrVideoContainer.this.videoView.setVideoSize(width, height);
                VrVideoContainer.this.videoView.requestLayout();
            }
            if (VrVideoContainer.this.glRender != null) {
                VrVideoContainer.this.glRender.setViewSize(width, height);
            }
            if (VrVideoContainer.this.viewCallBacks != null) {
                for (IVideoViewBase.IVideoViewCallBack callBack : VrVideoContainer.this.viewCallBacks) {
                    if (callBack != null) {
                        callBack.onSurfaceChanged(holder);
                    }
                }
            }
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "surfaceView onsurfaceCreated, NO: " + VrVideoContainer.this.serialNo);
            synchronized (VrVideoContainer.this) {
                // Both fields are set under the container's monitor, which drawFrame also holds
                // while deciding to build a renderer, so drawFrame sees either no renderer and no
                // ready surface, or both set.
                VrVideoContainer.this.glRender = new GlRenderer(holder, VrVideoContainer.this.videoView.getWidth(), VrVideoContainer.this.videoView.getHeight(), VrVideoContainer.this.glSurfaceListener);
                VrVideoContainer.this.surfaceReady = true;
            }
            if (VrVideoContainer.this.viewCallBacks != null) {
                for (IVideoViewBase.IVideoViewCallBack callBack : VrVideoContainer.this.viewCallBacks) {
                    if (callBack != null) {
                        callBack.onSurfaceCreated(holder);
                    }
                }
            }
        }

        @Override // android.view.SurfaceHolder.Callback
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "surfaceView surfaceDestroyed, NO: " + VrVideoContainer.this.serialNo);
            VrVideoContainer.this.surfaceReady = false;
            try {
                if (VrVideoContainer.this.glRender != null) {
                    LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "surfaceDestroyed, stop glrender, NO: " + VrVideoContainer.this.serialNo);
                    // A failure to stop is only logged; the fields below are still cleared, so the
                    // next surfaceCreated starts from empty state.
                    VrVideoContainer.this.glRender.stop();
                }
            } catch (Exception e) {
                LogUtil.printException("TVK_PlayerVideoView_VR_360", e);
            }
            VrVideoContainer.this.glRender = null;
            VrVideoContainer.this.gotSurface = false;
            VrVideoContainer.this.surface = null;
            if (VrVideoContainer.this.viewCallBacks != null) {
                for (IVideoViewBase.IVideoViewCallBack callBack : VrVideoContainer.this.viewCallBacks) {
                    if (callBack != null) {
                        callBack.onSurfaceDestory(holder);
                    }
                }
            }
        }
    };
    private GlRenderer.SurfaceListener glSurfaceListener = new GlRenderer.SurfaceListener() {
        @Override // com.tencent.qqlive.mediaplayer.vr.GlRenderer.SurfaceListener
        public void onGotSurface(Surface sur) {
            // A null surface is ignored, which leaves any waiter in getRenderObject blocked.
            if (sur != null) {
                LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "onGotSurface, " + sur + ", this " + String.valueOf(this));
                // The surface is assigned before gotSurface and before the notify, so a woken
                // waiter reads a non-null surface.
                VrVideoContainer.this.surface = sur;
                VrVideoContainer.this.gotSurface = true;
                synchronized (VrVideoContainer.this.surfaceLock) {
                    VrVideoContainer.this.surfaceLock.notify();
                }
            }
        }
    };
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    private int degree = 0;
    private float scale = 1.0f;
    /**
     * Null until surfaceCreated or drawFrame builds one; set back to null by resetView and
     * surfaceDestroyed.
     */
    private GlRenderer glRender = null;

    public VrVideoContainer(Context context) {
        // The superclass gets the application context, not the one passed in, which matches the
        // context later used to rebuild views.
        super(context.getApplicationContext());
        this.serialNo = 0;
        this.surfaceLock = new Object();
        this.surfaceReady = false;
        this.gotSurface = false;
        this.viewChosen = false;
        this.useTextureView = false;
        this.useOverlayView = false;
        this.viewId = 1;
        this.appContext = context.getApplicationContext();
        this.serialNo = new Random().nextInt();
        this.useTextureView = false;
        this.useOverlayView = false;
        // The video view fills the container and is centred.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.gravity = Gravity.CENTER;
        this.videoView = new SurfaceVideoView(this.appContext, false, false);
        // The callback is registered before the view is added, so the holder's creation event
        // reaches surfaceCallback.
        this.videoView.getHolder().addCallback(this.surfaceCallback);
        setLayoutParams(p);
        addView(this.videoView, videoParams);
    }

    @Override
    public void addViewCallBack(IVideoViewBase.IVideoViewCallBack callback) {
        if (this.viewCallBacks == null) {
            this.viewCallBacks = new CopyOnWriteArrayList<>();
        }
        if (!this.viewCallBacks.contains(callback)) {
            this.viewCallBacks.add(callback);
        }
    }

    @Override
    public void removeViewCallBack(IVideoViewBase.IVideoViewCallBack callback) {
        if (this.viewCallBacks != null && this.viewCallBacks.contains(callback)) {
            this.viewCallBacks.remove(callback);
        }
    }

    @Override
    public boolean isSurfaceReady() {
        return this.surfaceReady;
    }

    @Override
    public void chooseDisplayView(int id) throws Exception {
        LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "chooseDisplayView, viewID: " + id + ", NO: " + this.serialNo + ", w: " + this.videoView.getWidth() + ", h: " + this.videoView.getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
        // With reset_del_view true, resetView has already removed the old view, so only the
        // reference is dropped; otherwise the retained old view is removed here.
        if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
            this.previousView = null;
        } else {
            if (this.previousView != null) {
                LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 10, "TVK_PlayerVideoView_VR_360", "chooseDisplayView, delete last view: " + id);
                removeView(this.previousView);
            }
            this.previousView = null;
        }
        this.viewChosen = true;
        this.videoView.setVisibility(View.VISIBLE);
        int w = this.videoView.getWidth();
        int h = this.videoView.getHeight();
        if (w <= 0 || h <= 0) {
            LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 10, "TVK_PlayerVideoView_VR_360", "chooseDisplayView, view size is error, w: " + w + ", h: " + h);
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoParams.gravity = Gravity.CENTER;
            this.videoView.getHolder().removeCallback(this.surfaceCallback);
            removeView(this.videoView);
            // The new view's surfaceCreated sets this back to true once its surface exists.
            this.surfaceReady = false;
            this.videoView = null;
            this.videoView = new SurfaceVideoView(this.appContext, this.useTextureView, this.useOverlayView);
            this.videoView.getHolder().addCallback(this.surfaceCallback);
            this.videoView.setVisibility(View.VISIBLE);
            addView(this.videoView, videoParams);
            this.videoView.requestLayout();
            if (id != 3) {
                throw new Exception("chooseView failed, view size error");
            }
        }
        if (id == 1) {
            this.videoView.setUseVr(false);
        } else if (id == 2) {
            this.videoView.setUseVr(false);
        } else if (id == 3) {
            this.videoView.setUseVr(true);
        } else {
            throw new Exception("chooseView failed, not contain this view");
        }
        this.viewId = id;
    }

    @Override
    public void setFixedSize(int width, int height) {
        LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "setFixedSize, vW: " + width + ", vH: " + height + ", NO: " + this.serialNo);
        // Non-positive sizes are ignored, leaving the current video size unchanged.
        if (width > 0 && height > 0) {
            this.videoView.setVideoSize(width, height);
            this.videoView.requestLayout();
        }
    }

    @Override
    public Object getRenderObject() {
        if (!this.surfaceReady || !this.gotSurface) {
            return null;
        }
        if (this.surface == null) {
            // Block until the renderer hands over its surface.
            synchronized (this.surfaceLock) {
                if (this.surface == null) {
                    try {
                        this.surfaceLock.wait();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "getRenderObject, got it, " + this.surface);
        return this.surface;
    }

    @Override
    public void setXYaxis(int x) {
    }

    @Override
    public void setVrViewPattern(int pattern) {
        // Goes through the static RenderSettings call rather than through this container's
        // renderer.
        RenderSettings.setViewPattern(pattern);
    }

    @Override
    public void setScaleParam(int dx, int dy, float scale) {
    }

    @Override
    public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height, int strideY, int strideU, float ratio, boolean skipFrame) throws Exception {
        synchronized (this) {
        if (this.glRender == null && this.surfaceReady) {
            LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "-------------drawFrame, create glRender-------------, w: " + this.videoView.getWidth() + ", h: " + this.videoView.getHeight() + ", pw: " + getWidth() + ", ph: " + getHeight());
            int w = this.videoView.getWidth();
            int h = this.videoView.getHeight();
            if (w <= 0 || h <= 0) {
                // Layout changes are made on the main thread, so they are posted there instead of
                // being done on the calling thread.
                MainThreadPoster.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 10, "TVK_PlayerVideoView_VR_360", "-------------drawFrame, request layout ");
                        ViewGroup.LayoutParams p = VrVideoContainer.this.videoView.getLayoutParams();
                        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        VrVideoContainer.this.videoView.setLayoutParams(p);
                        VrVideoContainer.this.videoView.requestLayout();
                        VrVideoContainer.this.videoView.requestFocus();
                    }
                });
                LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 10, "TVK_PlayerVideoView_VR_360", "drawFrame, view size is error, w: " + w + ", h: " + h);
                return;
            }
            // The renderer is built only when a holder exists; otherwise glRender stays null and
            // the frame is skipped below.
            if (this.videoView.getHolder() != null) {
                this.glRender = new GlRenderer(this.videoView.getHolder(), w, h, this.glSurfaceListener);
            }
        }
        }
        // Drawing happens outside the monitor, so a slow draw does not block surfaceCreated.
        if (this.glRender != null) {
            this.glRender.drawFrame(y, u, v, width, height, strideY, strideU, ratio, skipFrame);
        }
    }

    @Override
    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, int strideY, int strideU, int format, float ratio, boolean skipFrame) throws Exception {
    }

    @Override
    public int getViewWidth() {
        return this.videoView.getWidth();
    }

    @Override
    public int getViewHeight() {
        return this.videoView.getHeight();
    }

    @Override
    public void resetView() {
        try {
            if (this.glRender != null) {
                LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "resetView, stop glrender, NO: " + this.serialNo);
                this.glRender.stop();
            }
        } catch (Exception e) {
            LogUtil.printException("TVK_PlayerVideoView_VR_360", e);
        }
        this.gotSurface = false;
        this.surface = null;
        if (this.surfaceReady && this.viewChosen) {
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoParams.gravity = Gravity.CENTER;
            this.surfaceReady = false;
            this.glRender = null;
            // Moving the callback off the old view stops its later surfaceDestroyed from clearing
            // the renderer and surface state that now belong to the new view.
            this.videoView.getHolder().removeCallback(this.surfaceCallback);
            SurfaceVideoView newView = new SurfaceVideoView(this.appContext, this.useTextureView, this.useOverlayView);
            newView.getHolder().addCallback(this.surfaceCallback);
            newView.setVisibility(View.VISIBLE);
            // The new view is added before the old one is removed, so the container always holds
            // at least one video view.
            addView(newView, videoParams);
            if (MediaPlayerConfig.PlayerConfig.reset_del_view) {
                removeView(this.videoView);
                this.previousView = null;
            } else {
                if (this.previousView != null) {
                    removeView(this.previousView);
                }
                // The old view stays in the layout; the one kept by the previous reset, if any, is
                // removed first, so at most one old view is kept.
                this.previousView = this.videoView;
            }
            this.videoView = newView;
        } else {
            this.glRender = null;
        }
        this.viewChosen = false;
        LogUtil.printTag("TVK_PlayerVideoView_VR_360.java", 0, 40, "TVK_PlayerVideoView_VR_360", "resetView , NO: " + this.serialNo);
    }

    @Override
    public void setDegree(int d) {
    }

    @Override
    public void setGypSensor(boolean enable) {
        RenderSettings.setGyroSensorEnabled(enable);
    }

    @Override
    public void doRotate(float x, float y, float z) {
        // Ignored while no renderer exists, for example between a reset and the next
        // surfaceCreated.
        if (this.glRender != null) {
            this.glRender.rotate(x, y, z);
        }
    }

    @Override
    public View getCurrentDisplayView() {
        return this.videoView;
    }

    @Override
    public void setSubtitleString(String str) {
    }

    @Override
    public String getSeriableNO() {
        return String.valueOf(this.serialNo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.videoView.onTouchEvent(ev);
        return true;
    }
}
