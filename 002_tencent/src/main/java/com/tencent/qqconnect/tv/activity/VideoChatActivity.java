/*
 * Runs the video-call screen on top of VideoChatBaseActivity, adding LAN camera discovery and
 * connection for the answering side. When onCreate finds a pending channel, it starts a LAN device
 * scan and registers LocalBroadcastHandler. That receiver fills the camera selector, opens a
 * camera once the scan times out and starts the video stream after a connection succeeds. The
 * overridden onReceive handles QoS and channel-ready notices, adjusting either the local capture
 * size or the bitrate depending on mode. The screen finishes itself in onPause; onDestroy tears
 * down the LAN call session in mode 1 and unregisters the local receiver.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.tencent.av.VideoController;
import com.tencent.av.camera.VcCamera;
import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.device.QLog;
import com.tencent.lan.LANCommunicationController;
import com.tencent.qqconnect.tv.av.VideoService;
import com.tencent.qqconnect.tv.info.IPCCameraInfo;

/**
 * 视频通话界面
 */
public class VideoChatActivity extends VideoChatBaseActivity {
    private BroadcastReceiver mLocalBroadcastHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // TAG is assigned before super.onCreate so that the base onCreate already sees this
        // screen's tag.
        TAG = "VideoChatActivity";
        super.onCreate(savedInstanceState);

        // Only the called side, where a channel is already pending, prepares decoding, scans for
        // cameras and registers the local receiver; otherwise mLocalBroadcastHandler stays null.
        if (VideoController.getInstance().hasPendingChannel()) {
            // 如果是被呼叫方，则需要做好解码的初始化工作
            mPeerGlView.setBeautyOrFaceConfig(3);

            // 扫描局域网内的摄像头
            LANCommunicationController.startDeviceScan(3);

            // These four actions must match the case labels in LocalBroadcastHandler.onReceive
            // exactly; an action not added here is never delivered to it.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_ON_RECEIVE_DEVICE_RESPONCE");
            filter.addAction("OnDeviceScanTimeOut");
            filter.addAction("OnDeviceConnTimeOut");
            filter.addAction("OnDeviceConnSuccess");
            mLocalBroadcastHandler = new LocalBroadcastHandler();
            // Registered through LocalBroadcastManager, so only broadcasts sent in-process through
            // the same manager reach the handler.
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastHandler, filter);

            Log.d(TAG, "onCreate");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume " + mode + " mSelfViewIsClosed " + mSelfViewIsClosed);
        // Mode 0 with the self view open is the software-decoding path; onPause tests the same two
        // conditions, so pausing and resuming the redraw stay paired.
        if (mode == 0 && !mSelfViewIsClosed) {
            // 恢复摄像了软解的重绘图片
            mDeviceVideoFrameLayout.resumeSendDataSoftMode();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause " + mode + " mSelfViewIsClosed " + mSelfViewIsClosed);
        // 暂停软解模式下重绘
        if (mode == 0 && !mSelfViewIsClosed) {
            mDeviceVideoFrameLayout.pauseSendDataSoftMode();
        }

        // The activity finishes on every pause, so leaving the screen ends it instead of keeping
        // it in the back stack; cleanup happens in onDestroy.
        super.onPause();
        Log.d(TAG,"onPause to finish");
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy " + mode);

        // Mode 1 owns the LAN call session: buffered camera frames are cleared, the session is
        // closed, and the sample rate and peer tiny id are reset to 0 so a later call starts from
        // defaults.
        if (mode == 1) {
            GraphicRenderMgr.getInstance().clearCameraFrames();

            LANCommunicationController.getInstance().closeCallAVSession();
            LANCommunicationController.getInstance().setSuggestedAudioSampleRate(0);
            LANCommunicationController.setCurrentPeerTinyId(0L);
        }

        // Balances the registration done in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastHandler);
        super.onDestroy();
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        switch (action) {
            case "com.tencent.device.videocontroller.videoqosnotify": {
                if (mode == 0) {
                    // Width and height fall back to the camera preview size when the extras are
                    // absent.
                    int width = intent.getIntExtra("width", VcCamera.PREVIEW_WIDTH);
                    int height = intent.getIntExtra("height", VcCamera.PREVIEW_HEIGHT);
                    mDeviceVideoFrameLayout.setLocalCameraCap(width, height);
                } else {
                    int bitrate = intent.getIntExtra("bitrate", 0);
                    // A missing or zero bitrate is ignored, leaving the current bitrate in place.
                    if (bitrate != 0) {
                        LANCommunicationController.getInstance().setVideoBitrate(bitrate);
                    }
                }
                break;
            }

            //底层通知："双方互动通道"建立了
            case "com.tencent.device.videocontroller.channelready": {
                LANCommunicationController.getInstance();
                // mPeerId must hold a decimal number, since Long.parseLong throws
                // NumberFormatException otherwise. Once the channel is up, a key frame is
                // requested so decoding can start without waiting for the next one.
                LANCommunicationController.setCurrentPeerTinyId(Long.parseLong(mPeerId));
                LANCommunicationController.getInstance().requestIFrame();
                break;
            }
        }
    }

