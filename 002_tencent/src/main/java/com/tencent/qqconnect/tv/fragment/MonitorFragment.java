/*
 * Shows the connected IPC devices as a single horizontal row, where each item renders a live video
 * stream and plays audio when it is focused or enlarged. The fragment binds to IPCMonitiorService,
 * and the binder pushes list changes back to it. Each change replaces mConnectedIPCDatas, notifies
 * the adapter and calls startVideoIfNecessary, which starts video for devices not yet streaming
 * and closes sessions for devices that have left the list. The first stream is drawn into a hidden
 * GL view and handed to its list item five seconds later. Starts that find no view holder are
 * queued by position and replayed in onBindViewHolder, and onDismiss and onDestroyView tear
 * everything down through stopStream.
 */
package com.tencent.qqconnect.tv.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.opengl.ui.GLVideoView;
import com.tencent.av.opengl.ui.GLViewGroup;
import com.tencent.device.QLog;
import com.tencent.lan.AudioTrackImpl;
import com.tencent.lan.LANCommunicationController;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.animatorhelper.ScaleAnimWith9PngBg;
import com.tencent.qqconnect.tv.callback.OnNotifyIPCListChangeListener;
import com.tencent.qqconnect.tv.info.IPCCameraInfo;
import com.tencent.qqconnect.tv.service.IPCMonitiorService;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All state lives in fragment fields shared by the adapter, the holders and the service callbacks,
 * so it only stays consistent if they run on one thread.
 */
public class MonitorFragment extends BaseFragment {

    private Context mContext;
    /**
     * Created once, in the first onCreateView that inflates mRootView; it stays null before that.
     */
    private RecyclerView.Adapter<Holder> mAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout mRelLayout;
    private View mRootView;
    /**
     * Null until onServiceConnected runs; onDestroyView checks it before clearing the service
     * data.
     */
    private IPCMonitiorService.IPCBinder mIPCBinder = null;
    /**
     * 保存正在请求流音视频流的 IPC 设备 din
     */
    private Map<Long, Boolean> mVideoStreamIPCMap = new HashMap<>();
    /**
     * Replaced by the list object each service callback receives, and emptied in onDestroyView;
     * getItemCount and onBindViewHolder both read it.
     */
    private List<IPCCameraInfo> mConnectedIPCDatas = new ArrayList<>();
    /**
     * Zero means no audio stream is open; the click and focus handlers set it and reset it.
     */
    private long mCurIPCAudioDin = 0;
    /**
     * Set only in onServiceConnected and cleared on disconnect or unbind; onCreateView and
     * onVisible check it before binding.
     */
    private boolean mIsBindService = false;
    /**
     * Written by every Holder's one-shot global-layout listener, so the item measured last wins;
     * clicking an enlarged item shrinks it back to this size.
     */
    private int mViedeoVidwoWidth;
    private int mViedeoVidwoHeight;
    /**
     * 待重新请求(因 viewHolder 空而操作失败) 音视频流的 IPC din 列表
     */
    private Map<Integer, Long> mPendingStartVideoEvent = new HashMap<>();
    /**
     * Positions whose delayed hand-back from the hidden view found no holder; onBindViewHolder
     * replays them.
     */
    private Map<Integer, Long> mPendingGiveBackRenderEvent = new HashMap<>();

