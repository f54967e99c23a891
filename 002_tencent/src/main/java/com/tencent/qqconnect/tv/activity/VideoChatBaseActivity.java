/*
 * Runs a full-screen TV video call with one peer. onCreate checks the peer id and the device's own
 * id, then builds the views, registers the broadcast receiver, and shows either the incoming-call
 * accept panel or sends an outgoing request and rings. BroadcastHandler moves the screen through
 * its states: channelready marks the call connected, shows the button panel and opens the first
 * camera, peer camera events swap the peer video for a placeholder, and stop or shutdown
 * broadcasts end the activity. finish and onDestroy both go through closeVideoChat, which the
 * mVideoClosed flag limits to one reject-or-close call. openCamera tracks lastDin and mode to
 * choose between resuming the local feed and asking a LAN device to stream.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.av.VideoController;
import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.av.ui.DeviceVideoFrameLayout;
import com.tencent.av.ui.DeviceVideoView;
import com.tencent.device.QLog;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.lan.LANCommunicationController;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.av.VideoEventController;
import com.tencent.qqconnect.tv.av.VideoService;
import com.tencent.qqconnect.tv.info.IPCCameraInfo;
import com.tencent.qqconnect.tv.utils.DateUtil;
import com.tencent.qqconnect.tv.utils.FocusLogUtil;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.VideoChatAcceptView;
import com.tencent.qqconnect.tv.view.VideoChatAlreadyBtnView;
import com.tencent.qqconnect.tv.view.VideoChatCameraSelectView;
import com.tencent.qqconnect.tv.view.VideoChatLeftClosedCameraView;
import com.tencent.qqconnect.tv.view.VideoChatRequestView;
import com.tencent.qqconnect.tv.view.VideoChatRightClosedCameraView;
import com.tencent.qqconnect.tv.view.util.ActionSheetUtil;
import com.tencent.qqconnect.tv.view.util.ImageLoader;
import com.tencent.sharp.jni.AudioDeviceInterface;

import java.util.ArrayList;

public class VideoChatBaseActivity extends BaseActivity {
    protected static String TAG = "VideoChatBaseActivity";
    /**
     * Values for closeMode. closeVideoChat rejects the request only while this is still
     * MODE_REJECT, on the receiving side, before the call connects. MODE_CLOSE is set when the
     * call has already been hung up or a stop broadcast arrives, so later teardown closes the call
     * instead of rejecting it.
     */
    private static final int MODE_REJECT = 1;
    private static final int MODE_CLOSE = 2;
    /**
     * Values stored in mode by openCamera: LOCAL when the chosen camera's din is 0, NFC when it is
     * any other din. mode starts at -1 until the first camera is opened.
     */
    protected static final int RUN_MODE_LOCAL = 0;
    protected static final int RUN_MODE_NFC = 1;
    protected DeviceVideoFrameLayout mDeviceVideoFrameLayout;
    protected DeviceVideoView mPeerGlView;
    /**
     * 本地渲染
     */
    protected DeviceVideoView mSelfGlView;
    /**
     * Peer id from the "peerid" extra. It is parsed as a long in several places, so it must hold a
     * number. onCreate may replace it with the controller's current peer when a call is already
     * running.
     */
    protected String mPeerId;
    protected String mSelfDin;
    /**
     * Set in onDestroy and on stop reason 8. While it is set, videonetlevel broadcasts no longer
     * change the network tip.
     */
    private boolean isOver;
    // 是否是接听
    protected boolean mIsReceiver = false;
    // 视频连接是否成功
    protected boolean mVideoConnected = false;
    /**
     * Not read or written in this class; subclasses may use it.
     */
    protected boolean connectedCamera;
    /**
     * Time in milliseconds when the channel became ready. It stays 0 if the call never connected,
     * and onDestroy uses that to choose the call-record type and whether to compute a duration.
     */
    private long channelTime;
    /**
     * When true, onDestroy skips closeVideoChat, clearing the render uins, removing handler
     * callbacks and the delayed process exit.
     */
    private boolean justClose;
    private VideoChatRequestView mVideoChatRequestView;
    private VideoChatAcceptView mVideoChatAcceptView;
    protected VideoChatAlreadyBtnView mVideoChatAlreadyBtnView;
    protected VideoChatCameraSelectView mVideoChatCameraSelectView;
    // 对方关闭摄像头时显示的界面
    protected VideoChatLeftClosedCameraView mVideoChatLeftClosedCameraView;
    protected VideoChatRightClosedCameraView mVideoChatRightClosedCameraView;
    protected BroadcastHandler mBroadcastHandler;
    // 当前焦点位置
    protected int mCurrentFocusPosition;

    /**
     * 默认清晰度
     */
    protected int currentDefinition = 2;

    private int closeMode = MODE_REJECT;
    private TextView mTvNick;
    private TextView mTvDis;
    private ImageView mIvHead;
    protected ArrayList<View> mFocusViewList = new ArrayList<View>();

    protected int mode = -1;
    private boolean mIsShowLog = false;

    /**
     * CameraStatus values: changePeerViewVisibility acts on CLOSE, LOADING and OPEN, and
     * changeSelfViewVisibility on CLOSE, NOCAMERA and OPEN. Any other value falls to the default
     * branch and changes nothing.
     */
    public enum CameraStatus {
        NOCAMERA, CLOSE, LOADING, OPEN
    }

    /**
     * Guards closeVideoChat so that finish and onDestroy, which both call it, reach the controller
     * only once.
     */
    private boolean mVideoClosed = false;
    /**
     * True while the peer placeholder is shown (CLOSE or LOADING). Read by the network-tip logic
     * and passed to the float view.
     */
    protected boolean mPeerViewIsClosed = false;
    /**
     * 是否全屏
     */
    protected boolean mPeerViewIsFullSceen = false;
    /**
     * True while the self placeholder is shown. openCamera reruns its logic for the same din when
     * this is set, which is how reopening after a close works.
     */
    protected boolean mSelfViewIsClosed = false;
    /**
     * 是否对齐到右边
     */
    protected boolean mSelfViewIsAlignRight = false;
    protected TextView mLogInfo;
    private TextView mTvNetTips;
    private TextView mTextNoCam;
    private View mVideoChatParentView;
    /**
     * Filled asynchronously by the head image callback. initQQGlView also applies it, so the
     * placeholder gets the image whether the load finishes before or after that view is found.
     */
    private Drawable mFriendHeadIcon;

    /**
     * 恢复发送视频
     */
    Runnable resumeVideo = new Runnable() {

        @Override
        public void run() {
            if (mPeerId != null && mPeerId.length() > 0) {
                VideoController.getInstance().resumeVideo(mPeerId);
            }
        }
    };

    /**
     * 暂停发送视频
     */
    Runnable pauseVideo = new Runnable() {

        @Override
        public void run() {
            if (mPeerId != null && mPeerId.length() > 0) {
                VideoController.getInstance().pauseVideo(mPeerId);
            }
        }
    };

    /**
     * Order matters here. requestWindowFeature has to come before setContentView, or Android
     * throws. The views must exist before the receiver is registered, because broadcasts touch
     * them. Each early return goes through finish, which also runs closeVideoChat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_videochat);
        // These window flags let the call screen show over the lock screen, wake the display, keep
        // it on, and hide the status bar.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Static flag for the service. onDestroy resets it only on the non-justClose path.
        VideoService.isActivityRunning = true;
        Intent i = super.getIntent();
        mPeerId = i.getStringExtra("peerid");
        mSelfDin = VideoController.getInstance().GetSelfDin();
        mIsReceiver = i.getBooleanExtra("receive", false);
        // A zero peer id or own id ends the activity at once. For example, peerid "0" logs and
        // finishes before any view is built.
        if (Long.parseLong(mPeerId) == 0 || Long.parseLong(mSelfDin) == 0) {
            QLog.e(TAG, 2, "invalid peerId: " + mPeerId + " invalid selfDin: " + mSelfDin);
            finish();
            return;
        }
        // The incoming call was already hung up. Setting MODE_CLOSE makes finish call closeVideo
        // rather than rejectRequest.
        if (mIsReceiver && !VideoController.getInstance().hasPendingChannel()) {
            QLog.e(TAG, 2, "had been hangup.");
            closeMode = MODE_CLOSE;
            finish();
            return;
        }
        initView();
        initNoCamBtnEvent();
        initQQGlView();
        mBroadcastHandler = new BroadcastHandler();
        IntentFilter filter = initIntentFilter();
        registerReceiver(mBroadcastHandler, filter, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);
        // Incoming calls show the accept/reject panel; outgoing calls show the cancel panel.
        if (mIsReceiver) {
            mVideoChatRequestView.setVisibility(View.GONE);
            mVideoChatAcceptView.setVisibility(View.VISIBLE);
        } else {
            mVideoChatRequestView.setVisibility(View.VISIBLE);
            mVideoChatAcceptView.setVisibility(View.GONE);
            // An offline peer gets the cannot-accept tone, and the activity finishes when the tone
            // completes. The return skips the request, the outgoing ring and the 30 s placeholder
            // task. Test-server builds skip this online check.
            if (VideoController.getInstance().getTXContactInfo(mPeerId).onLine == 0
                    && !CommonApplication.isTestServerVersion()) {// 测试版本不进行在线判断
                // offline
                Log.e(TAG, VideoController.getInstance().getTXContactInfo(mPeerId).toString());
                VideoController.getInstance().stopRing();
                VideoController.getInstance().startRing(R.raw.qav_video_canntacpt,
                        2, new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        finish();
                    }

                });
                return;
            }
            if (Long.parseLong(mPeerId) != 0) {
                //向对方发送请求
                int result = VideoController.getInstance().request(mPeerId, CommonApplication.isGuangdianVersion() ? 4210 : 4200);
                // A result of -2 means a call already exists. For the same peer, the call is
                // accepted directly, with the peer placeholder shown for an audio call. For
                // another peer, mPeerId takes the current peer, and onResume later points the peer
                // view at it. Both branches return before the ring and the delayed task.
                if (result == -2) {
                    //已有通话：同一对方则直接接听，否则切换到当前通话对方
                    if (VideoController.getInstance().mCurrentPeerId.equals(mPeerId)) {
                        if (VideoController.getInstance().mIsAudioCall) {
                            changePeerViewVisibility(CameraStatus.CLOSE);
                        }
                        VideoController.getInstance().acceptRequest(mPeerId);
                        return;
                    } else {
                        mPeerId = VideoController.getInstance().mCurrentPeerId;
                        return;
                    }
                }
            }
        }

        // The incoming and outgoing rings differ. Either keeps playing until stopRing, which
        // channelready and closeVideoChat both call.
        if (mIsReceiver) {
            VideoController.getInstance().startRing(R.raw.qav_video_incoming,
                    -1, null);
        } else {
            VideoController.getInstance().startRing(R.raw.qav_video_request,
                    -1, null);
        }
        // Arms the 30 s check that turns a lingering peer placeholder into its CLOSE mode.
        postDelayShowFriendClosedCamera();
    }

    /**
     * 无本地摄像头按钮事件处理
     */
    private void initNoCamBtnEvent() {
        // Adds the click handler only when the no-camera text can take focus. The handler opens an
        // external shopping activity by explicit component, with a JSON parameter. If that app is
        // missing, the exception is only printed, and the toast tells the user that Back returns
        // to the call.
        if (mTextNoCam.hasFocusable() || mTextNoCam.isFocusable()) {
            mTextNoCam.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  try {
                                                      Intent intent = new Intent();
                                                      ComponentName cn = new ComponentName("com.hisense.hitv.shopping",
                                                              "com.hisense.hitv.shopping.activity.ThirdPartnerEntryActivity");
                                                      // 购买摄像头
                                                      intent.putExtra("shoppingParam", "{\"type\":\"4\", \"id\":\"0\", \"topicCode\":\"camera\",\"name\":\"topicName\" }");

                                                      intent.setComponent(cn);
                                                      startActivity(intent);
                                                      showToastMessage("可按返回键回到视频通话", true);

                                                  } catch (ActivityNotFoundException e) {
                                                      e.printStackTrace();
                                                  }
                                              }
                                          }

            );
        }
    }

    /**
     * 初始化dvGlView尺寸，各窗口默认占半屏
     */
    private void initQQGlViewSize() {
        // Gives each of the four video and placeholder views half the screen width and full
        // height. For example, on a 1920 px wide screen each gets 960 px. The two GL views also
        // get updateLayoutParams so their render size matches.
        QLog.w(TAG, 2, "initQQGlViewSize");
        // 对方视频窗口宽高
        RelativeLayout.LayoutParams leftVideoViewLp = (RelativeLayout.LayoutParams) mPeerGlView
                .getLayoutParams();
        leftVideoViewLp.width = UIUtils.getScreenWidth(this) / 2;
        leftVideoViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mPeerGlView.setLayoutParams(leftVideoViewLp);
        mPeerGlView.updateLayoutParams(leftVideoViewLp);
        QLog.w(TAG, 2, "mPeerGlView width: " + leftVideoViewLp.width + ", height: "
                       + leftVideoViewLp.height);
        // 对方关闭摄像头界面宽高
        RelativeLayout.LayoutParams leftCloseCameraViewLp = (RelativeLayout.LayoutParams) mVideoChatLeftClosedCameraView
                .getLayoutParams();
        leftCloseCameraViewLp.width = UIUtils.getScreenWidth(this) / 2;
        leftCloseCameraViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mVideoChatLeftClosedCameraView.setLayoutParams(leftCloseCameraViewLp);
        QLog.w(TAG, 2, "mVideoChatLeftClosedCameraView width: " + leftCloseCameraViewLp.width
                       + ", height: " + leftCloseCameraViewLp.height);
        // 本地窗口宽高
        RelativeLayout.LayoutParams rightVideoViewLp = (RelativeLayout.LayoutParams) mSelfGlView
                .getLayoutParams();
        rightVideoViewLp.width = UIUtils.getScreenWidth(this) / 2;
        rightVideoViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mSelfGlView.setLayoutParams(rightVideoViewLp);
        mSelfGlView.updateLayoutParams(rightVideoViewLp);
        QLog.w(TAG, 2,
                "mSelfGlView width: " + rightVideoViewLp.width + ", height: " + rightVideoViewLp.height);
        RelativeLayout.LayoutParams rightCloseCameraViewLp = (RelativeLayout.LayoutParams) mVideoChatRightClosedCameraView
                .getLayoutParams();
        rightCloseCameraViewLp.width = UIUtils.getScreenWidth(this) / 2;
        rightCloseCameraViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mVideoChatRightClosedCameraView.setLayoutParams(rightCloseCameraViewLp);
        QLog.w(TAG, 2, "mVideoChatRightClosedCameraView width: " + rightCloseCameraViewLp.width
                       + ", height: " + rightCloseCameraViewLp.height);
    }

    /**
     * 改变对方视频窗口的显示
     *
     * @param status
     */
    protected void changePeerViewVisibility(CameraStatus status) {
        // CLOSE and LOADING both hide the peer GL view, using INVISIBLE so it keeps its layout
        // space, and mark the peer as closed. Only OPEN, sent on the first received frame, clears
        // the flag.
        switch (status) {
            case CLOSE:
                mPeerGlView.setVisibility(View.INVISIBLE);
                mVideoChatLeftClosedCameraView.setVisibility(View.VISIBLE);
                mVideoChatLeftClosedCameraView.setMode(CameraStatus.CLOSE);
                mPeerViewIsClosed = true;
                break;
            case LOADING:
                mPeerGlView.setVisibility(View.INVISIBLE);
                mVideoChatLeftClosedCameraView.setVisibility(View.VISIBLE);
                mVideoChatLeftClosedCameraView.setMode(CameraStatus.LOADING);
                mPeerViewIsClosed = true;
                break;
            case OPEN:
                mPeerGlView.setVisibility(View.VISIBLE);
                mVideoChatLeftClosedCameraView.setVisibility(View.INVISIBLE);
                mPeerViewIsClosed = false;
                break;
            default:
                break;
        }
        QLog.e(TAG, 2, "changePeerViewVisibility mPeerViewIsClosed: " + mPeerViewIsClosed
                       + ", status: " + status);
        QLog.w(TAG, 2, "mPeerGlView visible: " + mPeerGlView.getVisibility());
    }

    /**
     * 修改对方窗口尺寸
     *
     * @param isFullScreen 是否全屏 true：全屏 false: 非全屏
     */
    protected void changePeerViewSize(boolean isFullScreen) {
        // Only the placeholder's width is set here: full screen width, or half of it (1920 or 960
        // on a 1920 px screen). The GL view sizes itself through setFullScreen. The new state is
        // saved first so that onFullScreenChange can toggle it.
        QLog.e(TAG, 2, "changePeerViewSize mPeerViewIsFullSceen: " + mPeerViewIsFullSceen
                       + ", isFullScreen: " + isFullScreen + " , visible: "
                       + mPeerGlView.getVisibility());
        mPeerViewIsFullSceen = isFullScreen;
        if (isFullScreen) { // 全屏
            mPeerGlView.setFullScreen(true);
            RelativeLayout.LayoutParams leftCloseCameraViewLp = (RelativeLayout.LayoutParams) mVideoChatLeftClosedCameraView
                    .getLayoutParams();
            leftCloseCameraViewLp.width = UIUtils.getScreenWidth(this);
            mVideoChatLeftClosedCameraView.setLayoutParams(leftCloseCameraViewLp);
            QLog.w(TAG, 2, "mVideoChatLeftClosedCameraView width: " + leftCloseCameraViewLp.width
                           + ", height: " + leftCloseCameraViewLp.height);
        } else { // 半屏
            mPeerGlView.setFullScreen(false);
            RelativeLayout.LayoutParams leftCloseCameraViewLp = (RelativeLayout.LayoutParams) mVideoChatLeftClosedCameraView
                    .getLayoutParams();
            leftCloseCameraViewLp.width = UIUtils.getScreenWidth(this) / 2;
            mVideoChatLeftClosedCameraView.setLayoutParams(leftCloseCameraViewLp);
            QLog.w(TAG, 2, "mVideoChatLeftClosedCameraView width: " + leftCloseCameraViewLp.width
                           + ", height: " + leftCloseCameraViewLp.height);
        }
    }

    /**
     * 改变自己视频窗口显示
     *
     * @param status
     */
    protected void changeSelfViewVisibility(CameraStatus status) {
        QLog.e(TAG, 2,
                "changeSelfViewVisibility mSelfViewIsClosed: " + mSelfViewIsClosed + ", status: " + status);
        // Same pattern as the peer side, but NOCAMERA replaces LOADING. OPEN also raises the self
        // GL view's z-order by one on every call, keeping it above the peer view.
        switch (status) {
            case CLOSE:
                mSelfGlView.setVisibility(View.INVISIBLE);
                mVideoChatRightClosedCameraView.setVisibility(View.VISIBLE);
                mVideoChatRightClosedCameraView.setMode(CameraStatus.CLOSE);
                mSelfViewIsClosed = true;
                break;
            case NOCAMERA:
                mSelfGlView.setVisibility(View.INVISIBLE);
                mVideoChatRightClosedCameraView.setVisibility(View.VISIBLE);
                mVideoChatRightClosedCameraView.setMode(CameraStatus.NOCAMERA);
                mSelfViewIsClosed = true;
                break;
            case OPEN:
                mSelfGlView.setVisibility(View.VISIBLE);
                mVideoChatRightClosedCameraView.setVisibility(View.INVISIBLE);
                mSelfViewIsClosed = false;
                int zorder = mSelfGlView.getGLVideoView().getZOrder();
                mSelfGlView.getGLVideoView().setZOrder(zorder + 1);
                QLog.w(TAG, 2,
                        "mSelfGlView visible: " + mSelfGlView.getVisibility() + ",zorder: " + zorder);
                break;
            default:
                break;

        }
    }

    /**
     * 修改本地摄像头所在位置
     *
     * @param isAlignRight true:对齐右边 false：撑满全屏
     */
    protected void changeSelfViewSize(boolean isAlignRight) {
        // Aligned right, the self placeholder becomes a 200x150 dp box and its contents shrink to
        // 0.4. Otherwise it goes back to half width, full height and scale 1.0. onFullScreenChange
        // passes the negation of the current flag, so this toggles together with
        // changePeerViewSize.
        QLog.e(TAG, 2, "changeSelfViewSize mSelfViewIsAlignRight: " + mSelfViewIsAlignRight
                       + ", isAlignRight: " + isAlignRight + " , visible: "
                       + mSelfGlView.getVisibility());
        mSelfViewIsAlignRight = isAlignRight;
        float alignZoom = 0.4f; // 对齐右边时关闭摄像头界面的缩小比例
        if (isAlignRight) { // 对齐右边
            mSelfGlView.setAlignRight(true);
            RelativeLayout.LayoutParams rightCloseCameraViewLp = (RelativeLayout.LayoutParams) mVideoChatRightClosedCameraView
                    .getLayoutParams();
            rightCloseCameraViewLp.width = UIUtils.dip2px(this, 200.0f);
            rightCloseCameraViewLp.height = UIUtils.dip2px(this, 150.0f);
            mVideoChatRightClosedCameraView.setLayoutParams(rightCloseCameraViewLp);
            mVideoChatRightClosedCameraView.zoomSize(alignZoom);
            QLog.w(TAG, 2,
                    "mVideoChatRightClosedCameraView width: " + rightCloseCameraViewLp.width + ", height: "
                            + rightCloseCameraViewLp.height);
        } else { // 半屏
            mSelfGlView.setAlignRight(false);
            RelativeLayout.LayoutParams rightCloseCameraViewLp = (RelativeLayout.LayoutParams) mVideoChatRightClosedCameraView
                    .getLayoutParams();
            rightCloseCameraViewLp.width = UIUtils.getScreenWidth(this) / 2;
            rightCloseCameraViewLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mVideoChatRightClosedCameraView.setLayoutParams(rightCloseCameraViewLp);
            mVideoChatRightClosedCameraView.zoomSize(1.0f);
            QLog.w(TAG, 2,
                    "mVideoChatRightClosedCameraView width: " + rightCloseCameraViewLp.width + ", height: "
                            + rightCloseCameraViewLp.height);
        }

        // 将自己视频图层zorder调整为最上层
        if (mSelfGlView.getVisibility() == View.VISIBLE) {
            QLog.w(TAG, 2,
                    "mSelfGlView bring to front before zorder: " + mSelfGlView.getGLVideoView().getZOrder());
            mSelfGlView.getGLVideoView().setZOrder(mSelfGlView.getGLVideoView().getZOrder() + 1);
            QLog.w(TAG, 2,
                    "mSelfGlView bring to front after zorder: " + mSelfGlView.getGLVideoView().getZOrder());
        }
    }

    /**
     * 延时显示关闭摄像头UI
     */
    private void postDelayShowFriendClosedCamera() {
        // After 30 s, a peer placeholder that is still visible in a mode other than CLOSE (such as
        // LOADING) switches to CLOSE. On the normal path, onDestroy's removeCallbacksAndMessages
        // cancels the pending task.
        mHandler.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        if (mVideoChatLeftClosedCameraView.getVisibility() == View.VISIBLE
                                && mVideoChatLeftClosedCameraView.getMode() != CameraStatus.CLOSE) {
                            mVideoChatLeftClosedCameraView.setMode(CameraStatus.CLOSE);
                        }
                    }
                }, 30 * 1000);
    }

    private void initView() {
        // Contact data used for the name and head image. The name comes from the "rename"
        // preferences, keyed by the uin as a string, and falls back to the contact's remark.
        TXContactInfo contactInfo = VideoController.getInstance().getTXContactInfo(mPeerId);
        mTvNick = (TextView) findViewById(R.id.tv_nick);
        SharedPreferences sp = getSharedPreferences("rename", 0);
        //获取修改的备注名
        String remark = sp.getString(String.valueOf(contactInfo.uin), contactInfo.remark);
        mTvNick.setText(remark);
        mTvDis = (TextView) findViewById(R.id.tv_dis);
        //显示发起人头像
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        //加载头像
        ImageLoader.getInstance().loadImages(contactInfo.headUrl, this
                , new ImageLoader.IImageLoadCallback() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        if (bitmap != null) {
                            mFriendHeadIcon = new BitmapDrawable(bitmap);
                            if (mVideoChatLeftClosedCameraView != null) {
                                mVideoChatLeftClosedCameraView
                                        .setBackgroundDrawable(mFriendHeadIcon);
                            }
                        }
                    }
                });
        ImageLoader.getInstance().loadImages(contactInfo.headUrl, mIvHead);
        //网络提示
        mTvNetTips = (TextView) findViewById(R.id.tv_tips);
        //无摄像头提示
        mTextNoCam = (TextView) findViewById(R.id.tv_no_camera);
        //呼叫按钮
        mVideoChatRequestView = (VideoChatRequestView) findViewById(R.id.ll_vc_req_btn_cancel);
        mVideoChatRequestView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // 是否接听按钮
        mVideoChatAcceptView = (VideoChatAcceptView) findViewById(R.id.ll_vc_ac_rej);
        // Accept only sends acceptRequest. The screen switches to the connected state later, when
        // channelready arrives. Reject calls finish, which rejects the call because closeMode is
        // still MODE_REJECT and the call is not connected.
        mVideoChatAcceptView.setOnClickListener(new VideoChatAcceptView.OnClickListener() {

            @Override
            public void onClickAccept(View v) {
                VideoController.getInstance().acceptRequest(mPeerId);
            }

            @Override
            public void onClickReject(View v) {
                finish();
            }

        });
        // 挂断和视频通话按钮
        mVideoChatAlreadyBtnView = (VideoChatAlreadyBtnView) findViewById(R.id.ll_vc_btns);
        mVideoChatAlreadyBtnView.setOnClickListener(new VideoChatAlreadyBtnView.OnClickListener() {

            /**
             * 转给对方解锁
             */
            @Override
            public void onActionUnLock() {
                // Sends a transfer message to the peer, given as a long, with two fixed codes.
                VideoController.getInstance().sendTransferMsg(Long.parseLong(mPeerId), 5, 1);
            }

            @Override
            public void onMuteChange(boolean isMute) {
                VideoController.getInstance().setAudioInputMute(isMute, mPeerId);
            }

            @Override
            public void onCloseCamera(boolean isCloseCamera) {
                // Closing stops the current camera feed, pauses sending on the controller's thread
                // and shows the self placeholder. Reopening uses the first camera. Because
                // mSelfViewIsClosed was set on close, openCamera runs even when the din matches
                // lastDin.
                if (isCloseCamera) {
                    closeCamera();
                    VideoController.getInstance().execute(pauseVideo);
                    changeSelfViewVisibility(CameraStatus.CLOSE);
                } else {
                    if (mVideoChatCameraSelectView.getFirstCamera() != null) {
                        IPCCameraInfo info = mVideoChatCameraSelectView.getFirstCamera();
                        setRenderUin(info);
                        openCamera(info);
                    }
                    VideoController.getInstance().execute(resumeVideo);
                    changeSelfViewVisibility(CameraStatus.OPEN);
                }
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onFullScreenChange() {
                // Toggles the peer full-screen state and the self right-aligned state together.
                changePeerViewSize(mPeerViewIsFullSceen ? false : true);
                changeSelfViewSize(mSelfViewIsAlignRight ? false : true);
            }

            @Override
            public void onDefinitionChange(int definition) {
                // Saved first so that the definition is also reapplied on the next channelready.
                currentDefinition = definition;
                VideoController.getInstance().setVideoModeType(Long.valueOf(mPeerId), definition);
            }

            @Override
            public void onSelectCamera() {
                mVideoChatCameraSelectView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPurchaseCamera() {
                try {
                    Intent intent = new Intent();

                    ComponentName cn = new ComponentName("com.hisense.hitv.shopping",
                            "com.hisense.hitv.shopping.activity.ThirdPartnerEntryActivity");
                    // 购买摄像头
                    intent.putExtra("shoppingParam", "{\"type\":\"4\", \"id\":\"0\", \"topicCode\":\"camera\",\"name\":\"topicName\" }");

                    intent.setComponent(cn);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        //摄像头选择
        mVideoChatCameraSelectView = (VideoChatCameraSelectView) findViewById(R.id.vc_camera_select_view);
        mVideoChatCameraSelectView.setOnClickListener(new VideoChatCameraSelectView.OnClickListener() {

            @Override
            public void onClick(View v, IPCCameraInfo cameraInfo) {
                // A null selection is ignored. After opening the chosen camera, focus returns to
                // the SELECT button; the selector view is not hidden here.
                if (cameraInfo != null) {
                    setRenderUin(cameraInfo);
                    openCamera(cameraInfo);
                    mVideoChatAlreadyBtnView.requestOnSpecView(VideoChatAlreadyBtnView.VideoChatBtnId.SELECT);
                }
            }

        });

        mLogInfo = (TextView) findViewById(R.id.logInfo);

        //onCreate时，设置呼叫提示文字
        if (mIsReceiver) {
            mTvDis.setText("对方请求与您视频通话...");
            mVideoChatAcceptView.requestOnSpecView();
        } else {
            mVideoChatRequestView.requestOnSpecView();
        }
    }

    /**
     * 设置本地渲染信息
     *
     * @param info
     */
    private void setRenderUin(IPCCameraInfo info) {
        // A din above 0 renders that device's stream. Otherwise (0 or negative) the view renders
        // the device's own din, so din 0 maps to mSelfDin. A null camera leaves the render uin
        // unchanged.
        if (info != null) {
            if (info.din > 0) {
                mSelfGlView.setRenderUin(String.valueOf(info.din));
            } else {
                mSelfGlView.setRenderUin(mSelfDin);
            }
        }
    }

    /**
     * 初始化intent filter
     *
     * @return
     */
    protected IntentFilter initIntentFilter() {
        // Each action here has a branch in BroadcastHandler. The method is protected so subclasses
        // can add actions, and they then receive those intents through onReceive. onCreate
        // registers the receiver with a permission, so only senders holding it are delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("tencent.av.v2q.StopVideoChat");
        filter.addAction("com.tencent.device.videocontroller.netmonitorinfo");
        filter.addAction("com.tencent.device.videocontroller.channelready");
        filter.addAction("com.tencent.device.videocontroller.videonetlevel");
        filter.addAction("com.tencent.device.videocontroller.videonetbad");
        filter.addAction("com.tencent.device.videocontroller.videonetgood");
        filter.addAction("com.tencent.device.videocontroller.videoqosnotify");
        filter.addAction("ACTION_CLOSE_CAMERA");
        filter.addAction("ACTION_OPEN_CAMERA");
        filter.addAction("ACTION_RECEIVE_FIRST_FRAME");
        filter.addAction("BinderListChange");
        filter.addAction("OnFriendListChange");
        filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        filter.addAction("android.intent.action.ACTION_SHUTDOWN");
        return filter;
    }

    @Override
    public void onResume() {
        // Returning to the screen removes the service's float view and sets its showing process to
        // 1. It also resets the peer render uin, which picks up an mPeerId replaced in onCreate.
        QLog.w(TAG, 2, "onResume");
        super.onResume();

        QLog.w("monitorIPC", 4, " VideoChatBaseActivity onResume here mVideoConnected is "
                + mVideoConnected);

        if (VideoService.getInstance() != null) {
            VideoService.getInstance().removeFloatView();
            VideoService.getInstance().setShowingProcess(1);
        }
        mPeerGlView.setRenderUin(mPeerId);
    }

    @Override
    protected void onPause() {
        QLog.w(TAG, 2, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        QLog.w(TAG, 2, "onStop");
        // The showing process is set to 0 only while a connected call is moving to the background,
        // not while finishing. isStoped is read by channelready to decide whether to show the
        // float view.
        if (mVideoConnected && VideoService.getInstance() != null && !isFinishing()) {
            VideoService.getInstance().setShowingProcess(0);
        }
        super.onStop();
        isStoped = true;
    }

    private boolean isStoped;

    @Override
    protected void onStart() {
        super.onStart();
        isStoped = false;
    }

    /**
     * 初始化GlView
     */
    void initQQGlView() {
        // This must run after initView: it adds to mVideoChatCameraSelectView and
        // mVideoChatAlreadyBtnView, which initView finds. The background uses the service's bitmap
        // when one exists, otherwise a bundled drawable. A click on the frame toggles the log
        // text.
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "initQQGlView");
        }
        mDeviceVideoFrameLayout = (DeviceVideoFrameLayout) findViewById(R.id.dv_framelayout);
        Bitmap bitmap = VideoService.getBackgroundBitmap();
        if (bitmap != null) {
            mDeviceVideoFrameLayout.setBackground(bitmap);
        } else {
            mDeviceVideoFrameLayout.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.background));
        }
        mDeviceVideoFrameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLogInfo.getVisibility() == View.VISIBLE) {
                    mLogInfo.setVisibility(View.INVISIBLE);
                } else {
                    mLogInfo.setVisibility(View.VISIBLE);
                }
            }

        });
        mVideoChatParentView = findViewById(R.id.vc_view);
        mPeerGlView = (DeviceVideoView) findViewById(R.id.dv_friend); // 摄像头1
        mSelfGlView = (DeviceVideoView) findViewById(R.id.dv_self); // 摄像头2
        mSelfGlView.setBackground(R.drawable.bg_self_loading);
        mPeerGlView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mPeerGlView.setMirror(false);// 设置不是镜像

        mSelfGlView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mPeerGlView.setRenderUin(mPeerId);
        mSelfGlView.setRenderUin(mSelfDin);
        mSelfGlView.setMirror(false);// 设置本地视频不是镜像

        mVideoChatLeftClosedCameraView = (VideoChatLeftClosedCameraView) findViewById(R.id.rl_friend_closed_camera);
        mVideoChatLeftClosedCameraView.setBackgroundDrawable(mFriendHeadIcon);
        mVideoChatRightClosedCameraView = (VideoChatRightClosedCameraView) findViewById(R.id.rl_self_closed_camera);

        initQQGlViewSize(); // 设置视频界面大小

        // 海信版本默认全屏
        if (CommonApplication.isHisenseVersion()) {
            QLog.w(TAG, 2, "hisense version use fullscreen default");
            changePeerViewSize(true);
            changeSelfViewSize(true);
        }
        // With a local camera present, the self placeholder starts in CLOSE mode. An entry with
        // only its remark set is added to the selector, and the close-camera button is shown.
        if (VideoController.getInstance().isHasLocalCam()) { // 存在本地摄像头
            mVideoChatRightClosedCameraView.setMode(CameraStatus.CLOSE);
            IPCCameraInfo cameraInfo = new IPCCameraInfo();
            cameraInfo.remark = "本地摄像头";
            mVideoChatCameraSelectView.addCamera(cameraInfo);
            QLog.e(TAG, 2, "添加本地摄像头");
            mVideoChatAlreadyBtnView.setCloseCameraViewVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // On the receiving side, a call record is broadcast. A connected call gets type 6 and a
        // duration in seconds; for example, 65,400 ms since channelTime gives 65. A call that
        // never connected gets type 7.
        isOver = true;
        // 被叫方结束时，广播通话记录消息
        if (mIsReceiver) {
            TXMessageInfo msg = new TXMessageInfo();
            if (channelTime > 0) {
                int duration = (int) ((System.currentTimeMillis() - channelTime) / 1000);
                msg.duration = duration;
                msg.type = 6;
            } else {
                msg.type = 7;
            }
            msg.status = 1;
            msg.readed = true;
            msg.sender = mPeerId;
            msg.time = System.currentTimeMillis();
            msg.receiver = new ArrayList<String>(1);
            msg.receiver.add(mSelfDin);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msg", msg);
            Intent intent = new Intent("ACTION_ON_RECEIVE_MSG");
            intent.putExtras(bundle);
            sendBroadcast(intent, CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT);
        }
        // The float view exists only for connected calls, so it is removed only then.
        if (mVideoConnected && VideoService.getInstance() != null) { // 移除悬浮窗
            VideoService.getInstance().removeFloatView();
        }
        // mBroadcastHandler is null when onCreate returned before registering it, so that case
        // skips unregistering.
        if (mBroadcastHandler != null) {
            unregisterReceiver(mBroadcastHandler);
        }
        if (justClose) {
            super.onDestroy();
        } else {
            // closeVideoChat may already have run from finish; the mVideoClosed flag stops a
            // second controller call. Clearing the handler cancels the 30 s placeholder task and
            // the panel checker before the delayed process exit.
            closeVideoChat();
            if (mPeerGlView != null) {
                mPeerGlView.setRenderUin(null);
                mSelfGlView.setRenderUin(null);
            }
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
            VideoService.isActivityRunning = false;
            VideoEventController.delayExitProcess(); // 退出进程
        }
    }

    /**
     * 关闭音视频聊天
     */
    private void closeVideoChat() {
        // The call is rejected only if this side received it, it never connected and closeMode is
        // still MODE_REJECT. Every other case closes it. For example, a caller cancelling before
        // an answer goes to closeVideo.
        if (!mVideoClosed) {
            VideoController.getInstance().stopRing();
            if (mIsReceiver && !mVideoConnected && (closeMode == MODE_REJECT)) {
                // 拒绝视频聊天
                VideoController.getInstance().rejectRequest(mPeerId);
            } else {
                // 关闭视频聊天
                VideoController.getInstance().closeVideo(mPeerId);
            }
            mVideoClosed = true;
        }
    }

    @Override
    public void finish() {
        Log.i(TAG, "finish");
        // Every finish, including the early returns in onCreate and the tone callbacks, ends the
        // call here rather than waiting for onDestroy.
        super.finish();
        closeVideoChat();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open camera selector and refocuses the SELECT button. Otherwise it
        // asks for confirmation before quitting.
        if (mVideoChatCameraSelectView.getVisibility() == View.VISIBLE) {
            mVideoChatCameraSelectView.setVisibility(View.GONE);
            mVideoChatAlreadyBtnView.requestOnSpecView(VideoChatAlreadyBtnView.VideoChatBtnId.SELECT);
        } else {
            showQuitDialog();
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        QLog.w(TAG, 2,
                "dispatchKeyEvent keyCode: " + event.getKeyCode() + ",action: " + event.getAction());
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QLog.w(TAG, 2, "onKeyDown keyCode: " + keyCode);
        // MENU toggles the log only in debug builds and is always consumed. While the selector is
        // open, keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (CommonApplication.DEBUG) { // 调试版本显示LOG信息
                if (mLogInfo.getVisibility() == View.VISIBLE) {
                    mLogInfo.setVisibility(View.INVISIBLE);
                } else {
                    mLogInfo.setVisibility(View.VISIBLE);
                }
            }
        } else if (mVideoChatCameraSelectView.getVisibility() == View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        } else {
            // When connected with the panel hidden, the first key only shows the panel and is
            // consumed. Later keys reset lastClickTime, which keeps the panel alive.
            if (mVideoConnected && !isShowBtnPanel) { // 当前没有显示面板
                showBtnPanel();
                return true;
            } else {
                lastClickTime = System.currentTimeMillis();
                switch (keyCode) {
                    // Each of the three button views gets the same focus step. Left is -1 and
                    // right is +1.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        mVideoChatAlreadyBtnView.changeCurFocusPos(-1);
                        mVideoChatRequestView.changeCurFocusPos(-1);
                        mVideoChatAcceptView.changeCurFocusPos(-1);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        mVideoChatAlreadyBtnView.changeCurFocusPos(1);
                        mVideoChatRequestView.changeCurFocusPos(1);
                        mVideoChatAcceptView.changeCurFocusPos(1);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // In full screen, down and up move focus like right and left. Otherwise
                        // the self placeholder's key listener is updated with the focused button,
                        // and the key goes to default handling.
                        if (mPeerViewIsFullSceen) { // 全屏模式下，切换焦点
                            mVideoChatAlreadyBtnView.changeCurFocusPos(1);
                            mVideoChatRequestView.changeCurFocusPos(1);
                            mVideoChatAcceptView.changeCurFocusPos(1);
                        } else {
                            View curFocusView = mVideoChatAlreadyBtnView.getCurFocusView();
                            if (curFocusView != null) {
                                mVideoChatRightClosedCameraView.updateKeyListener(curFocusView);
                            }
                            return super.onKeyDown(keyCode, event);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (mPeerViewIsFullSceen) {
                            mVideoChatAlreadyBtnView.changeCurFocusPos(-1);
                            mVideoChatRequestView.changeCurFocusPos(-1);
                            mVideoChatAcceptView.changeCurFocusPos(-1);
                        } else {
                            View curFocusView = mVideoChatAlreadyBtnView.getCurFocusView();
                            if (curFocusView != null) {
                                mVideoChatRightClosedCameraView.updateKeyListener(curFocusView);
                            }
                            return super.onKeyDown(keyCode, event);
                        }
                        break;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
                return true;
            }
        }
        return true;
    }

    private long lastClickTime;
    private boolean isShowBtnPanel;
    /**
     * Polls every 500 ms and hides the panel once 5 s pass with no key. For example, with keys at
     * 0 s and 3 s, the first check at 5 s sees 2 s and polls again; the panel hides at about 8 s.
     * While lastClickTime is 0 it keeps polling.
     */
    private Runnable checkPanelShownTask = new Runnable() {

        @Override
        public void run() {
            if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime >= 5 * 1000) {
                dismissBtnPanel();
            } else {
                mHandler.postDelayed(checkPanelShownTask, 500);
            }
        }
    };

    /**
     * 显示按钮面板
     */
    private void showBtnPanel() {
        // The panel exists only after the call connects. Showing it resets the idle timer and
        // schedules the first check 5 s later.
        QLog.w(TAG, 2, "showBtnPanel keyCode: ");
        if (mVideoConnected) { // 连接成功后才有按钮面板
            lastClickTime = System.currentTimeMillis();
            mVideoChatAlreadyBtnView.setVisibility(View.VISIBLE);
            mVideoChatAlreadyBtnView.requestOnCurFocusView();
            isShowBtnPanel = true;
            mHandler.postDelayed(checkPanelShownTask, 5 * 1000);
        }
    }

    /**
     * 隐藏按钮面板
     */
    private void dismissBtnPanel() {
        // Focus moves to the network tip view so that remote keys do not land on the hidden
        // buttons. The FocusLogUtil calls log the focus before and after.
        if (mVideoConnected) { // 连接成功后才有按钮面板
            mVideoChatAlreadyBtnView.setVisibility(View.GONE);
            isShowBtnPanel = false;
            FocusLogUtil.getCurFocusView(this);
            mTvNetTips.requestFocus();
            FocusLogUtil.logFocusState(mTvNetTips);
            FocusLogUtil.getCurFocusView(this);
        }
    }

    /**
     * 退出程序选择对话框
     */
    void showQuitDialog() {
        // Confirming finishes the activity and so ends the call. Cancelling leaves everything as
        // it was.
        showActionSheet(new ActionSheetUtil.MenuListener() {

            @Override
            public void onEnter() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        }, "确认退出吗？");
    }

    /**
     * One receiver handles every action in initIntentFilter. After its branch runs, it passes the
     * intent to the activity's onReceive hook, unless the videonetbad branch returns early.
     */
    class BroadcastHandler extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, VideoController.getInstance().mCurrentUinType + "");
            if (intent.getAction().equalsIgnoreCase("tencent.av.v2q.StopVideoChat")) {
                Log.e(TAG, "onReceive BroadcastHandler " + action);
                // The reason defaults to 30 when the extra is missing. closeMode becomes
                // MODE_CLOSE so that the coming finish closes rather than rejects. Each reason
                // plays a tone and finishes on completion; reason 8 also closes the video at once
                // and sets isOver.
                final int reason = intent.getIntExtra("reason", 30);
                Log.d(TAG, "recv broadcast : AVSessionClose reason = " + reason);
                closeMode = MODE_CLOSE;
                if (VideoService.getInstance() != null) {
                    VideoService.getInstance().setFloatViewNoCamera(true);
                }
                switch (reason) {
                    case 2:
                        VideoController.getInstance().stopRing();
                        VideoController.getInstance().startRing(R.raw.qav_video_canntacpt,
                                2,
                                new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        finish();
                                    }

                                });
                        break;
                    case 8:
                        VideoController.getInstance().closeVideo(mPeerId);
                        VideoController.getInstance().stopRing();
                        VideoController.getInstance().startRing(R.raw.qav_video_canntacpt,
                                2,
                                new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        finish();
                                    }

                                });
                        isOver = true;
                        break;
                    default:
                        VideoController.getInstance().stopRing();
                        VideoController.getInstance().startRing(R.raw.qav_video_close,
                                1,
                                new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        finish();
                                    }

                                });
                        break;

                }
            } else if (intent.getAction().equalsIgnoreCase("com.tencent.device.videocontroller.netmonitorinfo")) {// 网络事件
                // Network monitor text is shown in the log view, which is toggled by a frame click
                // or MENU in debug builds.
                String msg = intent.getStringExtra("msg");
                if (mLogInfo != null) {
                    mLogInfo.setText(msg);
                    String s = DateUtil.getDate() + "\r\n" + msg;
                    if (!TextUtils.isEmpty(VideoService.mUSBPATH) && !mIsShowLog) {
                        mIsShowLog = true;
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("com.tencent.device.videocontroller.channelready")) {
                Log.e(TAG, "onReceive BroadcastHandler " + action);
                // The call is now live. This records the start time, shows the button panel and
                // video area, and hides the calling UI. With more than one camera the selector
                // opens, otherwise focus goes to CANCEL. The ring stops and vibration restarts. A
                // stopped screen gets a float view. The definition is applied and the first camera
                // opened.
                if (VideoController.getInstance().mIsAudioCall) {
                    changePeerViewVisibility(CameraStatus.CLOSE); // 音频通话时显示对方关闭摄像头
                }
                mVideoConnected = true;
                channelTime = System.currentTimeMillis();
                showBtnPanel();
                mVideoChatParentView.setVisibility(View.VISIBLE);
                mVideoChatRequestView.setVisibility(View.GONE);
                mVideoChatAcceptView.setVisibility(View.GONE);
                mTvNick.setVisibility(View.GONE);
                mTvDis.setVisibility(View.GONE);
                mIvHead.setVisibility(View.GONE);
                if (mVideoChatCameraSelectView.size() > 1) {
                    // 多个摄像头时显示摄像头选择
                    mVideoChatAlreadyBtnView.setSelectCameraViewVisibility(View.VISIBLE);
                    mVideoChatCameraSelectView.setVisibility(View.VISIBLE);
                } else {
                    mVideoChatAlreadyBtnView.requestOnSpecView(VideoChatAlreadyBtnView.VideoChatBtnId.CANCEL);
                }
                VideoController.getInstance().stopRing();
                VideoController.getInstance().stopVibrates();
                VideoController.getInstance().startVibrates();
                if (mVideoConnected && VideoService.getInstance() != null && isStoped) {
                    // 界面不可见时显示悬浮窗
                    VideoService.getInstance().showFloatView(mPeerId,
                            !mSelfViewIsClosed, mPeerViewIsClosed);
                }
                VideoController.getInstance().setVideoModeType(Long.valueOf(mPeerId), currentDefinition);
                Log.d(TAG, "lastDin is: " + lastDin + ", isHasLocalCam: "
                        + VideoController.getInstance().isHasLocalCam());
                setRenderUin(mVideoChatCameraSelectView.getFirstCamera());
                openCamera(mVideoChatCameraSelectView.getFirstCamera());


            } else if (action.equals("BinderListChange")
                    || action.equals("OnFriendListChange")) {
                // The peer is no longer a binder or device friend after a list change, so the call
                // ends.
                if (!VideoController.getInstance()
                        .isBinderOrDeviceFriend(Long.valueOf(mPeerId))) {
                    finish();
                }
            } else if (intent.getAction().equals("com.tencent.device.videocontroller.videonetlevel")) {
                // Missing extras default to level 1. A level 3 on a visible peer feed takes
                // priority over one on the own feed. Only videonetgood hides the tip again.
                if (!isOver) {
                    // 分别展示每路画面网络状态
                    int s2cPeerNetLevel = intent.getIntExtra("peerNetLevel", 1);
                    int s2cSelfNetLevel = intent.getIntExtra("selfNetLevel", 1);
                    if (!mPeerViewIsClosed && s2cPeerNetLevel == 3) {
                        mTvNetTips.setVisibility(View.VISIBLE);
                        mTvNetTips.setText("对方信号不稳定");
                    } else if (!mSelfViewIsClosed && s2cSelfNetLevel == 3) {
                        mTvNetTips.setVisibility(View.VISIBLE);
                        mTvNetTips.setText("你的信号不稳定");
                    }
                }
            } else if (intent.getAction().equals("com.tencent.device.videocontroller.videonetbad")) {
                if (!isOver && mPeerViewIsClosed) {
                    return;
                }
            } else if (intent.getAction().equals("com.tencent.device.videocontroller.videonetgood")) {
                mTvNetTips.setVisibility(View.GONE);
            } else if (intent.getAction().equals("ACTION_CLOSE_CAMERA")) {
                Log.e(TAG, "onReceive BroadcastHandler " + action);
                changePeerViewVisibility(CameraStatus.CLOSE);// 对方关闭摄像头
            } else if (intent.getAction().equals("ACTION_OPEN_CAMERA")) {
                Log.e(TAG, "onReceive BroadcastHandler " + action);
                changePeerViewVisibility(CameraStatus.LOADING); // 对方打开摄像头
            } else if (intent.getAction().equals("ACTION_RECEIVE_FIRST_FRAME")) {
                Log.d(TAG, "ACTION_RECEIVE_FIRST_FRAME");
                changePeerViewVisibility(CameraStatus.OPEN);// 接收到第一帧视频
            } else if (intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF") || intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
                finish();
            }
            VideoChatBaseActivity.this.onReceive(context, intent);
        }

    }

    /**
     * Empty hook for subclasses. It runs after the base handling of each broadcast that reaches
     * the end of BroadcastHandler.onReceive.
     */
    protected void onReceive(Context context, Intent intent) {

    }

    /**
     * Starts at -1, matching no camera, so the first openCamera always takes the switching branch
     * instead of the resume branch.
     */
    private long lastDin = -1; // 最后选择的摄像头din 默认-1 本地为0

    /**
     * 关闭摄像头
     */
    public void closeCamera() {
        // Stops whatever feed is active: pauses local sending, clears rendered frames, flushes the
        // self view and stops the LAN stream for lastDin. lastDin is kept, so reopening the same
        // camera takes openCamera's resume branch.
        mDeviceVideoFrameLayout.pauseSendDataSoftMode(); // 暂停本地摄像头数据发送
        GraphicRenderMgr.getInstance().clearCameraFrames(); // 关闭摄像头时清除渲染
        mSelfGlView.flush();
        LANCommunicationController.stopVideoStream(lastDin);
    }

    /**
     * 打开摄像头
     *
     * @param cameraInfo
     */
    public void openCamera(final IPCCameraInfo cameraInfo) {
        // Runs only when the self view is closed or another din is chosen. For the same din, a LAN
        // camera restarts its stream, and din 0 or below resumes the local feed.
        if (cameraInfo != null) {
            if (mSelfViewIsClosed || lastDin != cameraInfo.din) {
                Log.e(TAG, "openCamera " + cameraInfo.din + " " + cameraInfo.remark + " lastDin:" + lastDin);
                if (lastDin == cameraInfo.din) {
                    if (lastDin > 0) {
                        LANCommunicationController.startVideoStream(lastDin);
                    } else {
                        // 重启视频采集
                        mDeviceVideoFrameLayout.resumeSendDataSoftMode(); // 打开本地摄像头显示
                        changeSelfViewVisibility(CameraStatus.OPEN);
                    }
                } else {
                    // When switching, the previous source is torn down first: a LAN camera has its
                    // frames cleared and its session closed, while the local one pauses sending.
                    // With lastDin -1 there is nothing to tear down.
                    if (lastDin > 0) { // 点击的摄像头与当前摄像头不是一个摄像头
                        // 清除渲染画面
                        GraphicRenderMgr.getInstance().clearCameraFrames();
                        // 关闭之前的音视频会话
                        LANCommunicationController.getInstance().closeCallAVSession();
                    } else if (lastDin == 0) {
                        mDeviceVideoFrameLayout.pauseSendDataSoftMode(); // 暂停本地摄像头数据发送
                    }

                    // Example: lastDin 0 and a camera with din 7 pauses the local feed, sets NFC
                    // mode and asks device 7 to connect; the self view is not switched to OPEN
                    // here. Choosing din 0 from -1 resumes the local feed and opens the self view.
                    if (cameraInfo.din != 0) {
                        mode = RUN_MODE_NFC;
                        LANCommunicationController.notifyDeviceConnect(cameraInfo.din, 5, 1);
                    } else {
                        mode = RUN_MODE_LOCAL;
                        mDeviceVideoFrameLayout.resumeSendDataSoftMode(); // 打开本地摄像头显示
                        changeSelfViewVisibility(CameraStatus.OPEN);
                    }
                }
                lastDin = cameraInfo.din;
                boolean isLocalMode = (mode == RUN_MODE_LOCAL);
                // Keeps the audio device's local flag in step with mode, only when it differs. If
                // no audio instance exists yet, the static field is set so that the value is there
                // later.
                if (isLocalMode != AudioDeviceInterface.isLocalMode) {
                    if (AudioDeviceInterface.getInstance() != null) {
                        AudioDeviceInterface.getInstance().setLocalMode(isLocalMode);
                    } else {
                        AudioDeviceInterface.isLocalMode = isLocalMode;
                    }
                }
                // Records the chosen camera with setFirst. Reopening after a close uses
                // getFirstCamera.
                mVideoChatCameraSelectView.setFirst(cameraInfo);
            }
        }
    }
}
