/*
 * Receives call events from the device video listener interface and turns most of them into
 * broadcasts guarded by a device-event permission, so screens and services in the app can react.
 * One shared instance and a static application context serve every callback. setContext must run
 * first, because every broadcast and the incoming-call activity launch are skipped while that
 * context is null. Two flags change later reports: selfMute, set by callers, alters network-level
 * reports, and peerCloseCamera, set by the pause and resume callbacks, gates frame-count reports.
 * Lock-related transfer messages go to one registered listener, and delayExitProcess tears the
 * whole call process down in a fixed order.
 */
package com.tencent.qqconnect.tv.av;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.av.DeviceVideoEventListener;
import com.tencent.av.VideoController;
import com.tencent.av.core.VcControllerImpl;
import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.activity.VideoChatActivity;
import com.tencent.qqconnect.tv.utils.AudioCallHelper;
import com.tencent.qqconnect.tv.utils.LogUploadHelper;

import java.io.UnsupportedEncodingException;

public class VideoEventController implements DeviceVideoEventListener {

    private static final String TAG = "VideoEventController";

    /**
     * Static, so delayExitProcess can use it without an instance; while it is null, every
     * broadcast in this class is silently dropped.
     */
    private static Context mContext;

    private static VideoEventController g_Instance = null;

    /**
     * When true, onNetLevel_S2C reports the peer level as 1 whatever the engine sent.
     */
    private boolean selfMute;

    public VideoEventController setContext(Context context) {
        // Keeping the application context rather than the given one means this static field does
        // not hold on to a single activity.
        mContext = context.getApplicationContext();
        return this;
    }

    /**
     * Creates the shared instance on first use and returns the same one afterward; setContext
     * returns this, so callers can chain getInstance().setContext(ctx).
     */
    public static VideoEventController getInstance() {
        if (g_Instance == null) {
            g_Instance = new VideoEventController();
        }
        return g_Instance;
    }

    @Override
    public void onRequestVideo(int type, String peerId, String remark, byte[] sigData, boolean isIsAgreeMuitl,
                               String multiAvId, int roomId, int relationType) {
        // Only the peer id reaches VideoChatActivity, with receive=true; the other request details
        // are not used. NEW_TASK is needed because the launch comes from a non-activity context.
        if (mContext != null) {
            QLog.d(TAG, 2, "recv video chat request");
            Intent intent = new Intent(mContext, VideoChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("receive", true);
            intent.putExtra("peerid", peerId);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onAcceptedVideo(String peerId) {
    }

    @Override
    public void onRejectVideo(String peerId) {
        // A rejection uses the same stop action as a closed call, with the fixed reason 2.
        Intent intent = new Intent();
        intent.setAction("tencent.av.v2q.StopVideoChat");
        intent.putExtra("uin", peerId);
        intent.putExtra("reason", 2);
        sendBroadcast(intent);
    }

    @Override
    public void onCancelRequest(String peerId) {
    }


    @Override
    public void onChannelReady(String peerId) {

        // The microphone is switched before receivers learn that the channel is ready.
        AudioCallHelper.switchToBuildInMic();

        Intent intent = new Intent(ACTION_CHANNEL_READY);
        intent.putExtra("uin", peerId);
        sendBroadcast(intent);
    }

    @Override
    public void onRecvVideoData(String peerId, byte[] data, int dataLen, int width, int height, int videoType,
                                int orientation) {

    }

    @Override
    public void onCloseVideo(String peerId, int reason, long ret) {
        Intent intent = new Intent();
        intent.setAction("tencent.av.v2q.StopVideoChat");
        intent.putExtra("uin", peerId);
        // Unlike rejection and peer disconnect, the engine's own reason is passed through
        // unchanged.
        intent.putExtra("reason", reason);
        sendBroadcast(intent);
    }

    @Override
    public void onPauseVideo(String peerId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLOSE_CAMERA);
        intent.putExtra("uin", peerId);
        sendBroadcast(intent);
        // Set after the broadcast; while it is true, onFrameCountInLast3Second sends nothing.
        peerCloseCamera = true;
    }

    @Override
    public void onResumeVideo(String peerId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_OPEN_CAMERA);
        intent.putExtra("uin", peerId);
        sendBroadcast(intent);
        peerCloseCamera = false;
    }

    @Override
    public void onPauseAudio(String peerId) {
    }

    @Override
    public void onResumeAudio(String peerId) {
    }

    public static final String ACTION_NETMONIOTR_INFO = "com.tencent.device.videocontroller.netmonitorinfo";

    @Override
    public void onNetworkMonitorInfo(String peerId, byte[] data, long length) {
        // length picks the decoding, not a byte count: 1 decodes as GBK, 0 uses the platform
        // default charset, and any other value leaves msg null. A null msg is still logged and
        // broadcast.
        String msg = null;
        if (length == 1) {
            try {
                msg = new String(data, "GBK");
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (length == 0) {
            msg = new String(data);
        }

        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, msg);
        }
        Intent intent = new Intent(ACTION_NETMONIOTR_INFO);
        intent.putExtra("uin", peerId);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);


    }

