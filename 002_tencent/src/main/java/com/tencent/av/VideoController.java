/*
 * Runs a single shared controller for audio and video calls between this app and a peer, keeping
 * one call at a time. initVcController builds the native VcControllerImpl, links it to
 * GraphicRenderMgr through function pointers and registers a broadcast receiver that feeds
 * incoming signalling back into the controller. The call methods (request, accept, reject, ignore,
 * close) change a shared set of fields: mCurrentPeerId, mCurrentUinType and mIsAudioCall.
 * Signalling, reports and contact lookups go to the static ITXDeviceCoreService, with TXDeviceSDK
 * used when the service is null or throws. If setTXDeviceService runs before initVcController, the
 * self din and the signature come from the service; otherwise the din comes from TXDeviceSDK and
 * the signature is null.
 */
package com.tencent.av;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.av.audio.VcAudioManager;
import com.tencent.av.camera.AndroidCamera;
import com.tencent.av.camera.VcCamera;
import com.tencent.av.core.AbstractNetChannel;
import com.tencent.av.core.VcControllerImpl;
import com.tencent.av.core.VcSystemInfo;
import com.tencent.av.opengl.GraphicRenderMgr;
import com.tencent.av.thread.FutureListener;
import com.tencent.av.thread.ThreadPool;
import com.tencent.device.ITXDeviceCoreService;
import com.tencent.device.QLog;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.lan.LANCommunicationController;
import com.tencent.sharp.jni.TraeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A singleton network channel: sendSharpCMD sends outgoing commands through the device service,
 * and incoming buffers arrive by broadcast and go to receiveSharpVideoCall or receiveSharpVideoAck
 * on g_Instance.
 */
@SuppressLint("NewApi")
public class VideoController extends AbstractNetChannel
{
  private static final int AppType_Audio = 0;
  private static final int AppType_Audio_SwitchTer = 1;
  private static final int AppType_Video = 1;
  private static final int AppType_Video_SwitchTer = 0;
  public static final int DEFINITION_TYPE_CLEAR = 2;
  public static final int DEFINITION_TYPE_FLUENT = 1;
  public static final int QQ_DEVICE_CONNECT_TYPE = 1;
  private static final int RelationType_Discuss = 2;
  private static final int RelationType_Friends = 1;
  private static final int RelationType_Group = 3;
  private static final int RelationType_Temp = 4;
  public static final int UINTYPE_DEVICE = 4;
  public static final int UINTYPE_QQ = 1;
  static String TAG = "VideoController";
  private static int COMMUNICATION_TYPE_AUDIO = 1;
  private static int COMMUNICATION_TYPE_VIDEO;
  protected static VideoController g_Instance = null;
  static ITXDeviceCoreService mTXDeviceService = null;
  private static final byte[] NULL;
  /**
   * Both timing values are in seconds. The Timer receives them multiplied by 1000 as milliseconds,
   * and the timer task reports them unchanged as elapsed seconds.
   */
  private static long TIME_INTERVAL_REPORT;
  private static long TIME_TO_START_REPORT = 2400L;
  private static boolean mEnableHWDecoder = false;
  private static boolean mEnableHWEncoder = false;
  private BroadcastReceiver mBroadcastReceiver;
  Context mContext;
  private int mCurrentDefinitionType;
  /**
   * When this is non-null, a call is in progress. request and requestAudio refuse with -2 while it
   * is set, and endCall clears it.
   */
  public String mCurrentPeerId;
  private DeviceVideoEventListener mDeviceVideoEventListener;
  TraeHelper mTraeHelper;
  private VcAudioManager mVcAudioManager;
  private VcCamera mVcCamera;
  /**
   * Gates sendEncodedVideoFrame. endCall resets it to false.
   */
  protected boolean mVideoConnected;
  ThreadPool mThreadPool = new ThreadPool(1, 1);
  private Timer tmCommunication = null;
  private TimerTask tmTaskCommunication = null;
  private String strPeerUin = null;
  /**
   * Counts timer ticks since the last reportCommunicationTime. It is used to compute the elapsed
   * seconds sent in each report.
   */
  private int nOnTimeCnt = 0;
  private boolean mLanAudioAcc = false;
  private boolean mLanAudioFisrtFrame = true;
  public boolean mIsAudioCall = false;
  private boolean isHasLocalCam = false;
  /**
   * Stays null when initVcController runs with isVideoProcess false or native linking fails. Most
   * call methods then return -1 or do nothing.
   */
  VcControllerImpl mVcCtrl = null;
  /**
   * Set only after a successful full init. Together with a non-null mVcCtrl, it sends later
   * initVcController calls down the short update-only path.
   */
  String mSelfDin = null;
  public int mCurrentUinType = UINTYPE_QQ;
  /**
   * Keyed by the decimal string of a uin. onReceiveVideoBuffer records each sender's type here so
   * that sendSharpCMD replies with the same type.
   */
  private HashMap<String, Integer> mMapUinType = new HashMap<>(1);
  AudioManager mAudioMgr = null;
  AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;
  private MediaPlayer mediaPlayer = null;
  /**
   * Replays still owed by the current MediaPlayer ring. It is decremented in the completion
   * listener.
   */
  private int loopCount = 0;
  private boolean isVideoProcess;
  private SoundPool mSoundPool = null;
  private HashMap<Integer, Integer> mSoundRes = new HashMap<>();
  /**
   * -1 means no SoundPool stream, 0 means a sound is loading and should play when ready, and any
   * other value is the stream id returned by play.
   */
  private int mResIdPlaying = -1;
  
  /**
   * Each library is loaded on its own, so one missing library does not stop class loading. Native
   * calls that depend on it may later throw UnsatisfiedLinkError, which initVcController catches
   * by leaving mVcCtrl null.
   */
  static
  {
    String[] libraries = { "stlport_shared", "txlancommunication", "TVLANCommunication" };
    for (String library : libraries)
    {
      try
      {
        System.loadLibrary(library);
      }
      catch (UnsatisfiedLinkError e)
      {
        e.printStackTrace();
      }
    }
    COMMUNICATION_TYPE_VIDEO = 0;
    TIME_INTERVAL_REPORT = 600L;
    NULL = null;
  }
  