    /**
     * The binder only becomes usable here; until then list changes cannot reach the fragment.
     */
    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            QLog.w("monitorIPC", 4, "IPCMonitorService onServiceConnected.");
            mIsBindService = true;
            mIPCBinder = (IPCMonitiorService.IPCBinder) service;
            // Every callback follows the same order: swap the list, send the matching adapter
            // notification, then reconcile the video streams against the new list.
            mIPCBinder.setNotifyIPCListChangeListener(new OnNotifyIPCListChangeListener() {
                @Override
                public void onNotifyIPCListChange(List<IPCCameraInfo> IPCList, int updatePos) {
                    QLog.w("monitorIPC", 4, "MonitorFragment onNotifyIPCListChange.");
                    mConnectedIPCDatas = IPCList;
                    // The list reference is swapped before the notification so that the rebinding
                    // it triggers reads the new contents.
                    mAdapter.notifyItemChanged(updatePos);

                    startVideoIfNecessary(IPCList);
                }

                @Override
                public void onNotifyIPCListRemove(List<IPCCameraInfo> IPCList, int posToRemove) {
                    QLog.w("monitorIPC", 4, "MonitorFragment onNotifyIPCListRemove pos." + posToRemove);
                    mConnectedIPCDatas = IPCList;
                    mAdapter.notifyItemRemoved(posToRemove);

                    startVideoIfNecessary(IPCList);
                }

                @Override
                public void onNotifyIPCListRangeRemove(List<IPCCameraInfo> IPCList, int posStart, int itemCount) {
                    QLog.w("monitorIPC", 4, "MonitorFragment onNotifyIPCListRangeRemove posStart." + posStart + ",itemCount: " + itemCount);
                    mConnectedIPCDatas = IPCList;
                    mAdapter.notifyItemRangeRemoved(posStart, itemCount);

                    startVideoIfNecessary(IPCList);
                }

                @Override
                public void onNotifyIPCListRangeInsert(List<IPCCameraInfo> IPCList, int posStart, int itemCount) {
                    QLog.w("monitorIPC", 4, "MonitorFragment onNotifyIPCListRangeInsert posStart." + posStart + ",itemCount: " + itemCount);
                    mConnectedIPCDatas = IPCList;
                    mAdapter.notifyItemRangeInserted(posStart, itemCount);

                    startVideoIfNecessary(IPCList);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            QLog.w("monitorIPC", 4, "IPCMonitorService onServiceDisconnected.");
            // Only the flag is reset, so mIPCBinder keeps its old reference.
            mIsBindService = false;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QLog.w("monitorIPC", 4, "MonitorFragment onCreateView.");
        super.onCreateView(inflater, container, savedInstanceState);
        if (!mIsBindService && mContext != null) {
            Intent intent = new Intent(mContext, IPCMonitiorService.class);
            mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
        // Inflation happens only once, so the adapter, holders and cached GL views survive later
        // onCreateView calls.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_monitor, container, false);

            // mRootView must already be set, because the hidden GL root is looked up inside it.
            initHideRootView();

            mRelLayout = (RelativeLayout) mRootView.findViewById(R.id.id_rellayout);
            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.id_monitor_recycler);

            // Span count 1 with horizontal orientation yields a single scrolling row.
            mRecyclerView.setLayoutManager(new WrapStaggedGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

            mAdapter = new RecyclerView.Adapter<Holder>() {
                @Override
                public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

                    QLog.w("monitorIPC", 4, "MonitorFragment onCreateViewHolder.");
                    View convertView = inflater.inflate(R.layout.item_monitor_camera, parent, false);
                    return new Holder(convertView);
                }

                @Override
                public void onBindViewHolder(final Holder holder, final int position) {

                    QLog.w("monitorIPC", 4, "MonitorFragment onBindViewHolder.");
                    // Runs before any start so the holder's GL root already has a content pane;
                    // without one, startVideoWithHolder finds nothing and does nothing.
                    getGLVideoView(holder.glRootView);
                    // The layout position, not the position argument, keys the pending maps and
                    // indexes the data list.
                    int pos = holder.getLayoutPosition();

                    // Replays a start queued by startVideoWithDin when no holder existed for this
                    // position.
                    if (mPendingStartVideoEvent.get(pos) != null)
                    {
                        long din = mPendingStartVideoEvent.get(pos);
                        QLog.w("monitorIPC", 4, "MonitorFragment re-start video steam in onBindViewHolder.");
                        startVideoWithHolder(holder, pos, din);
                    }


                    if (mPendingGiveBackRenderEvent.get(pos) != null)
                    {
                        long din = mPendingGiveBackRenderEvent.get(pos);
                        QLog.w("monitorIPC", 4, "MonitorFragment re-give back video steam in onBindViewHolder.");
                        GraphicRenderMgr.getInstance().setGlRender(String.valueOf(din), getGLVideoView(holder.glRootView).getYuvTexture());
                        // The whole map is cleared, not just this position, so other queued
                        // hand-backs are dropped.
                        mPendingGiveBackRenderEvent.clear();
                    }

                    // pos has to be within mConnectedIPCDatas, otherwise get throws.
                    IPCCameraInfo cameraInfo = mConnectedIPCDatas.get(pos);
                    holder.cameraInfo = cameraInfo;
                    // Glide falls back to the default device head drawable if the image fails to
                    // load.
                    Glide.with(mContext).load(cameraInfo.headUrl).error(R.drawable.device_head_default).into(holder.ivHead);
                    holder.tvNick.setText(cameraInfo.remark);

                    // Each click toggles between full screen and item size; mVideoViewClickFlag is
                    // shared by all items, not kept per item.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int pos = holder.getLayoutPosition();
                            QLog.w("monitorIPC", 4, "MonitorFragment recycler view item onClick.");

                            GLVideoView videoview = getGLVideoView(holder.glRootView);

                            if (!mVideoViewClickFlag)
                            {
                                QLog.w("monitorIPC", 4, "MonitorFragment recycler view sceen size.");
                                // Stretches both the GL root and its video view to the full screen
                                // size before redrawing.
                                holder.glRootView.layout(0, 0, UIUtils.getScreenWidth(mContext), (int)(UIUtils.getScreenHeight(mContext)));
                                videoview.layout(0, 0, UIUtils.getScreenWidth(mContext), (int)(UIUtils.getScreenHeight(mContext)));

                                holder.glRootView.invalidate();
                                videoview.invalidate();

                                // The enlarged device also becomes the audio source.
                                mCurIPCAudioDin = mConnectedIPCDatas.get(pos).din;
                                LANCommunicationController.startAudioStream(mCurIPCAudioDin, 16000);
                            }
                            else
                            {
                                QLog.w("monitorIPC", 4, "MonitorFragment recycler view sceen size.");
                                // Restores the size last recorded by a Holder's global-layout
                                // listener.
                                holder.glRootView.layout(0, 0, mViedeoVidwoWidth, mViedeoVidwoHeight);
                                videoview.layout(0, 0, mViedeoVidwoWidth, mViedeoVidwoHeight);

                                holder.glRootView.invalidate();
                                videoview.invalidate();

                                // Closes the audio for whichever device was last stored, then
                                // pauses playback.
                                LANCommunicationController.stopAudioStream(mCurIPCAudioDin);
                                AudioTrackImpl.getInstance().doPause();

                                mCurIPCAudioDin = 0;
                            }

                            // Flipped after either branch, so the first click enlarges, the second
                            // restores, and so on.
                            mVideoViewClickFlag = !mVideoViewClickFlag;
                        }
                    });

                    // Focus gain animates the item up and opens its audio; focus loss animates it
                    // back and closes it.
                    holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            int pos = holder.getLayoutPosition();
                            if (hasFocus) {
                                //start audio stream
                                ScaleAnimWith9PngBg.setZoomInAnimWith9PngBg(holder.glRootView, 1.1f, 1.25f, R.drawable.album_selected);
                                mCurIPCAudioDin = mConnectedIPCDatas.get(pos).din;
                                LANCommunicationController.startAudioStream(mCurIPCAudioDin, 16000);
                            } else {
                                //close audio stream
                                ScaleAnimWith9PngBg.setZoomInAnimWith9PngBg(holder.glRootView, 1.15f, 1.0f, R.drawable.album_selected);
                                // The din is read again from the list at the item's current
                                // position before stopping, and the field is then reset to 0.
                                mCurIPCAudioDin = mConnectedIPCDatas.get(pos).din;
                                LANCommunicationController.stopAudioStream(mCurIPCAudioDin);
                                AudioTrackImpl.getInstance().doPause();
                                mCurIPCAudioDin = 0;
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    // Follows the current list, so it must change together with each adapter
                    // notification.
                    return mConnectedIPCDatas.size();
                }
            };

            mRecyclerView.setAdapter(mAdapter);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        QLog.w("monitorIPC", 4, "MonitorFragment onResume.");
        super.onResume();
    }

