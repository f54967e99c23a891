/*
 * Hosts camera preview and GL video rendering in one FrameLayout. A full-size GLRootView draws a
 * GLViewGroup, and the GLVideoView of each DeviceVideoView child is added to that group, so the GL
 * layer draws the placeholders' video. A 1x1 SurfaceView is the only camera preview target. Camera
 * open and close are posted as runnables to the VideoController executor; cameraIsOpen tracks
 * which of the two was queued last. mCamera is shared by those tasks: it is created lazily on open
 * and set to null on close.
 */
package com.tencent.av.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.av.VideoController;
import com.tencent.av.camera.VcCamera;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.opengl.ui.GLViewGroup;
import com.tencent.device.QLog;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviceVideoFrameLayout
  extends FrameLayout
{
  private final String TAG = "DeviceVideoFrameLayout";
  /**
   * Set on the calling thread when a task is queued, so it records the last request, not whether
   * the camera actually opened.
   */
  private boolean cameraIsOpen;
  /**
   * Rebuilt from the view tree on each attach; the capacity of 2 is only an initial size.
   */
  private final ArrayList<DeviceVideoView> mDeviceVideoViews = new ArrayList(2);
  private GLViewGroup mGLViewGroup;
  /**
   * Written only by the executor tasks, and read by setLocalCameraCap on the caller's thread.
   */
  private VcCamera mCamera;
  private SurfaceView mSurfaceView;
  /**
   * Runs on the VideoController executor and opens the camera within this task, so a close queued
   * after it runs after the open; the holder is the 1x1 preview surface.
   */
  private Runnable openCamera = new Runnable()
  {
    public void run()
    {
      if (QLog.isColorLevel()) {
        QLog.d("DeviceVideoFrameLayout", 2, "resumeCamera begin.");
      }
      SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
      // Calls run() directly, so the open happens synchronously inside this executor task rather
      // than on another thread.
      new AsyncOpenCamera(surfaceHolder).run();
      if (QLog.isColorLevel()) {
        QLog.d("DeviceVideoFrameLayout", 2, "resumeCamera end.");
      }
    }
  };
  private SurfaceHolder.Callback mSurfaceHolderListener = new SurfaceHolder.Callback()
  {
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
      if (QLog.isColorLevel()) {
        QLog.d("DeviceVideoFrameLayout", 2, "surfaceChanged");
      }
      if (holder.getSurface() != null) {
        // Pins the buffer to the size the surface reports, which stays 1x1 unless the layout
        // params change.
        holder.setFixedSize(width, height);
      }
    }
    
    public void surfaceCreated(SurfaceHolder holder)
    {
      if (QLog.isColorLevel()) {
        QLog.d("DeviceVideoFrameLayout", 2, "surfaceCreated");
      }
    }
    
    public void surfaceDestroyed(SurfaceHolder holder)
    {
      if (QLog.isColorLevel()) {
        QLog.d("DeviceVideoFrameLayout", 2, "surfaceDestroyed");
      }
    }
  };
  private Runnable closeCamera = new Runnable()
  {
    public void run()
    {
      if (QLog.isColorLevel()) {
        QLog.d("DeviceVideoFrameLayout", 2, "closeCamera begin.");
      }
      // Does nothing if no camera was created. Clearing the field makes the next open build a
      // fresh VcCamera.
      if (mCamera != null)
      {
        mCamera.closeCamera();
        mCamera = null;
      }
      if (QLog.isColorLevel()) {
        QLog.d("DeviceVideoFrameLayout", 2, "closeCamera end.");
      }
    }
  };
  
  public DeviceVideoFrameLayout(Context context)
  {
    super(context);
    init();
  }
  
  public DeviceVideoFrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public DeviceVideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  private VcCamera getCamera()
  {
    // Lazily creates the camera bound to the VideoController singleton; it is called from the open
    // task.
    if (mCamera == null) {
      mCamera = new VcCamera(VideoController.getInstance());
    }
    return mCamera;
  }
  
  private void init()
  {
    // The GL root fills this layout and draws every DeviceVideoView.
    GLRootView glRootView = new GLRootView(getContext());
    glRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(glRootView);
    // 1x1 surface only used as the camera preview target
    mSurfaceView = new SurfaceView(getContext());
    mSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
    addView(mSurfaceView);
    mGLViewGroup = new GLViewGroup(getContext());
    glRootView.setContentPane(mGLViewGroup);
    mGLViewGroup.setBackgroundColor(Color.DKGRAY);
    SurfaceHolder holder = mSurfaceView.getHolder();
    holder.addCallback(mSurfaceHolderListener);
    // Push buffers are required for camera preview surfaces on older Android releases and are
    // ignored on newer ones.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    // Layers this surface above ordinary SurfaceViews in the window, but below the window's own
    // content.
    mSurfaceView.setZOrderMediaOverlay(true);
  }
  
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
  
  /**
   * Goes to the GL group instead of this FrameLayout, because the GL root covers the whole layout.
   */
  public void setBackgroundColor(int color)
  {
    mGLViewGroup.setBackgroundColor(color);
  }
  
  public void setBackground(Bitmap bitmap)
  {
    mGLViewGroup.setBackground(bitmap);
  }
  
  /**
   * Picks up DeviceVideoViews anywhere in the tree, including nested ones that never passed
   * through this class's addView. The parent check skips GL views that are already attached, so
   * re-attaching does not add them twice.
   */
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    mDeviceVideoViews.clear();
    findAllDeviceVideoView(this);
    Iterator iterator = mDeviceVideoViews.iterator();
    while (iterator.hasNext())
    {
      DeviceVideoView deviceVideoView = (DeviceVideoView)iterator.next();
      if (deviceVideoView.getGLVideoView().getParent() == null) {
        mGLViewGroup.addView(deviceVideoView.getGLVideoView());
      }
    }
  }
  
  private void findAllDeviceVideoView(ViewGroup group)
  {
    for (int i = 0; i < group.getChildCount(); i++)
    {
      View view = group.getChildAt(i);
      // DeviceVideoView extends View, not ViewGroup, so it reaches the else branch; the GLRootView
      // and SurfaceView children match neither branch.
      if ((view instanceof ViewGroup)) {
        findAllDeviceVideoView((ViewGroup)view);
      } else if ((view instanceof DeviceVideoView)) {
        mDeviceVideoViews.add((DeviceVideoView)view);
      }
    }
  }
  
  /**
   * Android routes addView(View), addView(View, int) and addView(View, LayoutParams) through this
   * overload, so inflated or code-added direct children get their GL view attached here.
   */
  public void addView(View child, int index, ViewGroup.LayoutParams params)
  {
    super.addView(child, index, params);
    if ((child instanceof DeviceVideoView)) {
      mGLViewGroup.addView(((DeviceVideoView)child).getGLVideoView());
    }
  }
  
  public void addView(View child, int width, int height)
  {
    // ViewGroup implements this overload by building params and calling the three-argument addView
    // above. That call already attaches the GL view, so the parent check below then finds a parent
    // and skips it.
    super.addView(child, width, height);
    if ((child instanceof DeviceVideoView) && (((DeviceVideoView)child).getGLVideoView().getParent() == null)) {
      mGLViewGroup.addView(((DeviceVideoView)child).getGLVideoView());
    }
  }
  
  protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout)
  {
    return super.addViewInLayout(child, index, params, preventRequestLayout);
  }
  
  public void resumeSendDataSoftMode()
  {
    // Queues at most one open per pause/resume cycle; a second call before pause only logs.
    if (!cameraIsOpen)
    {
      VideoController.getInstance().execute(openCamera, null);
      cameraIsOpen = true;
    }
    Log.d("DeviceVideoFrameLayout", "resumeSendDataSoftMode " + cameraIsOpen);
  }
  
  public void pauseSendDataSoftMode()
  {
    // Queues close only if an open was the last request, and does not check whether that open
    // succeeded.
    if (cameraIsOpen)
    {
      VideoController.getInstance().execute(closeCamera, null);
      cameraIsOpen = false;
    }
    Log.d("DeviceVideoFrameLayout", "pauseSendDataSoftMode " + cameraIsOpen);
  }
  
  /**
   * Restarts the camera only if an instance exists and the supported size for the request differs
   * from the current preview size. For example, with a 640x480 preview, a request for 1280x720
   * that getCameraSize maps to any other size sets the static size to 1280x720 and queues close,
   * then open. A request equal to the current size, or a call before any camera exists, only logs.
   */
  public void setLocalCameraCap(int width, int height)
  {
    if ((width != VcCamera.PREVIEW_WIDTH) || (height != VcCamera.PREVIEW_HEIGHT)) {
      // Read once into a local because the executor tasks can replace or clear mCamera
      // concurrently.
      VcCamera camera = mCamera;
      if (camera != null)
      {
        VcCamera.CameraSize cameraSize = camera.getCameraSize(width, height);
        if ((cameraSize.width != VcCamera.PREVIEW_WIDTH) || (cameraSize.height != VcCamera.PREVIEW_HEIGHT))
        {
          if (QLog.isColorLevel()) {
            QLog.d("DeviceVideoFrameLayout", 2, "setLocalCameraCap " + width + " " + height + " ,need restart camera.");
          }
          // These are static fields, so the new size applies to every VcCamera, including the one
          // the queued open creates. The requested size is stored here, not the size returned by
          // getCameraSize.
          VcCamera.PREVIEW_WIDTH = width;
          VcCamera.PREVIEW_HEIGHT = height;
          // cameraIsOpen is left unchanged because the restart ends in the open state.
          VideoController.getInstance().execute(closeCamera, null);
          VideoController.getInstance().execute(openCamera, null);
        }
      }
    }
    Log.d("DeviceVideoFrameLayout", "setLocalCameraCap " + width + "*" + height);
  }
  
  /**
   * Opens the camera on the given holder; any exception is logged and swallowed, so a failure
   * leaves cameraIsOpen true.
   */
  private class AsyncOpenCamera
    implements Runnable
  {
    SurfaceHolder mHolder;
    
    public AsyncOpenCamera(SurfaceHolder holder)
    {
      mHolder = holder;
    }
    
    public void run()
    {
      try
      {
        if (QLog.isColorLevel()) {
          QLog.d("DeviceVideoFrameLayout", 2, "asyncOpenCamera start.");
        }
        getCamera();
        // openCamera returns false when the camera could not start; that case is only logged.
        if ((mCamera != null) && (mCamera.openCamera(mHolder)))
        {
          if (QLog.isColorLevel()) {
            QLog.d("DeviceVideoFrameLayout", 2, "asyncOpenCamera success.");
          }
          if (QLog.isColorLevel()) {
            QLog.d("DeviceVideoFrameLayout", 2, "asyncOpenCamera end.");
          }
        }
        else if (QLog.isColorLevel())
        {
          QLog.d("DeviceVideoFrameLayout", 2, "asyncOpenCamera failed to start camera.");
        }
      }
      catch (Exception e)
      {
        if (QLog.isColorLevel()) {
          QLog.d("DeviceVideoFrameLayout", 2, "asyncOpenCamera", e);
        }
      }
    }
  }
}