  public VcAudioManager getVcAudioManager()
  {
    return this.mVcAudioManager;
  }
  
  /**
   * Creates the instance on first use. The receive callbacks act only when this instance exists.
   */
  public static VideoController getInstance()
  {
    if (g_Instance == null) {
      g_Instance = new VideoController();
    }
    return g_Instance;
  }
  
  /**
   * Probes for a camera by opening it and closing it straight away. Callers such as closeVideo
   * trigger a real camera open as a side effect, and any exception counts as no camera.
   */
  public boolean isHasLocalCam()
  {
    if (this.mVcCamera == null) {
      this.mVcCamera = new VcCamera(this);
    }
    try
    {
      QLog.d(TAG, 2, "openCamera start.");
      if ((this.mVcCamera != null) && (this.mVcCamera.openCamera(null)))
      {
        QLog.d(TAG, 2, "openCamera success.");
        QLog.d(TAG, 2, "closeCamera begin.");
        if (this.mVcCamera != null) {
          this.mVcCamera.closeCamera();
        }
        QLog.d(TAG, 2, "closeCamera end.");
        this.isHasLocalCam = true;
      }
      else
      {
        QLog.d(TAG, 2, "openCamera failed to start camera.");
        this.isHasLocalCam = false;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      QLog.d(TAG, 2, "openCamera", e);
      this.isHasLocalCam = false;
    }
    return this.isHasLocalCam;
  }
  
  public void initVcController(Context context, boolean hwEncode, boolean hwDecode, DeviceVideoEventListener listener)
  {
    initVcController(context, hwEncode, hwDecode, listener, true);
  }
  
  /**
   * Always replaces the communication timer first, even on the early-return paths. This lets a
   * repeat call re-arm reporting after closeVideo has cancelled the timer.
   */
  public void initVcController(Context context, boolean hwEncode, boolean hwDecode, DeviceVideoEventListener listener, boolean isVideoProcess)
  {
    if (this.tmCommunication != null) {
      this.tmCommunication.cancel();
    }
    this.tmCommunication = new Timer("communication_timer", true);
    Log.d("initVcController", "create timer ok");
    // Reports only calls to UINTYPE_DEVICE peers. It parses strPeerUin, which
    // reportCommunicationTime must have set before the timer was scheduled.
    this.tmTaskCommunication = new TimerTask()
    {
      @Override
      public void run()
      {
        Log.d("initVcController", "OnTimer");
        long peerUin = Long.parseLong(VideoController.this.strPeerUin);
        // Example: on the third tick nOnTimeCnt is 2, so curSecond is 2400 + 2 * 600 = 3600.
        long curSecond = VideoController.TIME_TO_START_REPORT + VideoController.this.nOnTimeCnt * VideoController.TIME_INTERVAL_REPORT;
        VideoController.this.nOnTimeCnt++;
        if (VideoController.this.mCurrentUinType == UINTYPE_DEVICE)
        {
          int commType = VideoController.COMMUNICATION_TYPE_VIDEO;
          if (VideoController.this.mIsAudioCall) {
            commType = VideoController.COMMUNICATION_TYPE_AUDIO;
          }
          Log.d("initVcController", "enabled");
          try
          {
            if (VideoController.mTXDeviceService != null) {
              VideoController.mTXDeviceService.reportCommunicationTime(peerUin, curSecond, commType);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    };
    // Below API 18, both hardware encoding and hardware decoding are forced off whatever the
    // caller asked for.
    if (Build.VERSION.SDK_INT < 18)
    {
      hwEncode = false;
      hwDecode = false;
    }
    // Hardware decoding is only used together with hardware encoding
    boolean decoderEnabled = hwDecode;
    // The decoder ends up enabled only when both flags are true. For example, hwEncode false with
    // hwDecode true gives encoder false and decoder false.
    if (!hwEncode)
    {
      decoderEnabled = hwDecode;
      if (hwDecode) {
        decoderEnabled = false;
      }
    }
    mEnableHWEncoder = hwEncode;
    mEnableHWDecoder = decoderEnabled;
    this.isVideoProcess = isVideoProcess;
    // The din is the long from nativeGetSelfDin rendered as a string, so it is fed straight to
    // Long.parseLong below.
    String selfDin = GetSelfDin();
    if (TextUtils.isEmpty(selfDin)) {
      return;
    }
    // Already initialised: only a changed din is pushed to the controller and the renderer. The
    // context, listener and receiver stay as they are.
    if ((this.mSelfDin != null) && (this.mVcCtrl != null))
    {
      if (!this.mSelfDin.equalsIgnoreCase(selfDin))
      {
        this.mSelfDin = selfDin;
        this.mVcCtrl.UpdateSelfUin(selfDin);
        GraphicRenderMgr.getInstance().setAccountUin(selfDin);
      }
      return;
    }
    // On a full re-init, the previous receiver is unregistered from the old context before
    // mContext is replaced, so it is not registered twice.
    if ((this.mBroadcastReceiver != null) && (this.mContext != null))
    {
      this.mContext.unregisterReceiver(this.mBroadcastReceiver);
      this.mBroadcastReceiver = null;
    }
    this.mContext = context;
    this.mDeviceVideoEventListener = listener;
    WindowManager windowManager = (WindowManager)getContext().getSystemService("window");
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    int screenWidth = displayMetrics.widthPixels;
    int screenHeight = displayMetrics.heightPixels;
    int rotation = windowManager.getDefaultDisplay().getRotation();
    if (QLog.isColorLevel()) {
      QLog.d(TAG, 2, "screen info width:" + screenWidth + ", height:" + screenHeight + ", rotation:" + rotation);
    }
    // Always pass the dimensions in portrait orientation
    if (screenHeight < screenWidth)
    {
      // Example: a 1920x1080 landscape screen is passed as width 1080 and height 1920.
      int tempWidth = screenHeight;
      screenHeight = screenWidth;
      screenWidth = tempWidth;
    }
    try
    {
      int apnType = getApn();
      byte[] signature = getVideoChatSignature();
      // When false, no controller is created. mVcCtrl stays null, so the next initVcController
      // call runs the full path again.
      if (isVideoProcess)
      {
        VcControllerImpl vcCtrl = new VcControllerImpl(getContext(), "YOUR_APP_ID", this, new VideoEventListenerImpl(listener), screenWidth, screenHeight, apnType, mEnableHWEncoder, mEnableHWDecoder);
        vcCtrl.init(getContext(), Long.parseLong(selfDin), "", Build.MODEL, "YOUR_APP_ID", "30", "YOUR_APP_KEY", getDeviceIMEI(), VcSystemInfo.getDeviceName(), Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, Build.MANUFACTURER, VcSystemInfo.getCPUName(), apnType);
        vcCtrl.updateSignature(Long.parseLong(selfDin), signature);
        this.mVcCtrl = vcCtrl;
      }
      this.mSelfDin = selfDin;
      ApplicationInfo appInfo = context.getApplicationInfo();
      String dataDir = appInfo.dataDir;
      String libDir = appInfo.nativeLibraryDir;
      GraphicRenderMgr.getInstance().setDataLibDir(libDir, dataDir);
      GraphicRenderMgr.getInstance().setAccountUin(selfDin);
      // These two calls must come after mVcCtrl is assigned. Both do nothing when it is null.
      setEncodeDecodePtr(false);
      enableQosNotify(true);
      this.mTraeHelper = TraeHelper.createInstanse(context);
      // Dispatches on action. For the start action it then dispatches on the sub_action extra, and
      // each sub-action forwards its msg byte array to the matching handler.
      this.mBroadcastReceiver = new BroadcastReceiver()
      {
        @Override
        public void onReceive(Context receiverContext, Intent intent)
        {
          String action = intent.getAction();
          if ("tdas_ACTION_START_AUDIO_VIDEO_PROCESS".equals(action))
          {
            String subAction = intent.getStringExtra("sub_action");
            if ("tdas_OnSendVideoCall".equals(subAction))
            {
              VideoController.this.onSendVideoCall(intent.getByteArrayExtra("msg"));
              return;
            }
            if ("tdas_OnSendVideoCallM2M".equals(subAction))
            {
              VideoController.this.onSendVideoCallM2M(intent.getByteArrayExtra("msg"));
              return;
            }
            if ("tdas_OnSendVideoCMD".equals(subAction))
            {
              VideoController.this.onSendVideoCMD(intent.getByteArrayExtra("msg"));
              return;
            }
            if ("tdas_OnReceiveVideoBuffer".equals(subAction)) {
              VideoController.this.onReceiveVideoBuffer(intent.getByteArrayExtra("msg"), intent.getLongExtra("uin", 0L), intent.getIntExtra("uinType", 0));
            }
          }
          else
          {
            if (action.equals("tdas_ACTION_ON_RECEIVE_LAN_COMMUNICATION_CS_REPLAY"))
            {
              LANCommunicationController.recvLANCommunicationReply(intent.getByteArrayExtra("buffer"));
              return;
            }
            if (action.equals("tdas_UpdateAVSDKTinyIdAndUin"))
            {
              VideoController.this.updateSignature();
              return;
            }
          }
        }
      };
      IntentFilter filter = new IntentFilter();
      filter.addAction("tdas_ACTION_START_AUDIO_VIDEO_PROCESS");
      filter.addAction("tdas_ACTION_ON_RECEIVE_LAN_COMMUNICATION_CS_REPLAY");
      filter.addAction("tdas_UpdateAVSDKTinyIdAndUin");
      // Android delivers only broadcasts from senders holding this permission.
      this.mContext.registerReceiver(this.mBroadcastReceiver, filter, TXDeviceSDK.BROADCAST_PERMISSION_DEVICE_SDK_EVENT, null);
      // Tells the service which process holds the video controller. unInit resets this to 0.
      if ((isVideoProcess) && (mTXDeviceService != null)) {
        mTXDeviceService.setVideoPID(android.os.Process.myPid());
      }
    }
    catch (UnsatisfiedLinkError e)
    {
      // A missing native library leaves mVcCtrl null, but mSelfDin may already be set at this
      // point.
      this.mVcCtrl = null;
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }
  
  public String GetSelfDin()
  {
    // Returns the din as decimal text, taken from the service when available and otherwise from
    // TXDeviceSDK.
    return String.valueOf(nativeGetSelfDin());
  }
  
  /**
   * Triggered by the update broadcast. It refreshes the controller's signature for the current din
   * and does nothing before a controller exists.
   */
  private void updateSignature()
  {
    if (this.mVcCtrl != null)
    {
      byte[] signature = getVideoChatSignature();
      this.mVcCtrl.updateSignature(Long.parseLong(GetSelfDin()), signature);
    }
  }
  
  public void setVideoLimit(int[] selfLimit, int[] peerLimit)
  {
    if (this.mVcCtrl != null)
    {
      QLog.e(TAG, 2, "setVideoLimit");
      this.mVcCtrl.setVideoLimit(selfLimit, peerLimit);
    }
  }
  
  public void setTXDeviceService(ITXDeviceCoreService service)
  {
    mTXDeviceService = service;
  }
  
  public static boolean isHardwareEncoderEnabled()
  {
    return mEnableHWEncoder;
  }
  
  public static boolean isHardwareDecoderEnabled()
  {
    return mEnableHWDecoder;
  }
  
  private void enableQosNotify(boolean notify)
  {
    if (this.mVcCtrl != null) {
      this.mVcCtrl.enableQosNotify(notify);
    }
  }
  
  public void enableVideoRecvNotify(boolean notify)
  {
    if (this.mVcCtrl != null) {
      this.mVcCtrl.enableVideoRecvNotify(notify);
    }
  }
  
  private VideoController() {}
  
  public Context getContext()
  {
    return this.mContext;
  }
  
  /**
   * The same constant is passed to the controller constructor, to init, and to rejectVideo and
   * ignoreVideo.
   */
  int getApn()
  {
    return 1;
  }
  
  /**
   * Any failure, including a missing permission or a null context, keeps the preset string.
   */
  String getDeviceIMEI()
  {
    String imei = "1234567890";
    try
    {
      imei = ((TelephonyManager)getContext().getSystemService("phone")).getDeviceId();
    }
    catch (Exception e) {}
    return imei;
  }
  
  public boolean hasPendingChannel()
  {
    return this.mCurrentPeerId != null;
  }
  
  /** The call is over (either side ended it): a new one may be requested or taken. */
  void endCall()
  {
    this.mCurrentPeerId = null;
    this.mVideoConnected = false;
    this.mCurrentUinType = UINTYPE_QQ;
  }
  
  /**
   * Returns -1 without a controller or peer, and -2 while another call is pending. Otherwise it
   * returns the controller's requestVideo result.
   */
  public int request(String peerUin, int subServiceId)
  {
    Log.d(TAG, "request " + peerUin);
    if ((this.mVcCtrl == null) || (peerUin == null))
    {
      Log.e(TAG, "mVcCtrl is null.");
      return -1;
    }
    if (hasPendingChannel())
    {
      Log.e(TAG, "mCurrentPeerId is not null.");
      return -2;
    }
    // Claimed before the controller call, so a failing requestVideo still leaves the channel
    // marked pending until endCall runs.
    this.mCurrentPeerId = peerUin;
    TXContactInfo contactInfo = getTXContactInfo(peerUin);
    // A contact of type 2 switches the call to UINTYPE_DEVICE. Only such calls are reported and
    // counted by the communication timer.
    if ((contactInfo != null) && (contactInfo.contactType == 2))
    {
      this.mCurrentUinType = UINTYPE_DEVICE;
      this.mMapUinType.put(this.mCurrentPeerId, Integer.valueOf(this.mCurrentUinType));
    }
    requestAudioFocus();
    if (this.mCurrentUinType == UINTYPE_DEVICE) {
      doReport(Long.valueOf(peerUin), "START_VIDEO_CHAT", 1);
    }
    return this.mVcCtrl.requestVideo(this.mCurrentPeerId, 0L, 1, 1, 1, "", "", "", 9500, "", "", 0L, null, "", "", "", 0, subServiceId, "");
  }
  
  /**
   * Same flow as request, but it also sets mIsAudioCall, reports START_AUDIO_CHAT, and passes 0
   * for the fourth and the second-to-last requestVideo arguments.
   */
  public int requestAudio(String peerUin)
  {
    Log.d(TAG, "requestAudio " + peerUin);
    if ((this.mVcCtrl == null) || (peerUin == null))
    {
      Log.e(TAG, "mVcCtrl is null.");
      return -1;
    }
    if (hasPendingChannel())
    {
      Log.e(TAG, "mCurrentPeerId is not null.");
      return -2;
    }
    this.mCurrentPeerId = peerUin;
    TXContactInfo contactInfo = getTXContactInfo(peerUin);
    if ((contactInfo != null) && (contactInfo.contactType == 2))
    {
      this.mCurrentUinType = UINTYPE_DEVICE;
      this.mMapUinType.put(this.mCurrentPeerId, Integer.valueOf(this.mCurrentUinType));
    }
    requestAudioFocus();
    this.mIsAudioCall = true;
    if (this.mCurrentUinType == UINTYPE_DEVICE) {
      doReport(Long.valueOf(peerUin), "START_AUDIO_CHAT", 1);
    }
    return this.mVcCtrl.requestVideo(this.mCurrentPeerId, 0L, 1, 0, 1, "", "", "", 9500, "", "", 0L, null, "", "", "", 0, 0, "");
  }
  
  /**
   * Accepts an incoming call without checking or setting mCurrentPeerId. It returns -1 without a
   * controller or peer, otherwise the acceptVideo result.
   */
  public int acceptRequest(String peerUin)
  {
    Log.d(TAG, "acceptRequest " + peerUin);
    if ((this.mVcCtrl == null) || (peerUin == null)) {
      return -1;
    }
    abandonAudioFocus();
    TXContactInfo contactInfo = getTXContactInfo(peerUin);
    if ((contactInfo != null) && (contactInfo.contactType == 2))
    {
      this.mCurrentUinType = UINTYPE_DEVICE;
      this.mMapUinType.put(this.mCurrentPeerId, Integer.valueOf(this.mCurrentUinType));
    }
    if (this.mCurrentUinType == UINTYPE_DEVICE) {
      doReport(Long.valueOf(peerUin), "START_VIDEO_CHAT", 1);
    }
    return this.mVcCtrl.acceptVideo(peerUin, 0L, 1, 1, 1);
  }
  
  /**
   * Audio counterpart of acceptRequest. It sets mIsAudioCall before the report, so the closing
   * HAS_CAMERA report is skipped for this call.
   */
  public int acceptRequestAudio(String peerUin)
  {
    Log.d(TAG, "acceptRequestAudio " + peerUin);
    if ((this.mVcCtrl == null) || (peerUin == null)) {
      return -1;
    }
    abandonAudioFocus();
    this.mIsAudioCall = true;
    TXContactInfo contactInfo = getTXContactInfo(peerUin);
    if ((contactInfo != null) && (contactInfo.contactType == 2))
    {
      this.mCurrentUinType = UINTYPE_DEVICE;
      this.mMapUinType.put(this.mCurrentPeerId, Integer.valueOf(this.mCurrentUinType));
    }
    if (this.mCurrentUinType == UINTYPE_DEVICE) {
      doReport(Long.valueOf(peerUin), "START_AUDIO_CHAT", 1);
    }
    return this.mVcCtrl.acceptVideo(peerUin, 0L, 1, 0, 1);
  }
  
  /**
   * Frees audio focus and ends the call locally before asking the controller to reject, so local
   * state is reset even if rejectVideo fails.
   */
  public int rejectRequest(String peerUin)
  {
    Log.d(TAG, "rejectRequest " + peerUin);
    if ((this.mVcCtrl == null) || (peerUin == null)) {
      return -1;
    }
    abandonAudioFocus();
    this.mIsAudioCall = false;
    endCall();
    return this.mVcCtrl.rejectVideo(peerUin, getApn(), 3);
  }
  
  /**
   * Logs, then delegates to rejectRequest, which clears mIsAudioCall again.
   */
  public int rejectRequestAudio(String peerUin)
  {
    Log.d(TAG, "rejectRequestAudio " + peerUin);
    this.mIsAudioCall = true;
    return rejectRequest(peerUin);
  }
  
  /**
   * Resets local state like rejectRequest, but sends ignoreVideo instead.
   */
  public int ignoreRequest(String peerUin)
  {
    Log.d(TAG, "ignoreRequest " + peerUin);
    if ((this.mVcCtrl == null) || (peerUin == null)) {
      return -1;
    }
    abandonAudioFocus();
    this.mIsAudioCall = false;
    endCall();
    return this.mVcCtrl.ignoreVideo(peerUin, getApn());
  }
  
  public int closeAudio(String peerUin)
  {
    Log.d(TAG, "closeAudio " + peerUin);
    return closeVideo(peerUin);
  }
  
  /**
   * Ends the current call. It stops time reporting, reports HAS_CAMERA for video calls, resets
   * local state and then closes the controller's channel.
   */
  public int closeVideo(String peerUin)
  {
    Log.d(TAG, "closeVideo " + peerUin);
    if ((this.mVcCtrl == null) || (peerUin == null)) {
      return -1;
    }
    abandonAudioFocus();
    // After this, reportCommunicationTime schedules nothing until initVcController builds a new
    // timer.
    if (this.tmCommunication != null)
    {
      this.tmCommunication.cancel();
      this.tmCommunication = null;
    }
    if (!this.mIsAudioCall)
    {
      // 2: not connected, 1: camera present, 0: no camera
      int result = 2;
      // Example: if the controller is connected and hasCameraData returns 0 but the local camera
      // opens, the result is 1.
      if ((this.mVcCtrl != null) && (this.mVcCtrl.mConnect))
      {
        boolean hasCam;
        if ((this.mVcCtrl.hasCameraData() != 1) && (!isHasLocalCam())) {
          hasCam = false;
        } else {
          hasCam = true;
        }
        if (hasCam) {
          result = 1;
        } else {
          result = 0;
        }
        Log.e(TAG, "HAS_CAMERA:" + result);
      }
      doReport(Long.valueOf(peerUin), "HAS_CAMERA", result);
    }
    this.mIsAudioCall = false;
    endCall();
    return this.mVcCtrl.closeVideo(peerUin, 0);
  }
  
  public boolean isSharp()
  {
    if (this.mVcCtrl == null) {
      return false;
    }
    return this.mVcCtrl.isSharp();
  }
  
  public void pauseVideo(String peerUin)
  {
    if ((this.mVcCtrl != null) && (peerUin != null)) {
      this.mVcCtrl.pauseVideo(peerUin);
    }
  }
  
  /**
   * True only when a controller exists and reports exactly 1.
   */
  public boolean hasCameraData()
  {
    boolean hasData = true;
    if (this.mVcCtrl != null)
    {
      if (this.mVcCtrl.hasCameraData() != 1) {
        hasData = false;
      }
    }
    else
    {
      hasData = false;
    }
    return hasData;
  }
  
  /**
   * Cached camera frames are cleared even when there is no controller or peer.
   */
  public void resumeVideo(String peerUin)
  {
    GraphicRenderMgr.getInstance().clearCameraFrames();
    if ((this.mVcCtrl != null) && (peerUin != null)) {
      this.mVcCtrl.resumeVideo(peerUin);
    }
  }
  
  /**
   * Cross-wires the two sides: the controller gets the renderer's decoder-frame function, and the
   * renderer gets the controller's encode-frame function. With clean true, both are set to 0.
   */
  private void setEncodeDecodePtr(boolean clean)
  {
    GraphicRenderMgr graphicRenderMgr = GraphicRenderMgr.getInstance();
    if (this.mVcCtrl != null)
    {
      int decoderPtr;
      if (clean) {
        decoderPtr = 0;
      } else {
        decoderPtr = graphicRenderMgr.getRecvDecoderFrameFunctionptr();
      }
      this.mVcCtrl.setProcessDecoderFrameFunctionptr(decoderPtr);
      graphicRenderMgr.setProcessEncodeFrameFunctionPtr(clean ? 0 : this.mVcCtrl.getEncodeFrameFunctionPtrFunPtr());
    }
  }
  
  /**
   * Like its two siblings below, it forwards to the service only when one is set, and logs and
   * drops any exception.
   */
  private void sendVideoCall(long peerUin, int uinType, byte[] msg)
  {
    try
    {
      if (mTXDeviceService != null) {
        mTXDeviceService.sendVideoCall(peerUin, uinType, msg);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void sendVideoCallM2M(long peerUin, int uinType, byte[] msg)
  {
    try
    {
      if (mTXDeviceService != null) {
        mTXDeviceService.sendVideoCallM2M(peerUin, uinType, msg);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void sendVideoCMD(long peerUin, int uinType, byte[] msg)
  {
    try
    {
      if (mTXDeviceService != null) {
        mTXDeviceService.sendVideoCMD(peerUin, uinType, msg);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Falls back to TXDeviceSDK when the service is null or its call throws.
   */
  private static long nativeGetSelfDin()
  {
    try
    {
      if (mTXDeviceService != null) {
        return mTXDeviceService.getSelfDin();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return TXDeviceSDK.nativeGetSelfDin();
  }
  
  /**
   * Returns null when there is no service or the call fails. That null is then passed on to
   * updateSignature.
   */
  private byte[] getVideoChatSignature()
  {
    try
    {
      if (mTXDeviceService != null) {
        return mTXDeviceService.getVideoChatSignature();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public byte onSendVideoCall(byte[] msg)
  {
    if (g_Instance != null) {}
    return 1;
  }
  
  public byte onSendVideoCallM2M(byte[] msg)
  {
    if (g_Instance != null) {}
    return 1;
  }
  
  /**
   * Passes the command to receiveSharpVideoAck with this device's din. It returns 1 when no
   * instance exists.
   */
  public byte onSendVideoCMD(byte[] msg)
  {
    return g_Instance != null ? g_Instance.receiveSharpVideoAck(nativeGetSelfDin(), msg, NULL) : (byte)1;
  }
  
  /**
   * Records the sender's uin type before handing the buffer to receiveSharpVideoCall, so later
   * replies through sendSharpCMD use that type.
   */
  public byte onReceiveVideoBuffer(byte[] msg, long sendUin, int sendUinType)
  {
    this.mMapUinType.put(String.valueOf(sendUin), Integer.valueOf(sendUinType));
    return g_Instance != null ? g_Instance.receiveSharpVideoCall(nativeGetSelfDin(), msg, NULL) : (byte)1;
  }
  
  @Override
  public void sendVideoCall(byte[] msg, long peerUin) {}
  
  @Override
  public void sendVideoCallM2M(byte[] msg, long peerUin) {}
  
  @Override
  public void sendVideoConfigReq(byte[] msg) {}
  
  /**
   * Uses the type recorded for the peer, or 1 when none is known. Example: after a buffer from uin
   * 12345 with type 4, commands to 12345 are sent with type 4.
   */
  @Override
  public void sendSharpCMD(byte[] msg, long peerUin)
  {
    int uinType = 1;
    if (this.mMapUinType.containsKey(String.valueOf(peerUin))) {
      uinType = this.mMapUinType.get(String.valueOf(peerUin)).intValue();
    }
    sendVideoCMD(peerUin, uinType, msg);
  }
  
  @Override
  public void sendMultiVideoCMD(long groupId, long csCmd, byte[] msg) {}
  
  /**
   * Audio focus needs API 8 or higher. It requests transient focus on the music stream with a
   * listener that ignores focus changes.
   */
  public void requestAudioFocus()
  {
    if ((Build.VERSION.SDK_INT <= 7) || (this.mContext == null)) {
      return;
    }
    if (this.mAudioFocusChangeListener == null) {
      this.mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
      {
        @Override
        public void onAudioFocusChange(int focusChange) {}
      };
    }
    if (this.mAudioMgr == null) {
      this.mAudioMgr = ((AudioManager)this.mContext.getSystemService("audio"));
    }
    if (this.mAudioMgr != null)
    {
      // Anything but a grant is only logged.
      int ret = this.mAudioMgr.requestAudioFocus(this.mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
      if ((ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) && (QLog.isColorLevel())) {
        QLog.d("AudioManager", 2, "request audio focus fail. " + ret);
      }
    }
  }
  
  /**
   * Does nothing unless requestAudioFocus obtained an AudioManager. Setting it to null makes the
   * next request fetch the manager again.
   */
  public void abandonAudioFocus()
  {
    if ((Build.VERSION.SDK_INT <= 7) || (this.mAudioMgr == null)) {
      return;
    }
    this.mAudioMgr.abandonAudioFocus(this.mAudioFocusChangeListener);
    this.mAudioMgr = null;
  }
  
  /**
   * Wraps the runnable in a pool job that reports true once it finishes. An exception from the
   * runnable leaves the job without that result.
   */
  public void execute(final Runnable runnable)
  {
    this.mThreadPool.submit(new ThreadPool.Job<Boolean>()
    {
      @Override
      public Boolean run(ThreadPool.JobContext jobContext)
      {
        runnable.run();
        return Boolean.valueOf(true);
      }
    });
  }
  
  public void execute(final Runnable runnable, FutureListener<Boolean> listener)
  {
    this.mThreadPool.submit(new ThreadPool.Job<Boolean>()
    {
      @Override
      public Boolean run(ThreadPool.JobContext jobContext)
      {
        runnable.run();
        return Boolean.valueOf(true);
      }
    }, listener);
  }
  
  /**
   * Plays a raw resource through MediaPlayer a total of loop times, then calls the listener once.
   * A loop of 0 or 1 plays once.
   */
  public void startRing(int resId, int loop, final MediaPlayer.OnCompletionListener listener)
  {
    try
    {
      if (this.mediaPlayer != null)
      {
        // A ring that is still playing is left alone, and the new request is dropped.
        if (this.mediaPlayer.isPlaying()) {
          return;
        }
        try
        {
          this.mediaPlayer.release();
        }
        catch (Exception e) {}
        finally
        {
          this.mediaPlayer = null;
        }
      }
      if (this.mContext != null) {
        this.mediaPlayer = MediaPlayer.create(this.mContext, resId);
      }
      if (this.mediaPlayer != null)
      {
        // Example: loop 3 sets loopCount to 2, so the sound restarts twice before the listener
        // runs. A negative loop never reaches 0, so the sound repeats until stopRing.
        this.loopCount = loop;
        if (this.loopCount != 0) {
          this.loopCount -= 1;
        }
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          @Override
          public void onCompletion(MediaPlayer player)
          {
            if (VideoController.this.loopCount == 0)
            {
              if (listener != null) {
                listener.onCompletion(player);
              }
              return;
            }
            VideoController.this.loopCount -= 1;
            VideoController.this.mediaPlayer.start();
          }
        });
        this.mediaPlayer.start();
        // Replays are driven by the completion listener, not by MediaPlayer's own looping.
        this.mediaPlayer.setLooping(false);
      }
    }
    catch (Exception e)
    {
      Log.i(TAG, e.toString());
    }
  }
  
  /**
   * Errors from stop or release are ignored, and the player reference is always cleared.
   */
  public void stopRing()
  {
    try
    {
      if (this.mediaPlayer != null)
      {
        this.mediaPlayer.stop();
        this.mediaPlayer.release();
      }
    }
    catch (Exception e) {}
    this.mediaPlayer = null;
  }
  
  /**
   * Plays through a shared SoundPool that holds up to 10 streams, caching the sample id of each
   * resource. By SoundPool rules, loop 0 plays once and -1 loops forever.
   */
  public void startRing2(int resId, int loop)
  {
    if (this.mSoundPool == null) {
      this.mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }
    int soundId;
    if (this.mSoundRes.containsKey(Integer.valueOf(resId)))
    {
      soundId = this.mSoundRes.get(Integer.valueOf(resId)).intValue();
    }
    else
    {
      soundId = this.mSoundPool.load(getContext(), resId, 1);
      this.mSoundRes.put(Integer.valueOf(resId), Integer.valueOf(soundId));
      // Loading is asynchronous, so a new sound is played once the pool reports it loaded.
      final int loadingId = soundId;
      final int loadingLoop = loop;
      // Marks a play as pending. The load listener plays only while this is still 0, so calling
      // stopRing2 before the load finishes cancels the play.
      this.mResIdPlaying = 0;
      // SoundPool keeps a single load listener, so only the sound most recently loaded for the
      // first time starts automatically.
      this.mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
      {
        @Override
        public void onLoadComplete(SoundPool pool, int sampleId, int status)
        {
          if ((sampleId == loadingId) && (status == 0) && (VideoController.this.mResIdPlaying == 0)) {
            VideoController.this.mResIdPlaying = pool.play(sampleId, 1.0F, 1.0F, 1, loadingLoop, 1.0F);
          }
        }
      });
      return;
    }
    this.mResIdPlaying = this.mSoundPool.play(soundId, 1.0F, 1.0F, 1, loop, 1.0F);
  }
  
  /**
   * Stops the current stream if any and resets the marker to -1, which also cancels a pending
   * first play.
   */
  public void stopRing2()
  {
    if ((this.mSoundPool != null) && (this.mResIdPlaying != -1)) {
      this.mSoundPool.stop(this.mResIdPlaying);
    }
    this.mResIdPlaying = -1;
  }
  
  /**
   * Frames are dropped unless they are for the current peer on a connected call. Example: with
   * mCurrentPeerId "12345", a frame for peerUin 12345 is sent only while mVideoConnected is true.
   */
  public void sendEncodedVideoFrame(long peerUin, byte[] data, int frameType, int gopIndex, int frameIndex, long timestamp)
  {
    if ((peerUin == 0L) || (!String.valueOf(peerUin).equals(this.mCurrentPeerId)) || (!this.mVideoConnected) || (this.mVcCtrl == null)) {
      return;
    }
    this.mVcCtrl.sendVideoFrame(peerUin, data, frameType, gopIndex, frameIndex, timestamp);
  }
  
  /**
   * Any throwable is swallowed, including one from a null controller.
   */
  public void sendTransferMsg(long friendUin, int operation, int value)
  {
    try
    {
      byte[] buffer = this.mVcCtrl.createTLVpackage(friendUin, "", (byte)operation, value);
      this.mVcCtrl.sendTransferMsg(friendUin, 1, buffer);
      QLog.e("lanaudiodata", 4, "sendTransferMsg");
    }
    catch (Throwable e) {}
  }
  
  /**
   * Only records the definition type. Nothing is sent to the controller.
   */
  public void setVideoModeType(long friendUin, int type)
  {
    this.mCurrentDefinitionType = type;
    if (this.mVcCtrl != null) {}
  }
  
  /**
   * Falls back to TXDeviceSDK when the service is null, throws or returns null. A null result
   * leaves the caller's uin type unchanged.
   */
  public TXContactInfo getTXContactInfo(String uin)
  {
    TXContactInfo contactInfo = null;
    try
    {
      if (mTXDeviceService != null) {
        contactInfo = mTXDeviceService.getTXContactInfo(uin);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (contactInfo == null) {
      contactInfo = TXDeviceSDK.getTXContactInfo(uin);
    }
    return contactInfo;
  }
  
  /**
   * The service's list is cast to ArrayList. Without the service, the shared static list in
   * TXDeviceSDK is returned itself.
   */
  public ArrayList<TXBinderInfo> getBinderList()
  {
    try
    {
      if (mTXDeviceService != null) {
        return (ArrayList)mTXDeviceService.getBinderList();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return TXDeviceSDK.mBinderList;
  }
  
  public ArrayList<TXDeviceFriendInfo> getDeviceFriendList()
  {
    try
    {
      if (mTXDeviceService != null) {
        return (ArrayList)mTXDeviceService.getDeviceFriendList();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return TXDeviceSDK.mDeviceFriendList;
  }
  
  /**
   * Asks the service, or TXDeviceSDK when the service is null or throws.
   */
  public boolean isBinderOrDeviceFriend(long uin)
  {
    try
    {
      if (mTXDeviceService != null) {
        return mTXDeviceService.isBinderOrDeviceFriend(uin);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return TXDeviceSDK.isBinderOrDeviceFriend(uin);
  }
  
  /**
   * Starts periodic reports for fromUin: the first after 2400 s, then every 600 s. Timer accepts a
   * TimerTask only once, so each scheduling needs a fresh initVcController.
   */
  public void reportCommunicationTime(String fromUin)
  {
    this.strPeerUin = fromUin;
    this.nOnTimeCnt = 0;
    if (this.tmCommunication != null) {
      this.tmCommunication.schedule(this.tmTaskCommunication, TIME_TO_START_REPORT * 1000L, TIME_INTERVAL_REPORT * 1000L);
    }
  }
  
  public VcControllerImpl.DeviceCMDTLV unpackTLV(byte[] tlvData)
  {
    if (this.mVcCtrl != null) {
      return this.mVcCtrl.unpackTLV(tlvData);
    }
    return null;
  }
  
  /**
   * Undoes the process-level setup: the video PID, the timer, the TRAE helper and the receiver.
   * mVcCtrl and mSelfDin stay set, so a later initVcController with the same din takes the short
   * path and does not register the receiver again.
   */
  public void unInit()
  {
    if ((this.isVideoProcess) && (mTXDeviceService != null))
    {
      try
      {
        mTXDeviceService.setVideoPID(0);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    if (this.tmCommunication != null)
    {
      this.tmCommunication.cancel();
      this.tmCommunication = null;
    }
    if (this.mTraeHelper != null)
    {
      this.mTraeHelper.releaseTRAE();
      this.mTraeHelper = null;
    }
    if ((this.mBroadcastReceiver != null) && (this.mContext != null))
    {
      this.mContext.unregisterReceiver(this.mBroadcastReceiver);
      this.mBroadcastReceiver = null;
    }
  }
  
  /**
   * Records one report item from this device's din to toUin, through the service or else
   * TXDeviceSDK. Failures, including a null mSelfDin, are logged.
   */
  private void doReport(long toUin, String optionName, int result)
  {
    try
    {
      if (mTXDeviceService != null) {
        mTXDeviceService.drAddItem(Long.valueOf(mSelfDin), Long.valueOf(toUin), optionName, 1, result);
      } else {
        TXDeviceSDK.drAddItem(Long.valueOf(mSelfDin), Long.valueOf(toUin), optionName, 1, result);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    Log.d(TAG, "DoReport:" + optionName + ":" + result);
  }
  
  /**
   * Configures the controller for monitoring: default audio sending and the sink are off, and
   * video jitter is set to 300. The audio manager is created and started only once.
   */
  void setAudioMonitor()
  {
    if (this.mVcCtrl != null)
    {
      this.mVcCtrl.SetAudioDataSendByDefault(false);
      this.mVcCtrl.SetAudioDataSink(false);
      this.mVcCtrl.setVideoJitterLength(300);
      if (this.mVcAudioManager == null)
      {
        this.mVcAudioManager = new VcAudioManager(this.mVcCtrl);
        this.mVcAudioManager.InitAudio(this.mContext, false, 0);
        this.mVcAudioManager.StartAudio();
      }
    }
  }
  
  /**
   * Forwards camera frames to the native renderer, first adjusting the static preview size when
   * the frame length fits a known size.
   */
  public void OnPreviewData(byte[] data, int angle, long spf, boolean isFront)
  {
    if (data != null)
    {
      int dataLength = data.length;
      // The expected length is width * height * 3 / 2. For example, 640 * 480 * 3 / 2 = 460800 and
      // 320 * 240 * 3 / 2 = 115200, so only those two lengths can fix a mismatch; other lengths
      // keep the old size.
      if (dataLength != AndroidCamera.PREVIEW_WIDTH * AndroidCamera.PREVIEW_HEIGHT * 3 / 2)
      {
        if (QLog.isColorLevel()) {
          QLog.d("OnPreviewData", 2, "datalen != preview size");
        }
        if (dataLength == 460800)
        {
          AndroidCamera.PREVIEW_WIDTH = 640;
          AndroidCamera.PREVIEW_HEIGHT = 480;
        }
        if (dataLength == 115200)
        {
          AndroidCamera.PREVIEW_WIDTH = 320;
          AndroidCamera.PREVIEW_HEIGHT = 240;
        }
      }
      QLog.d("OnPreviewData", 2, "angle: " + angle + " format:" + AndroidCamera.PREVIEW_FORMAT + " width:" + AndroidCamera.PREVIEW_WIDTH + " height:" + AndroidCamera.PREVIEW_HEIGHT);
      GraphicRenderMgr.getInstance().sendCameraFrame2Native(data, AndroidCamera.PREVIEW_FORMAT, AndroidCamera.PREVIEW_WIDTH, AndroidCamera.PREVIEW_HEIGHT, angle, System.currentTimeMillis(), isFront);
    }
  }
  
  /**
   * Acts only when the preview format is 17. It changes the static PREVIEW_FORMAT, to 18 on
   * success or 12 on a size mismatch, and OnPreviewData reads that value.
   */
  private byte[] convertNV21toNV12(byte[] nv21)
  {
    if (AndroidCamera.PREVIEW_FORMAT == 17)
    {
      QLog.w(TAG, 2, "convertNV21toNV12");
      AndroidCamera.PREVIEW_FORMAT = 18;
      int width = AndroidCamera.PREVIEW_WIDTH;
      int height = AndroidCamera.PREVIEW_HEIGHT;
      int frameSize = width * height;
      if ((nv21 == null) || (nv21.length != width * height * 3 / 2))
      {
        QLog.w(TAG, 2, "convertNV21toNV12 size wrong");
        AndroidCamera.PREVIEW_FORMAT = 12;
        return nv21;
      }
      byte[] nv12 = new byte[nv21.length];
      // Luma is copied unchanged. Example: chroma bytes V0 U0 V1 U1 become U0 V0 U1 V1.
      System.arraycopy(nv21, 0, nv12, 0, frameSize);
      // Swap the interleaved V/U chroma bytes into U/V order
      for (int i = 0; i < frameSize / 2 - 1; i += 2) {
        nv12[frameSize + i] = nv21[frameSize + i + 1];
      }
      for (int i = 0; i < frameSize / 2 - 1; i += 2) {
        nv12[frameSize + i + 1] = nv21[frameSize + i];
      }
      return nv12;
    }
    return nv21;
  }
  
  /**
   * The static TraeHelper call runs only while init has created a helper and a context exists.
   */
  public void startVibrates()
  {
    if ((this.mTraeHelper != null) && (this.mContext != null))
    {
      TraeHelper traeHelper = this.mTraeHelper;
      TraeHelper.startShake(this.mContext, true);
    }
  }
  
  public void stopVibrates()
  {
    if ((this.mTraeHelper != null) && (this.mContext != null))
    {
      TraeHelper traeHelper = this.mTraeHelper;
      TraeHelper.stopShake(this.mContext);
    }
  }
  
  /**
   * Returns -1 without a controller. Muting is forwarded only when isSharp is true; otherwise it
   * returns 0 and mutes nothing.
   */
  public int setAudioInputMute(boolean enable, String uin)
  {
    if (this.mVcCtrl == null) {
      return -1;
    }
    if (this.mVcCtrl.isSharp())
    {
      if (QLog.isColorLevel()) {
        QLog.d(TAG, 2, "sharp SetAudioInputMute: " + enable);
      }
      return this.mVcCtrl.SetAudioInputMute(uin, enable);
    }
    return 0;
  }
  
  /**
   * Returns 0 without a controller.
   */
  public int getLanVideoFrameSenderPtr()
  {
    int senderPtr;
    if (this.mVcCtrl != null) {
      senderPtr = this.mVcCtrl.getVideoFrameSenderFuncPtr();
    } else {
      senderPtr = 0;
    }
    QLog.e("fatal", 4, "getLanVideoFrameSenderPtr = " + senderPtr);
    return senderPtr;
  }
}
