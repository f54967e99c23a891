/*
 * Runs as a started foreground service that keeps the process alive while video chat is possible.
 * It binds to two local device services: the core-service connection registers a
 * permission-guarded broadcast receiver and initializes the video and LAN engines, and the other
 * connection fetches the connected camera din and a blurred background bitmap. Each start-action
 * broadcast retries engine setup, applies custom video limits, and launches the video chat
 * activity unless a channel is pending. Other code reaches the running instance through the static
 * getInstance to show or remove a floating friend-video window and to forward the showing process
 * id.
 */
package com.tencent.qqconnect.tv.av;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.tencent.av.VideoController;
import com.tencent.av.ui.DeviceVideoFrameLayout;
import com.tencent.av.ui.DeviceVideoView;
import com.tencent.device.ITXDeviceCoreService;
import com.tencent.device.QLog;
import com.tencent.device.TXDeviceCoreService;
import com.tencent.device.tvdemo.ITXDeviceService;
import com.tencent.lan.LANCommunicationController;
import com.tencent.qqconnect.tv.CommonDef;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.VideoChatActivity;
import com.tencent.qqconnect.tv.activity.VideoChatBaseActivity;
import com.tencent.qqconnect.tv.lan.LanEventController;
import com.tencent.qqconnect.tv.service.TXDeviceService;
import com.tencent.qqconnect.tv.utils.LogUploadHelper;
import com.tencent.qqconnect.tv.utils.StringUtils;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.VideoChatLeftClosedCameraView;
import com.tencent.qqconnect.tv.view.util.ImageLoader;
import com.tencent.sharp.jni.AudioDeviceInterface;

import java.util.List;

/**
 * The static instance is set in onCreate and onStartCommand and cleared in onDestroy, so
 * getInstance returns null outside that span.
 */
public class VideoService extends Service {
	public static Bitmap mLastBlurBitmap;
	/**
	 * Stays 0 until the TXDeviceService connection delivers the connected camera din.
	 */
	public static long mCurrentConnectXXQDin = 0;
	public static boolean isActivityRunning = false;
	static String TAG = "VideoService";
	/**
	 * Both flags are passed to initVcController as false, so hardware encode and decode are not
	 * requested.
	 */
	private static final boolean VideoHardDecodeEnable = false;
	private static final boolean VideoHardEncodeEnable = false;
	private ITXDeviceCoreService mTXDeviceCoreService = null;
	private ITXDeviceService mTXDeviceService;
	private static VideoService mVideoService;
	/**
	 * These guards make each engine initialize at most once per instance, and only after a nonzero
	 * self din is available.
	 */
	private boolean mInitedVideoEngine = false;
	private boolean mIsInitedLanEngine = false;

