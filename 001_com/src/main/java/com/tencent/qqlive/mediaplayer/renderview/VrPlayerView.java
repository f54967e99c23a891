/*
 * Hosts one VideoTextureView inside a FrameLayout and renders decoded YUV frames into it through a
 * GlRenderer built on the view's SurfaceTexture. When the texture becomes available, the listener
 * creates the renderer and tells registered callbacks; the renderer later hands back a Surface
 * through glSurfaceCallback, and getRenderObject returns it, blocking on surfaceLock if needed.
 * drawFrame passes frames to the renderer and creates it lazily once the surface is ready and the
 * view has a size. The flags surfaceReady and hasSurface, and the fields surface and glRender, are
 * shared across these paths. resetView and chooseDisplayView can swap in a fresh texture view, so
 * a new SurfaceTexture and renderer follow.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.util.LogUtil;
import com.tencent.qqlive.mediaplayer.util.MainThreadPoster;
import com.tencent.qqlive.mediaplayer.video.GlRenderer;
import com.tencent.qqlive.mediaplayer.video.RenderSettings;
import com.tencent.qqlive.mediaplayer.video.VideoTextureView;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * VR 播放器视图
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VrPlayerView extends FrameLayout implements IVideoViewBase
{
    /**
     * The current texture view. chooseDisplayView replaces it when it has no size, and resetView
     * replaces it when a surface is ready and a view was chosen.
     */
    private VideoTextureView displayView;

    private SurfaceTexture surfaceTexture;
    /**
     * A random int, used only in log lines and returned by getSeriableNO to tell instances apart.
     */
    private int serialNo = 0;
    private Context appContext;
    /**
     * The previous texture view, kept in the layout after resetView when reset_del_view is false.
     * The next chooseDisplayView or resetView removes it, so at most one old view lingers.
     */
    private VideoTextureView lastDisplayView;

    /**
     * Created lazily. Being copy-on-write, the listener loops can iterate while callbacks are
     * added or removed.
     */
    private List<IVideoViewCallBack> callBacks;
    /**
     * Monitor that getRenderObject waits on and onGotSurface notifies.
     */
    private Object surfaceLock = new Object();
    /**
     * True from onSurfaceTextureAvailable until the texture is destroyed or resetView or
     * chooseDisplayView drops the view.
     */
    private boolean surfaceReady = false;
    /**
     * Set only when the renderer delivers a non-null Surface; cleared on destroy and reset.
     */
    private boolean hasSurface = false;
    private Surface surface;
    /**
     * Set by chooseDisplayView and cleared by resetView. resetView swaps views only while it is
     * true.
     */
    private boolean displayChosen = false; // 是否选择了显示view
    private int displayViewId = 1;

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
        {
            // Callbacks get null rather than a surface, so they must fetch it with
            // getRenderObject, which returns null until onGotSurface has run.
            surfaceReady = true;
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "TextureView surfaceCreate, NO: " + serialNo + ", w: " + width + ", h: " + height + ", pw: "
                    + getWidth() + ", ph: " + getHeight());
            surfaceTexture = surface;

            // The renderer is sized from the display view, not from the width and height passed in
            // here.
            glRender = new GlRenderer(surfaceTexture, displayView.getWidth(), displayView.getHeight(), glSurfaceCallback);
            if(callBacks != null)
            {
                for (IVideoViewCallBack cb : callBacks)
                {
                    if(cb != null)
                    {
                        cb.onSurfaceCreated(null);
                    }
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
        {
            // Releases the renderer and clears the surface state so getRenderObject returns null
            // until a new texture arrives.
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "TextureView surfaceDestoryed, NO: " + serialNo);
            surfaceReady = false;
            // A failing release is only logged, so the state below is still cleared.
            try
            {
                if(glRender != null)
                {
                    LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onSurfaceTextureDestroyed, stop glrender, NO: " + serialNo);
                    glRender.release();
                }
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, e);
            }
            glRender = null;
            hasSurface = false;
            surface = null;

            if(callBacks != null)
            {
                for (IVideoViewCallBack cb : callBacks)
                {
                    if (cb != null)
                    {
                        cb.onSurfaceDestory(null);
                    }
                }
            }
            // Returning false leaves releasing the SurfaceTexture to the client; the TextureView
            // does not release it.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                int width, int height)
        {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "TextureView onSurfaceTextureSizeChanged, NO: " + serialNo + ", w: " + width + ", h: " + height + ", pw: "
                    + getWidth() + ", ph: " + getHeight());
            // The new size goes to both the view and the renderer, so the drawn area tracks the
            // texture.
            surfaceTexture = surface;
            if (displayView != null)
            {
                displayView.setFixedSize(width, height);
                displayView.requestLayout();
            }
            if(glRender != null)
            {
                glRender.setSize(width, height);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface)
        {
            // Called on each new frame; it only keeps the latest reference.
            surfaceTexture = surface;
        }
    };

    private GlRenderer.SurfaceCallback glSurfaceCallback = new GlRenderer.SurfaceCallback()
    {

        @Override
        public void onGotSurface(Surface surface)
        {
            // A null surface is ignored, so hasSurface stays false and getRenderObject keeps
            // returning null.
            if (surface != null)
            {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "onGotSurface, " + surface + ", this " + this);
                // surface is assigned before hasSurface and before the notify, so a woken waiter
                // sees a non-null value.
                VrPlayerView.this.surface = surface;
                hasSurface = true;
                synchronized (surfaceLock)
                {
                    // Only one waiter is woken; a second thread waiting in getRenderObject would
                    // stay blocked.
                    surfaceLock.notify();
                }
            }
        }
    };

    public VrPlayerView(Context context)
    {
        super(context.getApplicationContext());
        appContext = context.getApplicationContext();

        // Identifier used only for logs.
        serialNo = new Random().nextInt();
        LayoutParams currentParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams childParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        childParams.gravity = Gravity.CENTER;

        displayView = new VideoTextureView(appContext);
        displayView.setSurfaceTextureListener(surfaceListener);
        setLayoutParams(currentParams);
        addView(displayView, childParams);
    }

    @Override
    public void addViewCallBack(IVideoViewCallBack callBack)
    {
        if(callBacks == null)
        {
            callBacks = new CopyOnWriteArrayList<>();
        }
        // The contains check keeps a callback from being registered twice.
        if(!callBacks.contains(callBack))
        {
            callBacks.add(callBack);
        }
    }

    @Override
    public void removeViewCallBack(IVideoViewCallBack callBack)
    {
        if(callBacks != null && callBacks.contains(callBack))
        {
            callBacks.remove(callBack);
        }
    }

    @Override
    public boolean isSurfaceReady()
    {
        return surfaceReady;
    }

    @Override
    public void chooseDisplayView(int displayViewID) throws Exception
    {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "chooseDisplayView, viewID: " + displayViewID + ", NO: " + serialNo + ", w: "
                + displayView.getWidth() + ", h: " + displayView.getHeight() + ", pw: " + getWidth() + ", ph: "
                + getHeight());

        // 删除之前的view
        if(MediaPlayerConfig.PlayerConfig.reset_del_view)
        {
            // With reset_del_view true, resetView has already removed the old view, so only the
            // reference is dropped.
            lastDisplayView = null;
        }
        else
        {
            // Otherwise the old view that resetView kept visible is removed now that a new one is
            // being chosen.
            if (lastDisplayView != null)
            {
                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "chooseDisplayView, delete last view: " + displayViewID);
                removeView(lastDisplayView);
            }
            lastDisplayView = null;
        }
        // Set before any exception below, so a later resetView still swaps the view even if this
        // call throws.
        displayChosen = true;
        displayView.setVisibility(View.VISIBLE);

        int w = displayView.getWidth();
        int h = displayView.getHeight();

        // A zero-sized view is replaced. The listener is detached first so the old view's destroy
        // callback cannot release glRender or clear shared state. Example: w = 0 with ID 1
        // rebuilds the view and then throws; with ID 3 it continues to setAutoFit(true).
        if (w <= 0 || h <= 0)
        {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "chooseDisplayView, view size is error, w: " + w + ", h: " + h);
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            displayView.setSurfaceTextureListener(null);
            removeView(displayView);
            surfaceReady = false;
            displayView = null;

            displayView = new VideoTextureView(appContext);
            displayView.setSurfaceTextureListener(surfaceListener);
            displayView.setVisibility(View.VISIBLE);
            addView(displayView, params);
            displayView.requestLayout();

            if (displayViewID != 3)
            {
                throw new Exception("chooseView failed, view size error");
            }
        }

        // IDs 1 and 2 behave the same and 3 enables auto-fit. Any other ID throws after the view
        // may already be rebuilt, and displayViewId is left unchanged.
        switch (displayViewID)
        {
            case 1:
                displayView.setAutoFit(false);
                break;
            case 2:
                displayView.setAutoFit(false);
                break;
            case 3:
                displayView.setAutoFit(true);
                break;
            default:
                throw new Exception("chooseView failed, not contain this view");
        }
        this.displayViewId = displayViewID;
    }

    @Override
    public void setFixedSize(int vW, int vH)
    {
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "setFixedSize, vW: " + vW + ", vH: " + vH + ", NO: " + serialNo);

        // Non-positive sizes are ignored, so a 0 x 720 request changes nothing.
        if (vW > 0 && vH > 0)
        {
            displayView.setFixedSize(vW, vH);
            displayView.requestLayout();
        }
    }

    @Override
    public Object getRenderObject()
    {
        // Returns null at once unless the texture is available and the renderer has delivered a
        // Surface.
        boolean canRender = surfaceReady && hasSurface;
        if(!canRender)
        {
            return null;
        }

        // The null check is repeated under the lock before waiting. The wait has no timeout, so
        // the caller blocks until onGotSurface notifies. An interrupt is only printed, and the
        // method may then return null.
        if(surface == null)
        {
            synchronized(surfaceLock)
            {
                if(surface == null)
                {
                    try
                    {
                        surfaceLock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "getRenderObject, got it, " + surface);
        return surface;
    }

    @Override
    public void setDegree(int degree)
    {

    }

    @Override
    public void setXYaxis(int axis)
    {

    }

    @Override
    public void setVrViewPattern(int pattern)
    {
        // The pattern goes through the static RenderSettings, not through this view's renderer.
        RenderSettings.setVrPattern(pattern);
    }

    @Override
    public void setScaleParam(int left, int top, float scale)
    {
    }

    @Override
    public void drawFrame(byte[] dataY, byte[] dataU, byte[] dataV, int ylen, int ulen, int vlen, int vH, float scale, boolean needrefresh) throws Exception
    {
        // The renderer is created lazily here when the texture is ready but none exists, for
        // example after resetView's else branch dropped it.
        if(glRender == null && surfaceReady)
        {
            LogUtil.printTag(FILE_NAME, 0, 40, TAG, "-------------drawFrame, create glRender-------------, w: "
                    + displayView.getWidth() + ", h: " + displayView.getHeight() + ", pw: " + getWidth() + ", ph: "
                    + getHeight());
            int w = displayView.getWidth();
            int h = displayView.getHeight();
            /** 尺寸不正常的情况 */
            if (w <= 0 || h <= 0)
            {
                // View changes go through MainThreadPoster so they run on the main thread whatever
                // thread draws.
                MainThreadPoster.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LogUtil.printTag(FILE_NAME, 0, 10, TAG, "-------------drawFrame, request layout ");
                        ViewGroup.LayoutParams params = displayView.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        displayView.setLayoutParams(params);
                        displayView.requestLayout();
                        displayView.requestFocus();
                    }
                });

                LogUtil.printTag(FILE_NAME, 0, 10, TAG, "drawFrame, view size is error, w: " + w + ", h: " + h);
                return;
            }

            // If the texture reference is still null, no renderer is made and this frame is
            // silently skipped.
            if(surfaceTexture != null)
            {
                glRender = new GlRenderer(surfaceTexture, w, h, glSurfaceCallback);
            }
        }

        if(glRender != null)
        {
            glRender.drawFrame(dataY, dataU, dataV, ylen, ulen, vlen, vH, scale, needrefresh);
        }
    }

    /**
     * The ByteBuffer variant does nothing, so frames sent this way are never shown.
     */
    @Override
    public void drawFrame(ByteBuffer bby, ByteBuffer bbu, ByteBuffer bbv, int ylen, int ulen, int vlen, int picturew,
            int picturesize, float scale, boolean isFilp) throws Exception
    {

    }

    @Override
    public int getViewWidth()
    {
        // Reports the inner texture view's size, not this layout's.
        return displayView.getWidth();
    }

    @Override
    public int getViewHeight()
    {
        return displayView.getHeight();
    }

    @Override
    public void resetView()
    {
        // Release failures are logged so the surface state is still cleared below.
        try
        {
            if(glRender != null)
            {
                LogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetView, stop glrender, NO: " + serialNo);
                glRender.release();
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, e);
        }
        hasSurface = false;
        surface = null;

        // The view is swapped only when a surface exists and a view was chosen. Otherwise only the
        // renderer reference is dropped.
        if(surfaceReady && displayChosen)
        {
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            surfaceReady = false;
            glRender = null;
            // Detaching the shared listener keeps the old view's later destruction from releasing
            // or clearing the new view's state.
            displayView.setSurfaceTextureListener(null);

            VideoTextureView newDisplayView = new VideoTextureView(appContext);
            newDisplayView.setSurfaceTextureListener(surfaceListener);
            newDisplayView.setVisibility(View.VISIBLE);
            newDisplayView.setOpaque(true);
            newDisplayView.setAlpha(1.0F);
            // Below Android N a black background is set; from N on, TextureView rejects background
            // drawables.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                newDisplayView.setBackgroundColor(Color.BLACK);
            }

            // The old view becomes transparent so it does not cover the new one while it stays in
            // the layout.
            displayView.setOpaque(false);
            displayView.setAlpha(0.0F);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                displayView.setBackgroundColor(Color.BLACK);
            }

            // With reset_del_view true, the old view is removed at once. Otherwise it is kept as
            // lastDisplayView, replacing and removing any earlier kept view.
            if(MediaPlayerConfig.PlayerConfig.reset_del_view)
            {
                removeView(displayView);
                lastDisplayView = null;
            }
            else
            {
                if(lastDisplayView != null)
                {
                    removeView(lastDisplayView);
                }
                lastDisplayView = displayView;
            }
            addView(newDisplayView, params);
            displayView = newDisplayView;
        }
        else
        {
            glRender = null;
        }
        // Cleared so a second reset without a new chooseDisplayView does not swap views again.
        displayChosen = false;
        LogUtil.printTag(FILE_NAME, 0, 40, TAG, "resetView , NO: " + serialNo);
    }

    @Override
    public void doRotate(float ax, float ay, float r)
    {
        // Rotation is dropped while no renderer exists.
        if (glRender != null)
        {
            glRender.rotate(ax, ay, r);
        }
    }

    @Override
    public View getCurrentDisplayView()
    {
        return displayView;
    }

    @Override
    public void setSubtitleString(String str)
    {

    }

    @Override
    public String getSeriableNO()
    {
        return String.valueOf(serialNo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
    	//把点中事件传送给VideoTextureView，并消费该事件。
    	displayView.onTouchEvent(e);
        return true;
    }

	@Override
	public void setGypSensor(boolean z){
        // Gyro control goes through the static RenderSettings rather than this view's renderer.
        RenderSettings.setGyroEnabled(z);
	}

	/**
	 * Created by the texture listener or lazily by drawFrame, and released on texture destroy or
	 * in resetView.
	 */
	private GlRenderer glRender = null;

	private int fixedWidth = 0;
	private int fixedHeight = 0;
	private int fixedMode = 0;
	private float scale = 1.0F;
	/**
	 * Log tag used for every log line in this view.
	 */
	private static final String TAG = "TVK_PlayerVideoView_VR_360";
	private static final String FILE_NAME = "TVK_PlayerVideoView_Scroll_VR_360.java";
}
