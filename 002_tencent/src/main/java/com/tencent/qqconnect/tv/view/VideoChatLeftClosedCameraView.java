/*
 * Shows the other side's camera state as an icon plus caption. setMode switches between a loading
 * look and a closed look, and the current mode is kept in mMode and returned by getMode.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.VideoChatBaseActivity;

/**
 * 显示对方摄像头加载中或已关闭的view
 */
public class VideoChatLeftClosedCameraView extends FrameLayout {

  public static final int MODE_LOADING = 0;
  public static final int MODE_CLOSED = 1;
  /**
   * Starts as NOCAMERA so that the setMode(LOADING) call in init passes the change check and draws
   * the loading icon and text.
   */
  private VideoChatBaseActivity.CameraStatus mMode = VideoChatBaseActivity.CameraStatus.NOCAMERA;

  private ImageView mIv;
  private TextView mTv;

  public VideoChatLeftClosedCameraView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public VideoChatLeftClosedCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VideoChatLeftClosedCameraView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    addView(LayoutInflater.from(context).inflate(R.layout.layout_friend_closed_camera, null));

    mIv = (ImageView) findViewById(R.id.iv_friend_closed_camera);
    mTv = (TextView) findViewById(R.id.tv_friend_no_camera);

    setMode(VideoChatBaseActivity.CameraStatus.LOADING);
  }

  public VideoChatBaseActivity.CameraStatus getMode() {
    return mMode;
  }

  public void setMode(VideoChatBaseActivity.CameraStatus mode) {
    // Setting the same mode again does nothing. A mode other than LOADING or CLOSE is stored, but
    // the icon and text from the previous mode stay on screen.
    if (mMode != mode) {
      mMode = mode;

      switch (mMode) {
        case LOADING:
          mIv.setImageResource(R.drawable.icon_camera_loading);
          mTv.setText("摄像头加载中...");
          break;
        case CLOSE:
          mIv.setImageResource(R.drawable.icon_camera_closed);
          mTv.setText("摄像头已关闭");
          break;
        default:
          break;
      }
    }
  }
}
