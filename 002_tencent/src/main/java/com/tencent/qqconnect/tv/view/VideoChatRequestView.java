/*
 * Shows an outgoing voice or video request with one cancel button and forwards that button's click
 * to the listener set through setOnClickListener. Remote-control focus has only this one target,
 * so any move just refocuses the button while the view is visible.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqconnect.tv.R;

import java.util.ArrayList;

/**
 * 展示语音或者视频请求
 * @see VideoChatAcceptView
 * @see VideoChatAlreadyBtnView
 */
public class VideoChatRequestView extends FrameLayout {
  private ArrayList<View> mFocusView = new ArrayList<>(1);
  private View.OnClickListener mListener;
  private ImageView requestModeView;

  public VideoChatRequestView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public VideoChatRequestView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VideoChatRequestView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    addView(LayoutInflater.from(context).inflate(R.layout.layout_request_video_chat,null));
    // 取消请求按钮
    requestModeView = (ImageView) findViewById(R.id.iv_request_cancel);

    requestModeView.requestFocus();
    // OnClickListener here resolves to View.OnClickListener, inherited through FrameLayout. Clicks
    // are dropped while no listener is set.
    requestModeView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onClick(v);
        }
      }
    });
    mFocusView.add(requestModeView);
  }

  /**
   * Overrides View.setOnClickListener without calling super. The listener receives clicks on the
   * inner cancel button, and the frame itself is not made clickable.
   */
  @Override
  public void setOnClickListener(@Nullable OnClickListener l) {
    mListener = l;
  }

  public void requestOnSpecView() {
    requestModeView.requestFocus();
  }

  /**
   * The direction tag is ignored because there is only one focusable button.
   */
  public void changeCurFocusPos(int tag) {
    if (getVisibility() == View.VISIBLE) {
      requestOnSpecView();
    }
  }
}
