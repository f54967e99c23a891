/*
 * A frame holding a centred vertical column with one focusable text row per listed camera, rebuilt
 * from mCameras after each change. addCamera appends without checking for duplicates, while
 * setFirst moves or inserts a camera by din at index 0. A row click hides the view and then passes
 * that row's camera to the listener. Showing the view puts focus on the first row.
 */
package com.tencent.qqconnect.tv.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqconnect.tv.info.IPCCameraInfo;

import java.util.ArrayList;

/**
 * 摄像头选择: a column of the cameras to choose from, one focusable row each (its remark). The
 * first camera is the one in use; a click hands the row's camera to the listener.
 * @see VideoChatAcceptView
 */
public class VideoChatCameraSelectView extends FrameLayout {

    /**
     * Overloads View's setOnClickListener, like VideoChatAcceptView.
     */
    public interface OnClickListener {
        /**
         * cameraInfo is the camera of the clicked row.
         */
        void onClick(View v, IPCCameraInfo cameraInfo);
    }

    /**
     * List order is display order, and index 0 is the camera reported by getFirstCamera.
     */
    private final ArrayList<IPCCameraInfo> mCameras = new ArrayList<>();
    private LinearLayout mList;
    private OnClickListener mListener;

    public VideoChatCameraSelectView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoChatCameraSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        // Wrap-content size and centre gravity place the column in the middle of the frame.
        addView(mList, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * No din check here, so the same camera can be listed twice. Each add rebuilds every row.
     */
    public void addCamera(IPCCameraInfo cameraInfo) {
        mCameras.add(cameraInfo);
        refresh();
    }

    public int size() {
        return mCameras.size();
    }

    public IPCCameraInfo getFirstCamera() {
        return mCameras.isEmpty() ? null : mCameras.get(0);
    }

    /**
     * The camera with this din, or null.
     */
    public IPCCameraInfo getCamera(long din) {
        for (IPCCameraInfo info : mCameras) {
            // Returns the first match by din, even if the camera is listed more than once.
            if (info.din == din) {
                return info;
            }
        }
        return null;
    }

    /**
     * Moves the camera (matched by din) to the top, adding it if it is not listed.
     */
    public void setFirst(IPCCameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return;
        }
        IPCCameraInfo old = getCamera(cameraInfo.din);
        if (old != null) {
            // Removes only the first entry with this din, so an earlier duplicate can remain lower
            // in the list.
            mCameras.remove(old);
        }
        mCameras.add(0, cameraInfo);
        refresh();
    }

    private void refresh() {
        // All rows are recreated, so a row that had focus loses it until the view is shown again.
        mList.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // 12 dp converted to pixels with the screen density.
        int pad = (int) (12 * density);
        for (final IPCCameraInfo info : mCameras) {
            TextView item = new TextView(getContext());
            // A camera without a remark shows its din.
            item.setText(info.remark == null ? String.valueOf(info.din) : info.remark);
            item.setTextColor(Color.WHITE);
            item.setTextSize(20);
            item.setPadding(pad, pad, pad, pad);
            item.setFocusable(true);
            item.setClickable(true);
            item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The focused row turns orange; others are transparent.
                    v.setBackgroundColor(hasFocus ? 0xFFFE7000 : Color.TRANSPARENT);
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view hides itself before notifying, so the listener sees it already gone
                    // and can show it again.
                    setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.onClick(v, info);
                    }
                }
            });
            mList.addView(item);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // mList is null until init runs after the super constructor, so calls made before that are
        // skipped.
        if (visibility == View.VISIBLE && mList != null && mList.getChildCount() > 0) {
            mList.getChildAt(0).requestFocus();
        }
    }
}