	private ServiceConnection mTxDeviceServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mTXDeviceService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mTXDeviceService = ITXDeviceService.Stub.asInterface(service);
			try {
				mCurrentConnectXXQDin = mTXDeviceService
						.getCurrentConnectCameraDin();
				byte[] bitmapbyte = mTXDeviceService.getBlurBackgroundBitmap();
				// The bitmap is replaced only when bytes come back; otherwise the previous static
				// bitmap stays.
				if (bitmapbyte != null) {
					mLastBlurBitmap = BitmapFactory.decodeByteArray(bitmapbyte,
							0, bitmapbyte.length);
				}
			} catch (RemoteException e) {
				// If the second remote call fails, the din from the first call is already stored
				// while the bitmap keeps its old value.
				e.printStackTrace();
			}

		}
	};

	public static VideoService getInstance() {
		return mVideoService;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service is only started.
		return null;
	}

	public BroadcastReceiver mVideoReceiver;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.e(TAG, "onCreate");
		mVideoService = this;

		Intent it = new Intent(this, TXDeviceCoreService.class);
		it.setPackage(getApplicationInfo().packageName);
		// The core-service binding completes asynchronously, so mTXDeviceCoreService may still be
		// null when onStartCommand first runs.
		bindService(it, mConn, Context.BIND_AUTO_CREATE);

		Intent txds = new Intent(this, TXDeviceService.class);
		txds.setPackage(getApplicationInfo().packageName);
		bindService(txds, mTxDeviceServiceConn, Context.BIND_AUTO_CREATE);

		// Notification id 1 with the foreground flag keeps the process at foreground priority
		// until onDestroy calls stopForeground.
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(1, notification);
		mHandler = new Handler();
		// After 5000 ms the process exit is scheduled unless an activity has set isActivityRunning
		// by then.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 界面没有在运行，就退出进程
				if (!isActivityRunning) {
					VideoEventController.delayExitProcess();
				}

			}
		}, 5000);
		LogUploadHelper.initWriteLogToFile(this);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		mVideoService = this;
		Log.e(TAG, "onStartCommand");

		checkBroadcast();
		try {
			// When the core service is not connected yet, mConn sends the same started
			// notification itself once it connects.
			if (mTXDeviceCoreService != null) {
				mTXDeviceCoreService.notifyVideoServiceStarted();
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		// START_NOT_STICKY: the system will not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		Log.e(TAG, "onDestroy");
		unbindService(mConn);
		unbindService(mTxDeviceServiceConn);
		// Any unregister failure is swallowed so teardown still reaches super.onDestroy.
		try {
			if (mVideoReceiver != null) {
				unregisterReceiver(mVideoReceiver);
				mVideoReceiver = null;
			}
		} catch (Exception e) {
		}
		mVideoService = null;
		mIsReadedFromUSB = false;
		super.onDestroy();
	}

	/**
	 * Rebinds only while the core interface is null, which covers a start that follows a
	 * disconnect.
	 */
	public void checkBroadcast() {
		if (mTXDeviceCoreService == null) {
			Intent it = new Intent(this, TXDeviceCoreService.class);
			it.setPackage(getApplicationInfo().packageName);
			bindService(it, mConn, Context.BIND_AUTO_CREATE);
		}
	}

	private boolean mIsReadedFromUSB = false;
	private ServiceConnection mConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			// Setup runs only while the field is null, so a repeat connection is ignored; after
			// onServiceDisconnected nulls it, a reconnect repeats the full setup.
			if (mTXDeviceCoreService == null) {
				try {
					mTXDeviceCoreService = ITXDeviceCoreService.Stub
							.asInterface(service);

					IntentFilter filter = new IntentFilter();
					filter.addAction("tdas_ACTION_START_AUDIO_VIDEO_PROCESS");
					// The old receiver is unregistered first so only one receiver is registered at
					// a time.
					if (mVideoReceiver != null) {
						unregisterReceiver(mVideoReceiver);
						mVideoReceiver = null;
					}
					mVideoReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// Each broadcast retries engine setup, a no-op once the guards are
							// set, and reloads the video limits.
							initVideoEngine();
							initLanEngine();
							loadCustomVideoLimit();
							// The dump path is applied once per instance, from the static
							// mUSBPATH, which defaults to an empty string.
							if (!mIsReadedFromUSB) {
								mIsReadedFromUSB = true;

								AudioDeviceInterface.getInstance();
								AudioDeviceInterface.changeDumpFilePath(
										VideoService.mUSBPATH);
							}
							String subAction = intent
									.getStringExtra("sub_action");
							Log.d(TAG, "receive " + subAction);
							if ("tdas_StartVideoChatActivity"
									.equals(subAction)) {
								// While a channel is pending, a toast is shown instead of starting
								// a second chat activity.
								if (VideoController.getInstance()
										.hasPendingChannel()) {
									Toast.makeText(VideoService.this,
											"正在运行，请稍后……", Toast.LENGTH_LONG)
											.show();
								} else {
									Intent it = new Intent(VideoService.this,
											VideoChatActivity.class);
									it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									// NEW_TASK is required because the activity is started from a
									// service context.
									it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// The long peer id travels as a string and becomes "0" when
									// the extra is missing; dinType defaults to 1.
									it.putExtra("peerid",
											String.valueOf(intent
													.getLongExtra(
															"peerid",
															0)));
									it.putExtra(
											"dinType",
											intent.getIntExtra(
													"dinType",
													1));
									startActivity(it);
								}
							} else if ("tdas_StartAudioChatActivity"
									.equals(subAction)) {

							}

						}
					};

					// Only senders holding this permission can deliver the start action.
					registerReceiver(
							mVideoReceiver,
							filter,
							CommonDef.BROADCAST_PERMISSION_DEVICE_EVENT, null);
					// Setup is also tried right away, so the engines can be ready before any
					// broadcast arrives; with a zero din they only log and are retried on the next
					// broadcast.
					initVideoEngine();
					initLanEngine();
					mTXDeviceCoreService.notifyVideoServiceStarted();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Nulling the field lets checkBroadcast rebind and the next connection rerun setup.
			mTXDeviceCoreService = null;
		}
	};

	private Handler mHandler;

	/**
	 * Hands the core service to VideoController first, then initializes only when the self din
	 * parses to a nonzero number; otherwise it logs and leaves the flag false so a later call can
	 * retry.
	 */
	public void initVideoEngine() {
		if (!mInitedVideoEngine) {
			VideoController.getInstance()
					.setTXDeviceService(mTXDeviceCoreService);
			if (Long.parseLong(VideoController.getInstance().GetSelfDin()) != 0) {
				VideoController.getInstance().initVcController(
						getApplicationContext(),
						VideoHardEncodeEnable,
						VideoHardDecodeEnable,
						VideoEventController.getInstance().setContext(this));
				Log.d(TAG, "initVideoEngine success.");
				mInitedVideoEngine = true;
			} else {
				Log.d(TAG,
						"initVideoEngine failed,din is "
								+ VideoController.getInstance().GetSelfDin());
			}
		}
	}

	/**
	 * Same retry pattern as initVideoEngine, but for the LAN controller, passing the self din
	 * string and the LAN event controller.
	 */
	private void initLanEngine() {
		if (!mIsInitedLanEngine) {
			LANCommunicationController.getInstance().setTXDeviceService(
					mTXDeviceCoreService);
			if (Long.parseLong(VideoController.getInstance().GetSelfDin()) != 0) {
				LANCommunicationController.getInstance().initLAN(
						getApplicationContext(),
						VideoController.getInstance().GetSelfDin(),
						LanEventController.getInstance().setContext(this), true);
				Log.d(TAG, "initLanEngine success.");
				mIsInitedLanEngine = true;
			} else {
				Log.d(TAG,
						"initLanEngine failed,din is "
								+ VideoController.getInstance().GetSelfDin());
			}
		}
	}

	public static Bitmap getBackgroundBitmap() {
		return mLastBlurBitmap;
	}

	private DeviceVideoFrameLayout mFloatView;
	private DeviceVideoView mLeftDeviceVideoView;
	private VideoChatLeftClosedCameraView mClosedCameraTipsView;
	private BitmapDrawable mFriendHeadIcon;
	private String mFriendHeadIconUin;

	public void showFloatView(final String uin, boolean openLocalCamera,
			boolean remoteClosedCamera) {
		// Any existing window is removed, so the following null check always holds and a fresh
		// layout is inflated each call.
		if (mFloatView != null) {
			UIUtils.removeFloatView(mFloatView);
			mFloatView = null;
		}
		if (mFloatView == null) {
			mFloatView = (DeviceVideoFrameLayout) LayoutInflater.from(this)
					.inflate(R.layout.layout_video_chat_float, null);
			mLeftDeviceVideoView = (DeviceVideoView) mFloatView
					.findViewById(R.id.dv_friend);
			mLeftDeviceVideoView.setPaddings(1, 0, 0, 1);
			mClosedCameraTipsView = (VideoChatLeftClosedCameraView) mFloatView
					.findViewById(R.id.rl_friend_closed_camera);
			mClosedCameraTipsView
					.setMode(VideoChatBaseActivity.CameraStatus.CLOSE);
			// The head icon is loaded once per friend and reused by later float views for that
			// friend. The callback applies it to whichever tips view is current when it arrives.
			if (mFriendHeadIcon != null && TextUtils.equals(uin, mFriendHeadIconUin)) {
				mClosedCameraTipsView.setBackgroundDrawable(mFriendHeadIcon);
			} else {
				// Clearing the cache stops another friend's icon from being reused; the tips view
				// has no head background until the load completes.
				mFriendHeadIcon = null;
				ImageLoader.getInstance().loadImages(
						VideoController.getInstance().getTXContactInfo(uin).headUrl,
						this, new ImageLoader.IImageLoadCallback() {
							@Override
							public void onComplete(Bitmap bitmap) {
								if (bitmap != null) {
									mFriendHeadIcon = new BitmapDrawable(bitmap);
									mFriendHeadIconUin = uin;
									if (mClosedCameraTipsView != null) {
										mClosedCameraTipsView
												.setBackgroundDrawable(mFriendHeadIcon);
									}
								}
							}
						});
			}
		}
		mLeftDeviceVideoView.setRenderUin(uin);
		// Soft-mode sending is resumed only when the local camera is not open; removeFloatView
		// pauses it again.
		if (!openLocalCamera) {
			mFloatView.resumeSendDataSoftMode();
		}
		setFloatViewNoCamera(remoteClosedCamera);
		// The window sits at the top right: x is the screen width minus the dimension width, for
		// example 1920 - 320 = 1600, and y is 0.
		UIUtils.createFloatView(
				mFloatView,
				UIUtils.getScreenWidth(this)
						- (int) getResources().getDimension(
								R.dimen.video_float_view_width_9), 0,
				(int) getResources().getDimension(
						R.dimen.video_float_view_width_9),
				(int) getResources().getDimension(
						R.dimen.video_float_view_height_16), 0, false);
	}

	/**
	 * Exactly one of the video view and the closed-camera tips is visible; nothing happens when no
	 * window exists.
	 */
	public void setFloatViewNoCamera(boolean bNoCamera) {
		if (mFloatView != null) {
			if (bNoCamera) {
				mLeftDeviceVideoView.setVisibility(View.GONE);
				mClosedCameraTipsView.setVisibility(View.VISIBLE);
			} else {
				mLeftDeviceVideoView.setVisibility(View.VISIBLE);
				mClosedCameraTipsView.setVisibility(View.GONE);
			}
		}
	}

	public void removeFloatView() {
		if (mFloatView != null) {
			// Pausing before removal balances the resume done in showFloatView.
			mFloatView.pauseSendDataSoftMode();
			UIUtils.removeFloatView(mFloatView);
			mFloatView = null;
		}
	}

	public boolean isShowFloatView() {
		return mFloatView != null;
	}

	public void setShowingProcess(int processID) {
		// The process id is dropped without notice when TXDeviceService is not connected.
		if (mTXDeviceService != null) {
			try {
				QLog.w("monitorIPC", 4, " VideoService setShowingProcess. "+processID);
				mTXDeviceService.setShowingProcess(processID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static String FILE_VIDEO_CHAT_CONF = "video_chat_conf";
	public static String KEY_VIDEO_LIMIT = "video_limits";
	public static String mUSBPATH = "";

	/**
	 * Reads the limit string from multi-process shared preferences and returns early when it is
	 * empty.
	 */
	private void loadCustomVideoLimit() {
		String str = getSharedPreferences(FILE_VIDEO_CHAT_CONF,
				Context.MODE_MULTI_PROCESS).getString(KEY_VIDEO_LIMIT, "");
		if (TextUtils.isEmpty(str)) {
			Log.d(TAG, "loadCustomVideoLimit context is null");
			return;
		}
		List<Integer> l = StringUtils.getAVRoomVideoLimit(str);
		// 前11个给自己，后11个给对方
		if (l.size() != 11 * 2) {
			Log.d(TAG, "loadCustomVideoLimit invalid");
		} else {
			Log.d(TAG, "loadCustomVideoLimit: " + str);
			int[] sdkLimit = new int[11];
			int[] serverLimit = new int[11];
			for (int i = 0; i < 11; i++) {
				sdkLimit[i] = l.get(i);
			}
			for (int i = 0; i < 11; i++) {
				serverLimit[i] = l.get(11 + i);
			}
			VideoController.getInstance().setVideoLimit(sdkLimit, serverLimit);
		}
	}
}