    @Override
    public void onPause() {
        QLog.w("monitorIPC", 4, "MonitorFragment onPause.");
        super.onPause();
    }

    @Override
    public void onVisible() {
        QLog.w("monitorIPC", 4, "MonitorFragment onVisible.");
        if (!mIsBindService && mContext != null) {
            Intent intent = new Intent(mContext, IPCMonitiorService.class);
            mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        }
        startVideoIfNecessary(mConnectedIPCDatas);
    }

    @Override
    public void onDismiss() {
        QLog.w("monitorIPC", 4, "MonitorFragment onDismiss.");
        stopStream();
    }

    /**
     * Stops all rendering, video sessions and audio, then resets the streaming, audio, pending and
     * click state to how it was before any stream started.
     */
    private void stopStream() {

        // Drops any delayed hand-back runnable so none fires after teardown.
        mHandler.removeCallbacksAndMessages(null);
        //stop video receive
        for (int i = 0; i < mConnectedIPCDatas.size(); i++) {
            long din = mConnectedIPCDatas.get(i).din;
            QLog.w("monitorIPC", 4, "MonitorFragment setGlRender din:" + din + ",YuvTexture null");
            // Detaches the render texture of every listed device, whether or not it was streaming.
            GraphicRenderMgr.getInstance().setGlRender(String.valueOf(din), null);
        }
        GraphicRenderMgr.getInstance().clearCameraFrames();
        ArrayList<Long> curIPCVideoList = new ArrayList<>();
        // Collects only devices marked true, flushing each one's last YUV frame on the way.
        for (Map.Entry<Long, Boolean> entry : mVideoStreamIPCMap.entrySet()) {
            if (entry.getValue() == true) {
                curIPCVideoList.add(entry.getKey());
                GraphicRenderMgr.getInstance().flushGlRender(String.valueOf(entry.getKey()));//清空Yuv的残影
            }
        }
        // Closes the video sessions in one call, passing the current audio din, which is 0 when no
        // audio is open.
        LANCommunicationController.getInstance().closeMonitorAVSession(curIPCVideoList, mCurIPCAudioDin);
        AudioTrackImpl.getInstance().doRelease();

        mVideoStreamIPCMap.clear();
        mCurIPCAudioDin = 0;
        mPendingStartVideoEvent.clear();
        mPendingGiveBackRenderEvent.clear();

        // Reset so the next click enlarges the item again.
        mVideoViewClickFlag = false;
    }

