/*
 * Receives LAN device events and turns each one into an Intent. Discovery replies, scan and
 * connect timeouts and connect success go out as in-process local broadcasts, while link-closed
 * goes out as a system broadcast guarded by a permission. One shared instance is handed out by
 * getInstance, and setContext must be called before events arrive, because both send paths drop
 * the Intent while no context is set. A robot call command is matched against the binder and
 * friend lists to start a video chat, and the sender gets a success or failed ack.
 */
package com.tencent.qqconnect.tv.lan;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.av.VideoController;
import com.tencent.device.TXDeviceAVManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.lan.DeviceLanEventListener;
import com.tencent.lan.LANCommunicationController;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.service.IPCMonitiorService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 局域网事件回调管理类
 */
public class LanEventController implements DeviceLanEventListener {
    private static final String TAG = "LanEventController";
    private static LanEventController mInstance = null;
    /**
     * Application context set by setContext; while it is null, every broadcast from this class is
     * silently dropped.
     */
    private Context mContext;

    /**
     * ACTION: 收到设备响应信息，extras: din, remark, headUrl
     */
    public static final String ACTION_ON_RECEIVE_DEVICE_RESPONCE = "ACTION_ON_RECEIVE_DEVICE_RESPONCE";
    /**
     * ACTION: 局域网扫描超时，没有扫描到设备
     */
    public static final String ACTION_ON_DEVICE_SCAN_TIMEOUT = "OnDeviceScanTimeOut";
    /**
     * ACTION: 设备连接超时，extras: din, type
     */
    public static final String ACTION_ON_DEVICE_CONNECT_TIMEOUT = "OnDeviceConnTimeOut";
    /**
     * ACTION: 设备连接成功，extras: din, type
     */
    public static final String ACTION_ON_DEVICE_CONNECT_SUCCESS = "OnDeviceConnSuccess";
    // ACTION广播在局域网连接断开后发送
    /**
     * ACTION: 设备链路断开，extras: din, type
     */
    public static final String ACTION_ON_DEVICE_CONNECT_CLOSED = "ACTION_ON_DEVICE_CONNECT_CLOSED";

    private LanEventController() {

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static LanEventController getInstance() {
        if (mInstance == null)
            mInstance = new LanEventController();
        return mInstance;
    }

    /**
     * Returns this so it can be chained after getInstance(); a null context throws
     * NullPointerException.
     */
    public LanEventController setContext(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }



    @Override
    public void onRecvDeviceRespond(long din, byte[] remark, byte[] headUrl) {
        // These empty defaults are what the broadcast carries if decoding fails, for example when
        // an array is null; if only headUrl fails, the decoded remark is kept.
        String remarkStr = "";
        String headUrlStr = "";
        try {
            remarkStr = new String(remark, "UTF-8");
            headUrlStr = new String(headUrl, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_ON_RECEIVE_DEVICE_RESPONCE);
        intent.putExtra("din", din);
        intent.putExtra("remark", remarkStr);
        intent.putExtra("headUrl", headUrlStr);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onDeviceScanTimeOut() {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_DEVICE_SCAN_TIMEOUT);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onDeviceConnectTimeOut(long din, int port) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_DEVICE_CONNECT_TIMEOUT);
        intent.putExtra("din", din);
        // The port argument is sent under the key "type", as the ACTION docs list it.
        intent.putExtra("type", port);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onDeviceConnectSuccess(long din, int port) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_DEVICE_CONNECT_SUCCESS);
        intent.putExtra("din", din);
        intent.putExtra("type", port);
        sendLocalBroadcast(intent);
    }

    @Override
    public void onDeviceConnectClosed(long din, int port) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ON_DEVICE_CONNECT_CLOSED);
        intent.putExtra("din", din);
        intent.putExtra("type", port);
        // Unlike the other events, this one uses a system-wide broadcast, so receivers outside
        // this process can get it, but only those holding
        // CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT.
        sendBroadcast(intent);
    }

    @Override
    public void onReceiveCMD(int RoboType, int seq, byte[] cmd) {
        Log.d(TAG, "onReceiveCMD " + RoboType + " " + seq + " " + new String(cmd));

        // Only RoboType 4 is handled, and only in the process whose name equals the package name;
        // any other command is just logged above.
        if(RoboType == 4 && CommonApplication.mApplication.getPackageName().equals(CommonApplication.getProcessName(CommonApplication.mApplication, android.os.Process.myPid()))){
            CommonApplication.showToastMessage("收到Robot呼叫指令：" + new String(cmd), true);
            try {
                // The payload is read as a uin in decimal text, so the bytes of "12345" match a
                // contact whose uin is 12345.
                String uin = new String(cmd);
                TXContactInfo contactInfo = matchContact(uin);

                // A video chat starts only for a known contact and only if the video process is
                // not already running; otherwise the sender gets "failed". The ack always goes to
                // IPCMonitiorService.currentConnectDin, not to a din taken from the command.
                if(contactInfo != null && !TXDeviceSDK.videoProcessIsRun()){
                    TXDeviceAVManager.startVideoChatActivity(contactInfo.uin);
                    LANCommunicationController.ackCMD(IPCMonitiorService.currentConnectDin, RoboType, seq, ("success").getBytes());
                } else {
                    LANCommunicationController.ackCMD(IPCMonitiorService.currentConnectDin, RoboType, seq, ("failed").getBytes());    // 发起视频失败
                }
            } catch (Exception e) {
                // If anything above throws, no ack of either kind is sent.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveAckCMD(int RoboType, int seq, byte[] cmd) {
        Log.d(TAG, "onReceiveAckCMD " + RoboType + " " + seq + " " + new String(cmd));
    }

    /**
     * Local broadcasts stay inside this app process and reach only receivers registered with
     * LocalBroadcastManager.
     */
    private void sendLocalBroadcast(Intent intent) {
        if (null != mContext) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    // 在绑定者和好友列表中查找指定uin的联系人，找不到或解析失败时返回null
    private TXContactInfo matchContact(String uin){
        // Binders are searched before friends, so a uin present in both lists returns the binder
        // entry.
        if(TextUtils.isEmpty(uin)){
            return null;
        }

        try{
            ArrayList<TXBinderInfo> bindList = VideoController.getInstance().getBinderList();
            for(TXBinderInfo info : bindList){
                // Long.valueOf throws on non-numeric text, and the catch below turns that into a
                // null result; the Long is unboxed, so the comparison is by value.
                if(info.uin == Long.valueOf(uin)){
                    return info;
                }
            }

            ArrayList<TXDeviceFriendInfo> friendList = VideoController.getInstance().getDeviceFriendList();
            for(TXDeviceFriendInfo info : friendList){
                if(info.uin == Long.valueOf(uin)){
                    return info;
                }
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * The two playback callbacks only log the result.
     */
    @Override
    public void playSuccess() {
        Log.d("monitorIPC", "fatal LanEventController play audio track success!");
    }

    @Override
    public void playFail(String code) {
        Log.d("monitorIPC", "fatal , play fail: " + code);
    }

    private void sendBroadcast(Intent intent){
        if (null != mContext) {
            mContext.sendBroadcast(intent, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT);
        }
    }
}