    /**
     * Inner, non-static class, so it reads and updates the activity's views and connectedCamera
     * directly.
     */
    class LocalBroadcastHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive LocalBroadcastHandler " + intent.getAction());
            switch (intent.getAction()) {
                case "ACTION_ON_RECEIVE_DEVICE_RESPONCE": {
                    // A missing din extra becomes 0; every response adds a camera entry, and
                    // duplicates are left to the selector view.
                    long din = intent.getLongExtra("din", 0L);
                    String remark = intent.getStringExtra("remark");
                    String headUrl = intent.getStringExtra("headUrl");
                    IPCCameraInfo cameraInfo = new IPCCameraInfo();
                    cameraInfo.din = din;
                    cameraInfo.remark = remark;
                    cameraInfo.headUrl = headUrl;
                    mVideoChatCameraSelectView.addCamera(cameraInfo);
                    Log.d(TAG, "添加 NFC camera din: " + cameraInfo.din);
                    break;
                }
                // 超时没有搜索到摄像头
                case "OnDeviceScanTimeOut": {

                    // An empty selector after the scan window means no camera answered. Otherwise
                    // the camera already linked through VideoService (a non-zero din) is
                    // preferred; failing that, the first found camera is opened only when the
                    // device has no local camera. With a local camera and no stored din, nothing
                    // is opened.
                    if (mVideoChatCameraSelectView.size() == 0) {
                        showToastMessage("未找到摄像头");
                        QLog.e(TAG, 2, "未找到摄像头");
                        changeSelfViewVisibility(CameraStatus.NOCAMERA);
                    } else {
                        Log.d(TAG, "mCurrentConnectXXQDin " + VideoService.mCurrentConnectXXQDin);

                        if (VideoService.mCurrentConnectXXQDin != 0L) {
                            openCamera(mVideoChatCameraSelectView.getCamera(VideoService.mCurrentConnectXXQDin));
                            mVideoChatRightClosedCameraView.setMode(CameraStatus.CLOSE);
                        } else if (!VideoController.getInstance().isHasLocalCam()) {
                            openCamera(mVideoChatCameraSelectView.getFirstCamera());
                            mVideoChatRightClosedCameraView.setMode(CameraStatus.CLOSE);
                        }
                    }
                    break;
                }
                //连接摄像头失败
                case "OnDeviceConnTimeOut":
                    showToastMessage("连接摄像头失败，请确定在同一局域网", true);
                    QLog.e(TAG, 2, "连接摄像头失败，请确定在同一局域网");

                    // A connection timeout leaves the self view in the same no-camera state as an
                    // empty scan.
                    changeSelfViewVisibility(CameraStatus.NOCAMERA);
                    break;
                //NFC 成功
                case "OnDeviceConnSuccess": {
                    Log.d(TAG, "NFC connect success, now will start video and audio.");

                    // The din from the success broadcast is recorded as the connected camera
                    // before its stream starts, and connectedCamera marks the link for the rest of
                    // the activity.
                    long din = intent.getLongExtra("din", 0L);
                    LANCommunicationController.getInstance().setCalltAVConnectedCameraDin(din);
                    LANCommunicationController.startVideoStream(din);
                    connectedCamera = true;

                    // 让摄像头关闭按钮可以显示出来
                    mVideoChatAlreadyBtnView.setCloseCameraViewVisibility(View.VISIBLE);
                    changeSelfViewVisibility(CameraStatus.OPEN);
                    break;
                }
            }
        }
    }
}