    //对端断网
    @Override
    public void onNetworkDisconnect(String peerId) {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "onNetworkDisconnect fromUin = " + peerId);
        }
        Intent intent = new Intent();
        intent.setAction("tencent.av.v2q.StopVideoChat");
        intent.putExtra("uin", peerId);
        intent.putExtra("reason", 13);//自定义，对端断网的reason
        sendBroadcast(intent);

    }

    public static final String ACTION_NET_LEVEL = "com.tencent.device.videocontroller.videonetlevel";

    @Override
    public void onNetLevel_S2C(String peerId, int selfLevel, int p2pLevel) {
        // Muting overrides the peer level before it is logged and broadcast, so a muted user is
        // never told the peer signal is unstable.
        if (selfMute) {
            p2pLevel = 1;
        }
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "s2c by changed self level : " + selfLevel + ",peer level:" + p2pLevel);
        }
        // The self level is checked first. For example, self 3 and peer 3 yield only the self
        // message; with neither at 3 the extra stays null.
        String displayNetState = null;
        if (selfLevel == 3) {
            displayNetState = "你的信号不稳定";
        } else if (p2pLevel == 3) {
            displayNetState = "对方信号不稳定";
        }
        if (displayNetState!=null){
            QLog.d(TAG, 2, displayNetState);
        }
        Intent intent = new Intent(ACTION_NET_LEVEL);
        intent.putExtra("selfNetLevel", selfLevel);
        intent.putExtra("peerNetLevel", p2pLevel);
        intent.putExtra("displayNetState",displayNetState);
        sendBroadcast(intent);

    }

    @Override
    public void onReceiveVideoFrame(int ret, byte[] buffer, int videoSrc) {
        // The whole frame travels inside the broadcast intent; videoSrc is sent as "angle" and ret
        // as "frameType".
        Log.d(TAG, "ReceiveVideoFrame: len = " + buffer.length + " angle = " + videoSrc);
        Intent intent = new Intent(ACTION_VIDEOFRAME_INCOME);
        intent.putExtra("angle", videoSrc);
        intent.putExtra("frameType", ret);
        intent.putExtra("buffer", buffer);
        sendBroadcast(intent);

    }

    @Override
    public void onNotifyVideoQos(int width, int height, int bitrate, int fps) {
        Log.d(TAG, "onNotifyVideoQos: width =" + width + " height =" + height + " bitrate = " + bitrate + " fps = "
                + fps);
        Intent intent = new Intent(ACTION_VIDEO_QOS_NOTIFY);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("bitrate", bitrate);
        intent.putExtra("fps", fps);
        sendBroadcast(intent);
    }

    public static final String ACTION_VIDEOFRAME_INCOME = "com.tencent.device.videocontroller.videoframeincome";
    public static final String ACTION_VIDEO_QOS_NOTIFY = "com.tencent.device.videocontroller.videoqosnotify";
    public static final String ACTION_OPEN_CAMERA = "ACTION_OPEN_CAMERA";
    public static final String ACTION_CLOSE_CAMERA = "ACTION_CLOSE_CAMERA";

    public static final String ACTION_CHANNEL_READY = "com.tencent.device.videocontroller.channelready";

    /*the type of netlevel*/
    public static final String ACTION_NET_GOOD = "com.tencent.device.videocontroller.videonetgood";
    public static final String ACTION_NET_BAD = "com.tencent.device.videocontroller.videonetbad";

    /**
     * Only one listener is held, and each set replaces the previous one; while it is null, lock
     * messages are decoded but dropped.
     */
    private RecTransferMsgListener mRecTransferMsgListener;

    public void setRecTransferMsgListener(RecTransferMsgListener l) {
        mRecTransferMsgListener = l;
    }

    @Override
    public void receiverTransferMsg(String fromUin, int type, byte[] msg) {
        Log.d(TAG, "receiverTransferMsg: fromUin =" + fromUin + " type =" + type);
        // A null unpack result ends handling. Operation 6 reports lock support from bit 0 of
        // opvalue (3 gives true, 2 gives false), operation 5 passes opvalue on as the lock status,
        // and other operations are ignored.
        VcControllerImpl.DeviceCMDTLV deviceCMDTLV = VideoController.getInstance().unpackTLV(msg);
        if (deviceCMDTLV != null) {
            Log.d(TAG, "receiverTransferMsg: operation =" + deviceCMDTLV.operation + " value =" + deviceCMDTLV.opvalue);
            if (deviceCMDTLV.operation == 6) {
                if ((deviceCMDTLV.opvalue & 1) == 1) {//support
                    if (mRecTransferMsgListener != null) {
                        mRecTransferMsgListener.changeLockSupport(true);
                    }
                } else {
                    if (mRecTransferMsgListener != null) {
                        mRecTransferMsgListener.changeLockSupport(false);
                    }
                }

            } else if (deviceCMDTLV.operation == 5) {
                if (mRecTransferMsgListener != null) {
                    mRecTransferMsgListener.changeLockStatus(deviceCMDTLV.opvalue);
                }
            }
        }
    }


    /**
     * Written by onPauseVideo and onResumeVideo, and read only by the frame-count check.
     */
    private boolean peerCloseCamera;//对端是否关闭摄像头
    @Override
    public void onFrameCountInLast3Second(int frameCount) {

        // While the peer camera is off, low frame counts are expected, so no quality broadcast is
        // sent. Under 25 frames in three seconds (below about 8 fps) reports bad; 25 or more
        // reports good.
        if (!peerCloseCamera){
            if (frameCount<25){
                Intent intent = new Intent(ACTION_NET_BAD);
                sendBroadcast(intent);
            }else {
                Intent intent = new Intent(ACTION_NET_GOOD);
                sendBroadcast(intent);
            }
        }
    }

    private String getName(String remark) {
        return remark;
    }

    /**
     * Implemented by whoever calls setRecTransferMsgListener; both methods run on the thread that
     * delivers receiverTransferMsg.
     */
    public interface RecTransferMsgListener {

        void changeLockSupport(boolean support);

        void changeLockStatus(int opvalue);
    }
    public static final String ACTION_RECEIVE_FIRST_FRAME = "ACTION_RECEIVE_FIRST_FRAME";

    @Override
    public void onRecvFirstVideoFrame() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RECEIVE_FIRST_FRAME);
        sendBroadcast(intent);
        Log.d(TAG, "onRecvFirstVideoFrame");
    }

    public Context getContext() {
        return mContext;
    }

    public void setSelfMute(boolean b) {
        // Read only by onNetLevel_S2C, so it affects reports that arrive after it is set.
        selfMute = b;
    }

    /**
     * Every instance-level broadcast passes through here, so receivers must hold the device-event
     * permission to see any of them.
     */
    private void sendBroadcast(Intent intent) {
        if (mContext != null) {
            mContext.sendBroadcast(intent, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT);
        }
    }

    /**
     * Order matters: restore the old microphone, flush logs, announce the close, then, off the
     * caller's thread, wait 600 ms, stop VideoService, uninitialise the video controller, wait 400
     * ms and kill this process. Any exception inside the thread is printed, and the kill is then
     * skipped.
     */
    public static void delayExitProcess() {

        Log.e(TAG, "delayExitProcess");


        AudioCallHelper.switchToOldMic();
        LogUploadHelper.flush();
        if (mContext!=null){
            mContext.sendBroadcast(new Intent("ACTION_ON_CLOSE_VIDEO_PROCESS"),
                    CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT);
        }
        new Thread() {
            public void run() {
                try {
                    sleep(600);

                    if (mContext != null) {
                        mContext.stopService(new Intent(mContext,VideoService.class));

                    }
                    VideoController.getInstance().unInit();

                    sleep(400);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }.start();


    }
}