    @Override
    public void onDestroyView() {
        QLog.w("monitorIPC", 4, "MonitorFragment onDestroyView.");
        super.onDestroyView();

        // Streams stop before the per-device channels close.
        stopStream();

        for (int i=0;i<mConnectedIPCDatas.size();i++)
        {
            long din = mConnectedIPCDatas.get(i).din;
            QLog.w("monitorIPC", 4, "MonitorFragment close channel din : " + din);
            LANCommunicationController.closeDeviceChannel(din);
        }

        mRootAndVideoViewMap.clear();
        // The count is captured before the list is emptied so the removal notification covers
        // every old row.
        int itemCount = mConnectedIPCDatas.size();
        if (mIPCBinder != null) {
            mIPCBinder.clearIPCDatas();
        }
        // The next stream started will again go through the hidden view first.
        mIsFirstRenderHideView = true;
        mAdapter.notifyItemRangeRemoved(0, itemCount);
        mConnectedIPCDatas.clear();
        if (mContext != null) {
            mContext.unbindService(mConn);
            mIsBindService = false;
            QLog.w("monitorIPC", 4, "MonitorFragment unbindService.");
        }
    }

    /**
     * Example: list [A, B] with map {A: true, C: true} starts B at index 1, leaves A untouched,
     * then flushes and closes C and removes it, leaving {A: true, B: true} once B's start
     * succeeds.
     */
    private void startVideoIfNecessary(List<IPCCameraInfo> IPCList) {

        List<Long> dinList = new ArrayList<Long>();
        for (int i = 0; i < IPCList.size(); i++) {
            IPCCameraInfo info = IPCList.get(i);
            dinList.add(info.din);
            // A missing or false entry both count as not streaming.
            if (mVideoStreamIPCMap.get(info.din) == null || !mVideoStreamIPCMap.get(info.din)) {
                startVideoWithDin(i, info.din);
            }
        }

        Iterator<Map.Entry<Long, Boolean>> entries = mVideoStreamIPCMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Long, Boolean> entry = entries.next();
            // 当监控大界面删除或新增IPC时，停掉此IPC的音视频流
            if (!dinList.contains(entry.getKey())) {
                // Entries still false were only queued and never reached a session, so they are
                // just removed.
                if (entry.getValue() == true) {
                    long din = entry.getKey();
                    QLog.w("monitorIPC", 4, "MonitorFragment startVideoIfNecessary stop stream which IPC is closed , din: " + din);
                    GraphicRenderMgr.getInstance().flushGlRender(String.valueOf(din));
                    LANCommunicationController.getInstance().closeMonitorAVSession(new ArrayList<Long>(Arrays.asList(din)), 0);
                }
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                entries.remove();
            }
        }
    }

    /**
     * Holds one item's head image, nickname, bound device and GL root view.
     */
    class Holder extends RecyclerView.ViewHolder {

        RoundImageView ivHead;
        TextView tvNick;

        IPCCameraInfo cameraInfo;

        GLRootView glRootView;

        public Holder(View itemView) {
            super(itemView);

            ivHead = (RoundImageView) itemView.findViewById(R.id.iv_head);
            tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
            glRootView = (GLRootView) itemView.findViewById(R.id.id_gl_root_view);

            // Creating the video view in the constructor gives the root its content pane before
            // any binding.
            final GLVideoView glVideoView = getGLVideoView(glRootView);

            // Sizes the video view to the root's measured size once, stores that size in the
            // fragment fields, then unregisters itself.
            glRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mViedeoVidwoWidth = glRootView.getWidth();
                    mViedeoVidwoHeight = glRootView.getHeight();
                    QLog.w("monitorIPC", 4, "MonitorFragment onGlobalLayout glRootView width = "
                            +mViedeoVidwoWidth+",height = "+mViedeoVidwoHeight);
                    glVideoView.layout(0, 0, mViedeoVidwoWidth, mViedeoVidwoHeight);
                    glVideoView.invalidate();
                    // Below API 16 only the deprecated removeGlobalOnLayoutListener exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        glRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        glRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Only the very first start goes to the hidden view, whatever its position. Later ones need a
     * holder; for example, pos 2 without a holder records {2: din} and waits for onBindViewHolder.
     */
    private void startVideoWithDin(int pos, long din) {
            if (mIsFirstRenderHideView) {
                renderHideRootView(pos, din);
            }
            else {
                Holder viewHolder = (Holder) mRecyclerView.findViewHolderForAdapterPosition(pos);
                if (viewHolder == null) {
                    QLog.w("monitorIPC", 4, "MonitorFragment findViewHolder ["+pos+"] = " + "null");
                    mPendingStartVideoEvent.put(pos, din);
                }
                else {
                    startVideoWithHolder(viewHolder, pos, din);
                }
            }
    }

    /**
     * With no content pane, nothing is marked streaming and the pending entry stays.
     */
    private void startVideoWithHolder(Holder viewHolder, int pos, long din) {
        GLViewGroup contentView = (GLViewGroup) viewHolder.glRootView.getContentPane();
        if (contentView != null) {
            // Child 0 is the only child, the video view that getGLVideoView added.
            GLVideoView videoView = (GLVideoView) contentView.getChild(0);
            QLog.w("monitorIPC", 4, "MonitorFragment setGlRender din:" + din + ",YuvTexture:" + videoView.getYuvTexture());
            GraphicRenderMgr.getInstance().setGlRender(String.valueOf(din), videoView.getYuvTexture());
            LANCommunicationController.startVideoStream(din);
            mVideoStreamIPCMap.put(din, true);
            QLog.w("monitorIPC", 4, "MonitorFragment startVideoWithDin ["+pos+"], din ["+din+"] success.");
            // The pending entry is removed only after a successful start.
            mPendingStartVideoEvent.remove(pos);
        }
    }

    /**
     * Caches one video view per GL root so each root gets its content pane built only once;
     * onDestroyView clears it.
     */
    private Map<GLRootView, GLVideoView> mRootAndVideoViewMap = new HashMap<>();
    @NonNull
    private GLVideoView getGLVideoView(GLRootView rootView) {
        GLVideoView videoView = mRootAndVideoViewMap.get(rootView);
        if (videoView == null) {
            GLViewGroup glViewGroup = new GLViewGroup(mContext);
            rootView.setContentPane(glViewGroup);
            glViewGroup.setBackgroundColor(Color.DKGRAY);
            videoView = new GLVideoView(mContext);
            glViewGroup.addView(videoView);

            videoView.setIsPC(false);
            videoView.enableLoading(false);
            videoView.setMirror(false);
            videoView.setNeedRenderVideo(true);
            videoView.setVisibility(View.VISIBLE);
            videoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoView.setBackground(R.drawable.qav_video_bg_s);
            videoView.setPaddings(2, 2, 2, 2);

            mRootAndVideoViewMap.put(rootView, videoView);
        }

        return videoView;
    }

    /*
     * 第一路视频先渲染到隐藏的视图上，5 秒后再交还给列表项的视图
     */
    private GLVideoView mHideVideoView;
    private void initHideRootView() {
        GLRootView hideRootView = (GLRootView) mRootView.findViewById(R.id.id_gl_root_view_hide);
        mHideVideoView = getGLVideoView(hideRootView);
        // Given a fixed 100 by 100 layout, since the hidden view is never sized by the list.
        mHideVideoView.layout(0, 0, 100, 100);
        mHideVideoView.invalidate();
    }

    private boolean mIsFirstRenderHideView = true;
    /**
     * The flag is cleared only when the hidden view exists; the device is marked streaming before
     * the delayed hand-back is scheduled.
     */
    private void renderHideRootView(int pos, long din) {
        if (mHideVideoView != null) {
            mIsFirstRenderHideView = false;
            QLog.w("monitorIPC", 4, "MonitorFragment renderHideRootView din:" + din);
            mVideoStreamIPCMap.put(din, true);
            GraphicRenderMgr.getInstance().setGlRender(String.valueOf(din), mHideVideoView.getYuvTexture());
            LANCommunicationController.startVideoStream(din);
            giveBackRenderEvent(pos, din);
        }
    }

    private void giveBackRenderEvent(final int pos, final long din) {
        // Runs on the main looper after 5000 ms; stopStream cancels it if teardown comes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QLog.w("monitorIPC", 4, "MonitorFragment postDelayed ");
                Holder viewHolder = (Holder) mRecyclerView.findViewHolderForAdapterPosition(pos);
                // If the item is not laid out yet, the texture stays on the hidden view and the
                // hand-back is queued for onBindViewHolder.
                if (viewHolder != null && viewHolder.glRootView != null) {
                    GLVideoView videoView = getGLVideoView(viewHolder.glRootView);
                    GraphicRenderMgr.getInstance().setGlRender(String.valueOf(din), videoView.getYuvTexture());
                }
                else {
                    QLog.w("monitorIPC", 4, "MonitorFragment findViewHolder ["+pos+"] = " + "null");
                    mPendingGiveBackRenderEvent.put(pos, din);
                }
            }
        }, 5000);
    }

    /**
     * False means items are at list size; true means one item was enlarged to full screen.
     */
    private boolean mVideoViewClickFlag = false;
    /**
     * Bound to the main looper so delayed hand-backs run on the UI thread that owns the views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Catches and logs an IndexOutOfBoundsException from onLayoutChildren, so that layout pass
     * ends instead of crashing the app.
     */
    class WrapStaggedGridLayoutManager extends StaggeredGridLayoutManager {

        public WrapStaggedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public WrapStaggedGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                QLog.w("monitorIPC", 4, "meet a IOOBE in RecyclerView ");
            }
        }
    }
}
