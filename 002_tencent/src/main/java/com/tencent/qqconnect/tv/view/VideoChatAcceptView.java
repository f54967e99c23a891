/*
 * Shows an accept/reject button pair for an incoming video request and forwards their clicks to a
 * caller-supplied OnClickListener. Remote-control navigation is done by hand: the two buttons sit
 * in mCanFocusView in the order accept then reject, and mCurFocusPosition indexes that list.
 * changeCurFocusPos moves the index with wraparound, then requestOnCurFocusView asks the chosen
 * button for focus.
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

import com.tencent.qqconnect.tv.R;

import java.util.ArrayList;

/**
 * 接受视频请求的View
 * @see VideoChatRequestView
 */
public class VideoChatAcceptView extends FrameLayout {
    /**
     * Callback for the two buttons; each method receives the clicked button view.
     */
    public interface OnClickListener {
        void onClickAccept(View v);
        void onClickReject(View v);
    }
    private View mAcceptView;
    private View mRejectView;
    private OnClickListener mListener;

    // 遥控器焦点处理
    // 可以获得焦点的View
    private ArrayList<View> mCanFocusView = new ArrayList<>(2);
    /**
     * Index into mCanFocusView, where 0 is accept and 1 is reject, matching the add order in init.
     */
    private int mCurFocusPosition = 0;

    public VideoChatAcceptView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoChatAcceptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoChatAcceptView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated without a parent and then added as a child, so the findViewById
        // lookups below search this view's own subtree.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_accept_video_chat, null));

        mAcceptView = findViewById(R.id.btn_accept);
        mAcceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set, or after it is cleared with null,
                // are dropped.
                if (mListener != null) {
                    mListener.onClickAccept(v);
                }
            }
        });

        mRejectView = findViewById(R.id.btn_reject);
        mRejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickReject(v);
                }
            }
        });

        // The order of these two adds fixes the focus indexes used by requestOnSpecView and
        // changeCurFocusPos.
        mCanFocusView.add(mAcceptView);
        mCanFocusView.add(mRejectView);
    }

    /**
     * Overloads View.setOnClickListener with this view's own listener type; passing null stops
     * forwarding for both buttons.
     */
    public void setOnClickListener(@Nullable OnClickListener l) {
        mListener = l;
    }
    /**
     * Focuses accept and sets mCurFocusPosition to it, so the next changeCurFocusPos steps from
     * accept.
     */
    public void requestOnSpecView() {
        mCurFocusPosition = 0;
        mAcceptView.requestFocus();
    }

    // ====== 遥控器焦点处理 ======
    /**
     * 获取集合的大小
     */
    private int getFocusViewSize(){
        return mCanFocusView != null ? mCanFocusView.size() : 0;
    }

    public void requestOnCurFocusView() {
        // Bounds guard: an out-of-range index leaves focus where it is instead of throwing.
        if (mCanFocusView.size() > mCurFocusPosition && mCurFocusPosition >= 0 ) {
            mCanFocusView.get(mCurFocusPosition).requestFocus();//直接请求上次的焦点获取
        }
    }

    /**
     * 改变当前的焦点位置 并做越界处理
     * @param tag  1向右，-1向左移动
     */
    public void changeCurFocusPos(int tag) {
        // Navigation is ignored while the view is not VISIBLE, so the index cannot drift while
        // hidden.
        if (getVisibility() == View.VISIBLE){
            // With two buttons, moving right from 1 gives 2, which wraps to 0, and moving left
            // from 0 gives -1, which wraps to 1. A tag of 0 moves nothing but still re-requests
            // focus on the current button.
            if (tag > 0 ){
                mCurFocusPosition ++;
                if (mCurFocusPosition >= getFocusViewSize()) {
                    //当前焦点到了最后一个就请求第一个
                    mCurFocusPosition = 0;
                }
            }
            if (tag < 0 ){
                mCurFocusPosition --;
                if (mCurFocusPosition < 0) {
                    //当前焦点到了第一个就请求最后一个
                    mCurFocusPosition = getFocusViewSize() - 1;
                }
            }
            //直接请求焦点获取
            requestOnCurFocusView();
        }
    }
}
