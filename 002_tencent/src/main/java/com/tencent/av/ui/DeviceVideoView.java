/*
 * Placeholder View that positions and configures a GLVideoView, which does the actual drawing. Its
 * layout bounds are copied into the GL view, and most setters forward straight to it. Video for a
 * user is routed through GraphicRenderMgr, keyed by a uin string, to the GL view's YUV texture.
 * Visibility changes add the GL view to its GLViewGroup or remove it, and the full-screen and
 * align-right modes swap in temporary layout params while keeping the earlier ones in
 * mLayoutParams for restoring.
 */
package com.tencent.av.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.av.opengl.ui.GLVideoView;
import com.tencent.av.opengl.ui.GLViewGroup;
import com.tencent.device.QLog;

public class DeviceVideoView
  extends View
{
  private final String TAG = "DeviceVideoView";
  private Context mContext;
  private GLVideoView mGLVideoView;
  /**
   * Background resource held until the GL view has a root view; 0 means none is pending.
   */
  private int mResource;
  /**
   * Caches the GL view's parent so the view can be re-added after setVisibility has removed it.
   */
  private GLViewGroup mGLViewGroup;
  /**
   * Layout params that are restored when leaving full-screen or align-right mode.
   */
  private ViewGroup.LayoutParams mLayoutParams;
  private String mUin;
  private boolean isFullScreen;
  private boolean isAlignRight;
  /**
   * Last layout bounds, relative to this view's parent.
   */
  int left;
  int top;
  int right;
  int bottom;
  
  public DeviceVideoView(Context context)
  {
    super(context);
    mContext = context;
    init();
  }
  
  public DeviceVideoView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;
    init();
  }
  
  public DeviceVideoView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    mContext = context;
    init();
  }
  
  private void init()
  {
    mGLVideoView = new GLVideoView(getContext());
    // Gives FIT_CENTER as the default scale, through the logging setter.
    setScaleType(ImageView.ScaleType.FIT_CENTER);
  }
  
  public void setMirror(boolean mirror)
  {
    mGLVideoView.setMirror(mirror);
  }
  
  public void setNeedRenderVideo(boolean need)
  {
    mGLVideoView.setNeedRenderVideo(need);
  }
  
  public void setScaleType(ImageView.ScaleType scaleType)
  {
    mGLVideoView.setScaleType(scaleType);
    Log.d("DeviceVideoView", "setScaleType " + scaleType.name());
  }
  
  public void setBackground(int resource)
  {
    // Before the GL view has a root, the resource is stored and applied in onAttachedToWindow.
    if (mGLVideoView.getGLRootView() == null) {
      mResource = resource;
    } else {
      mGLVideoView.setBackground(resource);
    }
  }
  
  public void setBackgroundColor(int color)
  {
    mGLVideoView.setBackgroundColor(color);
  }
  
  public void setRotation(int rotation)
  {
    mGLVideoView.setRotation(rotation);
    Log.d("DeviceVideoView", "setRotation " + rotation);
  }
  
  public void setPaddings(int left, int top, int right, int bottom)
  {
    mGLVideoView.setPaddings(left, top, right, bottom);
  }
  
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
    // Gives the GL view the same coordinates and invalidates it, so the GL layer redraws at the
    // new position.
    mGLVideoView.layout(left, top, right, bottom);
    mGLVideoView.invalidate();
  }
  
  public GLVideoView getGLVideoView()
  {
    return mGLVideoView;
  }
  
  public void setRenderUin(String uin)
  {
    // A null uin unbinds the previous uin's render target but keeps mUin, so flush still uses it.
    // A non-null uin binds without unbinding any earlier one.
    if (uin == null)
    {
      if (mUin != null) {
        GraphicRenderMgr.getInstance().setGlRender(mUin, null);
      }
    }
    else
    {
      mUin = uin;
      GraphicRenderMgr.getInstance().setGlRender(uin, mGLVideoView.getYuvTexture());
    }
  }
  
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Applies a background deferred by setBackground.
    if (mResource != 0) {
      mGLVideoView.setBackground(mResource);
    }
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Removes the GL view so a detached placeholder stops drawing; the parent is assumed to be a
    // GLViewGroup.
    Object group = mGLVideoView.getParent();
    if (group != null) {
      ((GLViewGroup)group).removeView(mGLVideoView);
    }
  }
  
  public void updateLayoutParams(RelativeLayout.LayoutParams lp)
  {
    // Only stores the params as the restore target for the modes below; they are not applied now,
    // and null is ignored.
    if (lp != null)
    {
      mLayoutParams = lp;
      QLog.w("DeviceVideoView", 2, "VideoChatActivity updateLayoutParams w: " + lp.width + ", h: " + lp.height);
    }
  }
  
  public void setFullScreen(boolean fullScreen)
  {
    // Repeated calls with the same value do nothing.
    if (isFullScreen != fullScreen)
    {
      if (mGLVideoView != null)
      {
        Log.i("DeviceVideoView", "VideoChatActivity set is pc: " + fullScreen);
        mGLVideoView.setIsPC(fullScreen);
      }
      if (!fullScreen)
      {
        setLayoutParams(mLayoutParams);
      }
      else
      {
        // Saves the current params only if none are stored, so updateLayoutParams takes
        // precedence.
        if (mLayoutParams == null) {
          mLayoutParams = getLayoutParams();
        }
        // The full-size params are applied only under a RelativeLayout; otherwise only the flag
        // and setIsPC change.
        if ((getParent() instanceof RelativeLayout))
        {
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
          lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
          setLayoutParams(lp);
        }
      }
      isFullScreen = fullScreen;
      Log.d("DeviceVideoView", "VideoChatActivity setFullScreen: " + fullScreen + ", mLayout width: " + mLayoutParams.width);
    }
  }
  
  public void setAlignRight(boolean alignRight)
  {
    if (isAlignRight != alignRight)
    {
      if (!alignRight)
      {
        setLayoutParams(mLayoutParams);
      }
      else
      {
        if (mLayoutParams == null) {
          mLayoutParams = getLayoutParams();
        }
        // The MATCH_PARENT size is overridden just below by a 200x150 dp box aligned to the
        // parent's right edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.width = dip2px(getContext(), 200.0F);
        lp.height = dip2px(getContext(), 150.0F);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        setLayoutParams(lp);
      }
      isAlignRight = alignRight;
      Log.d("DeviceVideoView", "VideoChatActivity setAlignRight " + alignRight + ", mLayout width: " + mLayoutParams.width);
    }
  }
  
  public void setVisibility(int visibility)
  {
    if (visibility != getVisibility())
    {
      super.setVisibility(visibility);
      // The cache is filled on the first visibility change that happens while the GL view has a
      // parent. After removal getParent returns null, so the cache is what lets the view be
      // re-added.
      if (mGLViewGroup == null) {
        mGLViewGroup = mGLVideoView.getParent();
      }
      if (mGLViewGroup != null)
      {
        // GONE and INVISIBLE both remove the GL view so it stops drawing.
        if ((visibility == View.GONE) || (visibility == View.INVISIBLE))
        {
          mGLViewGroup.removeView(mGLVideoView);
        }
        else if (mGLVideoView.getParent() == null)
        {
          mGLViewGroup.addView(mGLVideoView);
        }
        mGLViewGroup.invalidate();
      }
    }
  }
  
  /**
   * Adds 0.5 before truncating, which rounds positive values to the nearest pixel. At density
   * 1.33, 150 dp gives 199.5 + 0.5 = 200 px; at 2.0, 200 dp gives 400 px.
   */
  public static int dip2px(Context context, float dpValue)
  {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int)(dpValue * scale + 0.5F);
  }
  
  public void flush()
  {
    // Uses the last non-null uin, or null if setRenderUin was never given one.
    GraphicRenderMgr.getInstance().flushGlRender(mUin);
  }
  
  public void setBeautyOrFaceConfig(int level)
  {
    // Applied through the shared GraphicRenderMgr with a fixed second argument of 0, not through
    // this view's GL view.
    GraphicRenderMgr.getInstance().setBeautyOrFaceConfig(level, 0);
    Log.d("DeviceVideoView", "setBeautyOrFaceConfig " + level);
  }
}
