/*
 * Requests, filters, displays and tracks ads for a host video player inside a FrameLayout: video
 * ads (pre-, mid- and post-roll), pause ads shown as an image or H5 page, and H5-only interactive
 * ads. loadAd validates the request and either reuses a preloaded response or starts an
 * AdResponseLoader; handleAdResponse filters and measures the items, hands the video items to
 * AdListener.onReceiveAd, and attachTo later posts the UI build to the main-looper mHandler. After
 * informAdPrepared, a CountDownRunnable thread polls the host's play position every 200 ms to
 * advance the current item, update the countdown and send progress pings. The host ends the ad
 * through informAdFinished, informAdSkipped or close; stopAd and destroy then restore the volume,
 * unregister receivers and send the monitor report once per request. mAdResponse,
 * mCurrentAdItemIndex and mViewState are shared by the UI thread, loader callbacks, broadcast
 * receivers and the countdown thread.
 */
package com.tencent.ads.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ads.data.AdAppConfig;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdRequestRecord;
import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.data.DownloadItem;
import com.tencent.ads.network.AdNetworkClient;
import com.tencent.ads.plugin.BaseMraidAdView;
import com.tencent.ads.plugin.RichMediaListener;
import com.tencent.ads.service.AdDownloader;
import com.tencent.ads.service.AdEnvironment;
import com.tencent.ads.service.AdErrorReporter;
import com.tencent.ads.service.AdInitManager;
import com.tencent.ads.service.AdPlayStats;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.AdResponseLoader;
import com.tencent.ads.service.AdService;
import com.tencent.ads.service.AdSessionManager;
import com.tencent.ads.service.AdStatReport;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.service.IServiceClientListener;
import com.tencent.ads.service.LandingStat;
import com.tencent.ads.service.LoadService;
import com.tencent.ads.service.MediaItemStat;
import com.tencent.ads.strategy.ActionInfo;
import com.tencent.ads.strategy.AdStrategyManager;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.NetUtils;
import com.tencent.ads.utility.Utils;
import com.tencent.tad.data.KeyEventInfo;
import com.tencent.tads.data.AdShareInfo;
import com.tencent.tads.main.AdServiceHandler;
import com.tencent.tads.main.SLog;
import com.tencent.tads.report.ReportEvent;
import com.tencent.tads.report.TadReporter;
import com.tencent.tads.service.ImpressionConfig;
import com.tencent.tads.utility.DeviceUtil;
import com.tencent.tads.view.CommonAdServiceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <PRE>
 * 广告视图
 * </PRE>
 */

@SuppressLint("RtlHardcoded")
public class AdView extends FrameLayout implements RichMediaListener {

	private static final String TAG = "AdView";

	/** ad type enum */
	public static final int TYPE_PAUSE_BLUR = -1;
	/**
	 * Type codes are compared against AdRequest.getAdType() and stored in mAdType; TYPE_PAUSE ads
	 * load only when getScreenOrientation() reports landscape (2).
	 */
	public static final int TYPE_PAUSE = 2;

	/**
	 * TYPE_LOADING, TYPE_POSTROLL and TYPE_MIDROLL share the video path (loadNormalAd,
	 * addNormalAd, countdown thread), while TYPE_IVB, TYPE_CORNER_SIGN and TYPE_CLICK_BUY share
	 * the H5 path (loadOtherAd, addIvbAd); any other type fails in loadAd with code 101.
	 */
	public static final int TYPE_LOADING = 1;
	public static final int TYPE_POSTROLL = 3;
	public static final int TYPE_MIDROLL = 4;
	public static final int TYPE_IVB = 5;
	public static final int TYPE_CORNER_SIGN = 6;
	public static final int TYPE_BARRAGE = 7;
	public static final int TYPE_CLICK_BUY = 8;

	/** 前后台常量 */
	public static final int APP_BACKGROUND = 1;
	/**
	 * Values accepted by informAppStatus; any other value only logs a warning and leaves
	 * mIsAppBackground unchanged.
	 */
	public static final int APP_FOREGROUND = 2;

	/** volume scale */
	private static final float VOLUME_SCALE = 0.6f;

	/**
	 * Labels for detailButton: START_APP_TEXT when a download ad's app is already installed,
	 * DOWNLOAD_APP_TEXT otherwise, and DETAIL_TEXT as the fallback when the current item carries
	 * no click text of its own.
	 */
	private static final String START_APP_TEXT = "启动APP";

	private static final String DOWNLOAD_APP_TEXT = "下载APP";
	private static final String DETAIL_TEXT = "详情点击";

	/** messages */
	private static final int MESSAGE_COUNTDOWN = 1000;
	/**
	 * Message codes handled by mHandler on the main looper; the countdown thread, broadcast
	 * receivers and rich-media callbacks send these instead of touching views directly.
	 */
	private static final int MESSAGE_SHOW_DETAIL = 1001;
	private static final int MESSAGE_SHOW_UI = 1002;
	private static final int MESSAGE_SHOW = 1003;
	private static final int MESSAGE_HIDE = 1004;
	private static final int MESSAGE_REMOVE = 1005;
	private static final int MESSAGE_INIT_ADVIEW = 1006;
	private static final int MESSAGE_SHOW_PAUSE_AD = 1007;
	private static final int MESSAGE_HIDE_DETAIL = 1008;
	private static final int MESSAGE_SCREEN_LANDSCAPE = 1010;
	private static final int MESSAGE_SCREEN_PORTRAIT = 1011;
	private static final int MESSAGE_HIDE_COUNTDOWN = 1012;
	private static final int MESSAGE_RESET_DSP_VIEW = 1106;

	private static final String H5_ERR_MSG = "UnsupportedOperationException for excluded loading h5 ad: ";

	private static final String COUNTDOWN_MIDDLE = "|";
	private static final String COUNTDOWN_SKIP = "会员跳过广告";
	private static final String TRUEVIEW_SKIPPABLE_TEXT = "关闭广告";
	/**
	 * Filled first with cTrueViewSkipPos and later with mTrueViewSecondsRemaining, so a value of 5
	 * yields "你可在5秒后关闭广告"; once the count reaches zero the text becomes TRUEVIEW_SKIPPABLE_TEXT.
	 */
	private static final String TRUEVIEW_COUNTDOWN_SKIP_FORMAT = "你可在%d秒后关闭广告";

	/**
	 * Replaced in attachTo by the container's root-view context; used to build child views, start
	 * intents and register or unregister every receiver of this view.
	 */
	Context mContext;
	/**
	 * Lifecycle guard: showUI sets OPENED, the handler branch of remove() sets REMOVED, close()
	 * sets CLOSED and destroy() sets DESTROYED, after which further destroy() calls do nothing.
	 */
	private ViewState mViewState;

	ImpressionConfig mAdConfig;
	AppAdConfig mAppAdConfig;
	private AudioManager mAudioManager;

	/**
	 * Music-stream volume while the ad plays; a value of 0 means muted and drives the selected
	 * (mute) state of imgVolume.
	 */
	int mCurrentVolume;
	/**
	 * Music-stream volume read before the ad lowers it; resumeAdVolume restores it when the user
	 * did not change the volume during the ad.
	 */
	private int mVideoVolume;
	/**
	 * Set when a headset unplug or an external mute happened while the ad was playing;
	 * resumeAdVolume uses it to decide whether a muted stream should be brought back up.
	 */
	private boolean shouldBeResumed;
	/**
	 * ACTION_HEADSET_PLUG is a sticky broadcast, so the first delivery arrives right after
	 * registration and only reports the current state; this flag makes VolumeReceiver ignore that
	 * first one.
	 */
	private boolean isInitReceive = true;
	private SkipCause mSkipCause = null;

	private AdPage mAdPage = null;
	private LandingListener mAdPageListener;

	/**
	 * 开发者用的adListener
	 */
	AdListener mAdListener;

	/**
	 * Response in use; handleAdResponse replaces its item array with the filtered list, so every
	 * index into getAdItemArray() refers to play order, not server order.
	 */
	AdResponse mAdResponse;
	/**
	 * First item of the unfiltered response, kept so doStepPing can still attach an item to error
	 * pings when filtering removed every item.
	 */
	private AdItem mFirstAdItem;
	/**
	 * Play-history store: recordPlayed and getLastPlayTime feed the same-ad interval filter in
	 * removePlayedAd, and increasePlayCount counts finished ads.
	 */
	private AdPlayStats mAppConfigController;
	/**
	 * Per-request statistics report taken from the request, or from the preload record when one
	 * exists; handleMonitorPing sends it once.
	 */
	private AdStatReport mAdMonitor;

	AdRequest mAdRequest;
	private CommonAdServiceHandler mAdServiceHandler;

	/**
	 * 音量mute后再unmute使用
	 */
	int mLastUnmuteVolume;
	/**
	 * Sum of all item durations in milliseconds; the countdown subtracts mAdWKDuration so
	 * sponsored (TYPE_WK) segments are not counted down.
	 */
	private int mAdTotalDuration;
	/**
	 * Sum of the durations of TYPE_WK items, which getValidAd places at the end of the list.
	 */
	private int mAdWKDuration;
	/**
	 * Overall play position across all items in milliseconds, written by the countdown thread.
	 */
	private int mAdPlayedDuration;
	/**
	 * Smallest countdown shown so far; initLoadingAdParams sets Integer.MAX_VALUE so the first
	 * value always shows, and later values show only when they decrease.
	 */
	private int mLastCountdown;
	/**
	 * Last accepted play position; isValidPosition rejects a repeated value so a paused or stalled
	 * player does not produce duplicate updates.
	 */
	private int mLastPlayPosition;

	/**
	 * Time at which the current item started (informAdPrepared or an item switch); elapsed time
	 * since then goes into MediaItemStat.setVideoTotalTime.
	 */
	private long mStartLoadTime = 0L;
	/**
	 * Set by informAdPrepared; until then the countdown thread loops without reading the play
	 * position.
	 */
	private boolean isAdPrepared;
	private boolean isAdLoadSuc;
	private boolean isPlayed;
	/**
	 * -1 until loadAd copies the request's type; every type branch in this class reads this field.
	 */
	int mAdType = -1;

	/**
	 * Reported to onAdStarted as ordinal() + 1 (normal 1 to trueview 4) and reset to normal after
	 * each report.
	 */
	private SubType mSubType = SubType.normal;

	/**
	 * The c-prefixed fields are cached from ImpressionConfig by initConfigParams; handleAdResponse
	 * later overrides the two detail-button fields with the app configuration.
	 */
	private boolean cIsTestUser;

	private boolean cIsShowDetailButton;
	private int cDetailShowTime;

	private boolean cIsOpenSkip;

	private boolean cIsOpenCache;

	private boolean cIsFullScreen;

	private boolean cIsTrueViewAllowed;
	private int cTrueViewSkipPos;
	/**
	 * True only when a single valid item is a true-view ad and configuration allows it
	 * (checkTrueView); it enables the skip countdown and the right-key skip on TV.
	 */
	boolean mIsTrueViewAd;
	/**
	 * Whole seconds until a true-view ad may be skipped, starting at cTrueViewSkipPos and
	 * recomputed from the play position in updateCountDownUI.
	 */
	int mTrueViewSecondsRemaining;
	/**
	 * Rich-media exposure flag: the delayed task from checkRichMediaTimeout calls
	 * loadRichMediaFailed only while it is false, and close() and richMediaViewPing set it to
	 * true.
	 */
	boolean isPinged = false;

	/**
	 * informAdSkipped turns PLAY_FAILED into code 204, PLAY_STUCK into 207, REQUEST_TIMEOUT into
	 * 300 with the request cancelled, and USER_RETURN before loading finished into 208; other
	 * causes keep the current code.
	 */
	public enum SkipCause {
		// UI关闭原因
		USER_SKIP,//用户点击跳过
		USER_RETURN,// 用户点击退出
		REQUEST_TIMEOUT,//广告请求超时
		APP_CLOSE,// 应用主动关闭
		// 报错导致的停止播放
		PLAY_FAILED,//播放失败
		PLAY_STUCK,//播放中卡住
		FORCE_SKIP,// 强制跳过
		OTHER_REASON;//其他原因
	}

	/**
	 * Reported to the service handler in onAdStarted as ordinal() + 1, so normal is 1 and trueview
	 * is 4.
	 */
	public enum SubType {
		normal,
		sponsored,
		richmedia,
		trueview;
	}

	/**
	 * 特殊视频类型，包括华纳、HBO
	 */
	public static enum VideoType {
		/**
		 * getVideoType maps the response's special type "1" and "2" to the two non-NORMAL
		 * constants; anything else, including a non-numeric or missing value, stays NORMAL.
		 */
		NORMAL,// 普通
		WARNER,// 华纳
		HBO// HBO
	}

	/**
	 * Latch so that MESSAGE_HIDE_COUNTDOWN is sent only once, when the first TYPE_WK item becomes
	 * current.
	 */
	private boolean isCurAdWk;

	/**
	 * Created on mHandler in showMraidAdView and released in removeRichMediaView or destroy; many
	 * callbacks check it for null because these run on different threads.
	 */
	BaseMraidAdView mBaseMraidAdView;

	private BroadcastReceiver mInstallReceiver;
	private BroadcastReceiver mVolumeReceiver;

	/**
	 * Created once by initLoadingAdParams and reused across loads; its keepRunning flag tells
	 * updateCountDown whether a new thread is needed.
	 */
	private CountDownRunnable mCountDownRunnable;
	private Thread mCountDownThread;

	/**
	 * Blurred copy of the player frame from setPlayerCapture, used as the pause-ad background and
	 * recycled in removeAdView.
	 */
	private Bitmap mPlayerCapture;

	private FrameLayout mBlurPauseBackground;

	private BroadcastReceiver mScreenLockReceiver;
	private BroadcastReceiver mConnectionChangeReceiver;

	boolean playSuccess = false;

	/** host name app */
	boolean mIsTVApp = false;
	/**
	 * Host-app flags set once in initialize from AdSetting.getApp(); TV builds its own countdown
	 * UI and accepts key events, the news app changes skip and full-screen behaviour.
	 */
	boolean mIsNewsApp = false;
	/**
	 * When true, loadAd fails with code 121 and showAd leaves the view hidden; setMiniView also
	 * hides or shows an already attached view.
	 */
	private boolean mIsMiniView = false;

	/** root view to attach to */
	ViewGroup mAnchor = null;

	Button detailButton;
	private FrameLayout fullScreenLayout;
	private ImageView fullScreenView;
	ImageView imgVolume;
	RelativeLayout rlTopRight;

	private TextView timeTextView;

	private LinearLayout mViewSkip;
	private ImageView mImgSkipClose;
	TextView mTxtSkipAd;
	TextView mTxtRTDiv;
	TextView sponsorTip;
	DspTagView dspTagView;

	/** 全屏/小窗播放状态 */
	private boolean isFullScreenView;

	/** 暂停广告图片 */
	private ImageView pauseImageView;
	private Button pauseCloseButton;
	private View pauseAdTag;

	private Bitmap trueViewNormalImage;
	private Bitmap trueViewLightImage;
	private Bitmap trueViewCureImage;
	LinearLayout timeContainer;
	private ImageView trueViewKey;
	private TextView trueViewTime;
	private TextView trueViewSplitor;
	private TextView trueViewSkip;
	private TextView toastTextView;

	private ImageView pauseTipView;

	/** current play index */
	int mCurrentAdItemIndex;
	/**
	 * Index for which onAdStarted or onAdExposed last fired; completed, skipped, paused and
	 * resumed callbacks fire only when it matches the index concerned, so an item that never
	 * started is never reported as finished.
	 */
	private int lastUpdateIndex = -1;

	/** event time */
	private boolean isClickWait;

	/** report info */
	private String mClickTextDesc;

	/** 所有分段的播放通知 */
	private MediaItemStat[] mAdMediaItemStats;

	/**
	 * Items without a video whose timestamp is 1, collected by getValidAd and reported by
	 * doEmptyPing.
	 */
	private ArrayList<AdItem> mEmptyAdList;
	/**
	 * Ensures pingMonitor runs once per request; reset by initCommonParams.
	 */
	private boolean hasMonitorPinged = false;

	/**
	 * Set by setObjectViewable(2, false); it blocks MESSAGE_SHOW_DETAIL and detail-button clicks
	 * until rich media allows them again.
	 */
	private boolean mDisableDetail;
	boolean detailShowed;

	/**
	 * Makes pause() and resume() idempotent so the listener and service handler each get one call
	 * per transition.
	 */
	private boolean mIsPausing = false;

	/**
	 * Last error; fireFailedEvent reports it, stopAd may replace it with 301, and
	 * handleMonitorPing passes it to the monitor and doStepPing.
	 */
	ErrorCode mErrorCode = null;

	/**
	 * False while a request is in flight; informVideoFinished and informVideoResumed treat a
	 * still-running request as a timeout and cancel it.
	 */
	boolean isAdLoadingFinished = false;

	/**
	 * Written from whatever thread calls informAppStatus, hence volatile.
	 */
	private volatile boolean mIsAppBackground = false;

	/**
	 * -1 means no earlier key press, so the first KeyEventInfo records an interval of 0 ms.
	 */
	private long lastKeyEventTime = -1L;
	private ArrayList<KeyEventInfo> keyEventInfos = null;
	private ArrayList<ActionInfo> keyStrategies = null;
	private LogDebugView adSecretView = null;
	/**
	 * Set by skipCurAd only when the last item is current; informAdFinished then reports
	 * FORCE_SKIP instead of completion.
	 */
	private boolean mSkipped = false;

	/**
	 * Bound to the main looper, so every branch below runs on the UI thread whichever thread sent
	 * the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_COUNTDOWN:
				// arg1 carries the whole-second countdown from setCountDownValue.
				updateCountDownValue(msg.arg1);
				break;
			case MESSAGE_SHOW_DETAIL:
				if (detailButton != null && !mDisableDetail) {
					detailButton.setVisibility(View.VISIBLE);
					detailShowed = true;
				}
				break;
			case MESSAGE_SHOW_UI:
				// Children are built first and then showAd adds this view to mAnchor and makes it
				// visible, so the complete layout appears in one step.
				createUi();
				showAd();
				break;
			case MESSAGE_SHOW:
				setVisibility(View.VISIBLE);
				break;
			case MESSAGE_HIDE:
				setVisibility(View.INVISIBLE);
				break;
			case MESSAGE_REMOVE:
				removeAdView();
				break;
			case MESSAGE_INIT_ADVIEW:
				// Clears child views left from a previous ad before handleAdResponse's new UI is
				// built by MESSAGE_SHOW_UI.
				removeAllViews();
				break;
			case MESSAGE_SHOW_PAUSE_AD:
				showAd();
				break;
			case MESSAGE_HIDE_DETAIL:
				if (detailButton != null) {
					detailButton.setVisibility(View.INVISIBLE);
				}
				detailShowed = false;
				break;
			case MESSAGE_SCREEN_LANDSCAPE:
				// 2 means landscape and 1 portrait, the same values getScreenOrientation returns.
				refreshLayout(2);
				break;
			case MESSAGE_SCREEN_PORTRAIT:
				refreshLayout(1);
				break;
			// Sent when the first sponsored (TYPE_WK) item starts: the countdown corner
			// disappears, the sponsor tip appears, and updateDspTag raises the dsp tag because its
			// bottom margin grows while the tip is visible.
			case MESSAGE_HIDE_COUNTDOWN:
				if (rlTopRight != null) {
					rlTopRight.setVisibility(View.GONE);
				}
				if (sponsorTip != null) {
					sponsorTip.setVisibility(View.VISIBLE);
				}
				updateDspTag();
				break;
			case MESSAGE_RESET_DSP_VIEW:
				updateDspTag();
				break;
			default:
				break;
			}
		}
	};

	public AdView(Context context) {
		// Runs initialize immediately so the utility, environment and configuration singletons are
		// ready before any loadAd call.
		super(context);
		mContext = context;
		initialize();
		SLog.d("new AdView:" + context);
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		/** 初始化全局参数 */
		initGlobalParams(mContext);

		// Only one host flag can be set; every other app leaves both false and gets the regular
		// mobile UI.
		if (AdSetting.getApp() == AdSetting.APP.TV) {
			mIsTVApp = true;
		} else if (AdSetting.getApp() == AdSetting.APP.NEWS) {
			mIsNewsApp = true;
		}

		mAppConfigController = AdPlayStats.getInstance();
		mAdConfig = ImpressionConfig.getInstance();
		mAppAdConfig = AppAdConfig.getInstance();

		/** 初始化默认参数 */
		initConfigParams();
	}

	/**
	 * 添加监听器
	 *
	 * @param adListener
	 */
	public void setAdListener(AdListener adListener) {
		// The listener also supplies the device to the session manager; passing null clears the
		// listener but keeps the last device.
		mAdListener = adListener;
		if (adListener != null) {
			AdSessionManager.getInstance().setDevice(adListener.getDevice());
		}
	}

	/**
	 * 设置广告服务处理器
	 *
	 * @param adServiceHandler
	 */
	public void setAdServieHandler(AdServiceHandler adServiceHandler) {
		// A null handler is ignored, keeping any earlier one; getAdServieHandler then falls back
		// to the global handler from AppAdConfig.
		if (adServiceHandler != null) {
			mAdServiceHandler = new CommonAdServiceHandler(adServiceHandler);
		}
	}

	protected CommonAdServiceHandler getAdServieHandler() {
		// Every onAdStarted, onAdExposed, onAdCompleted and similar callback goes through this
		// getter, so a per-view handler overrides the global one.
		return mAdServiceHandler != null ? mAdServiceHandler : AppAdConfig.getInstance().getAdServiceHandler();
	}

	/**
	 * 删除所有监听器
	 */
	public void removeAdListener() {
		mAdListener = null;
	}

	/**
	 * 初始化一些常用参数
	 *
	 * @param adRequest
	 */
	private void initCommonParams(AdRequest adRequest) {
		// Resets all per-request state and binds the request's monitor; a null request leaves
		// everything untouched, and loadAd then fails with code 113.
		if (adRequest != null) {
			if (mAdListener != null) {
				adRequest.setAdListener(mAdListener);
			}
			mAdRequest = adRequest;
			// The request's monitor receives pu, live flag, request id and extra parameters before
			// loading starts.
			mAdMonitor = mAdRequest.getAdMonitor();
			mAdMonitor.setPu(adRequest.getPu());
			mAdMonitor.setLive(String.valueOf(adRequest.getLive()));

			/** 初始化广告配置 */
			ImpressionConfig.getInstance().loadConfig();

			AdInitManager.getInstance().init();
			if (adRequest != null) {
				mAdMonitor.setRequestId(adRequest.getRequestId());
				mAdMonitor.putAllParams(adRequest.getOtherInfoMap());
			}
			// Without a preload record the monitor starts fresh; with one, the request takes the
			// preload's request id and its monitor, so preload and playback statistics land in one
			// report.
			if (!AdSessionManager.getInstance().hasPreloadRecord(adRequest)) {
				mAdMonitor.reset();
			} else {
				AdRequestRecord adRequestRecord = AdSessionManager.getInstance().getPreloadRecord(adRequest);
				if(adRequestRecord != null && adRequestRecord.getAdRequest() != null) {
					adRequest.setRequestId(adRequestRecord.getAdRequest().getRequestId());
					mAdMonitor = adRequestRecord.getAdRequest().getAdMonitor();
				}
				mAdMonitor.setRequestId(adRequest.getRequestId());
				mAdMonitor.setStartTime(System.currentTimeMillis());
			}
			/** 初始化参数 */
			mAdResponse = null;
			// Clearing these prevents a reused AdView from carrying the previous ad's page, error,
			// ping flag or item index into the new request.
			mAdPage = null;
			mErrorCode = null;
			hasMonitorPinged = false;
			isAdLoadingFinished = false;
			mCurrentAdItemIndex = 0;
			mFirstAdItem = null;
			// When a landing page closes, rich media is reactivated, matching the
			// onApplicationResignActive call made in openLandingPage, and then the host is told.
			mAdPageListener = new LandingListener() {

				@Override
				public void onLandingViewClosed() {
					if (mBaseMraidAdView != null) {
						mBaseMraidAdView.onApplicationBecomeActive(BaseMraidAdView.ActiveType.LANDING_PAGE);
					}
					if (mAdListener != null) {
						mAdListener.onLandingViewClosed();
					}
				}
			};
		}
	}

	/**
	 * 初始化一些广告资源参数
	 */
	private void initLoadingAdParams() {
		// Resets duration, countdown and volume state for a video ad; mLastCountdown at
		// Integer.MAX_VALUE makes the first countdown value always pass the "smaller than last"
		// test.
		detailShowed = false;
		mLastCountdown = Integer.MAX_VALUE;
		mAdTotalDuration = 0;
		mAdWKDuration = 0;
		mAdPlayedDuration = 0;
		mLastPlayPosition = 0;
		mStartLoadTime = 0;
		mCurrentVolume = 0;
		mSkipCause = null;
		mEmptyAdList = null;
		isAdLoadSuc = false;
		isPlayed = false;
		isCurAdWk = false;
		mIsTrueViewAd = false;

		// Created once and reused; a running thread is stopped through this same object's stop()
		// in stopAd.
		if (mCountDownRunnable == null) {
			mCountDownRunnable = new CountDownRunnable();
		}

		// 初始化广告配置
		initConfigParams();
	}

	/**
	 * 初始化广告配置参数
	 */
	private void initConfigParams() {
		// Snapshot of ImpressionConfig taken at construction and at each video load, so later
		// configuration changes take effect on the next load.
		cIsTestUser = mAdConfig.isTestUser();
		cIsFullScreen = mAdConfig.isFullScreenOpen();
		cIsOpenSkip = mAdConfig.isOpenSkip();
		cIsOpenCache = mAdConfig.isOpenCache();
		cIsShowDetailButton = mAdConfig.isShowDetailButton();
		cDetailShowTime = mAdConfig.getDetailShowTime();
		cIsTrueViewAllowed = mAdConfig.isTrueViewAllowed();
		cTrueViewSkipPos = mAdConfig.getTrueViewSkipPos();
	}

	/**
	 * 加载广告
	 *
	 * <P>
	 * 在此过程中会初始化一些参数
	 * </P>
	 *
	 * @param adRequest
	 */
	public void loadAd(AdRequest adRequest) {

		// Decides whether an ad can be loaded at all; every rejection sets mErrorCode and goes
		// through fireFailedEvent, except the two silent returns for pause ads outside landscape
		// and for H5 ads without H5 support.
		SLog.d(TAG, "loadAd: " + adRequest);

		/** 暂停广告只在横屏时加载 */
		if (adRequest != null && adRequest.getAdType() == TYPE_PAUSE && getScreenOrientation() != 2) {
			// No listener callback and no state reset happen here, so the previous request's
			// fields stay as they were.
			return;
		}
		// Runs before any failure branch so that fireFailedEvent and the monitor report belong to
		// this request.
		initCommonParams(adRequest);
		// The view stays unclickable until addNormalAd or informCurrentAdIndex decides whether the
		// current item accepts full-screen clicks.
		setClickable(false);

		if (adRequest != null && !TextUtils.isEmpty(adRequest.getVid())) {
			SLog.d(TAG, "needAd: " + adRequest.getNeedAdFlag());
			if (!adRequest.getNeedAdFlag()) {
				// needAd false means operations turned ads off for this video: code 116, which
				// doStepPing reports as a cancel ping.
				mErrorCode = new ErrorCode(116, "no ad due to operating closed.");
				fireFailedEvent();
			} else {
				mAdType = adRequest.getAdType();
				mAdMonitor.setAdType(mAdType, false);
				mAdMonitor.setTpid(adRequest.getTpid());
				// Key-sequence strategies for this type and video, matched later in onKeyEvent on
				// TV.
				keyStrategies = AdStrategyManager.getInstance().getKeyStrategies(0, mAdType, mAdRequest.getVid(), mAdRequest.getCid());

				// 如果miniView则不播放广告
				if (mIsMiniView) {
					mErrorCode = new ErrorCode(121, "no ad due to mini view.");
					fireFailedEvent();
				} else {
					// On TV, a configured dtype of 3 is copied into the request.
					if (mIsTVApp && ImpressionConfig.getInstance().getDtype() == 3) {
						adRequest.setDtype("3");
					}
					// For one host app, a request with pu 2 fails immediately with code 200.
					if (AdSetting.getApp() == AdSetting.APP.WUTUOBANG && adRequest.getPu() == 2) {
						mErrorCode = new ErrorCode(200, "User is vip.");
						fireFailedEvent();
					} else {
						// A non-null result from the play-mode check blocks the ad; its code
						// becomes the failure reported below.
						mErrorCode = AdService.getInstance().checkPlayModeForAd(adRequest);
						if (mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL || mAdType == TYPE_MIDROLL) {
							// Video ads also run the app-config pre-check once per session, unless
							// the user is a test user or the play-mode check already failed.
							if (mErrorCode == null && !cIsTestUser && !AdSessionManager.getInstance().isAppConfigChecked()) {
								mErrorCode = AdService.getInstance().preCheckAppConfig();
							}
							if (mErrorCode == null) {
								loadNormalAd(adRequest);
							} else {
								fireFailedEvent();
							}
						} else if (mAdType == TYPE_IVB || mAdType == TYPE_CORNER_SIGN || mAdType == TYPE_CLICK_BUY) {
							if (mErrorCode == null) {
								// Without H5 support nothing further happens: no request is made
								// and no failure callback fires.
								if (Utils.isH5Supported()) {
									loadOtherAd(adRequest, false);
								}
							} else {
								fireFailedEvent();
							}
						} else if (mAdType == TYPE_PAUSE) {
							if (mErrorCode == null) {
								loadOtherAd(adRequest, true);
							} else {
								fireFailedEvent();
							}
						} else {
							// Any other type, such as TYPE_BARRAGE, is treated as having no ad for
							// the video.
							mErrorCode = new ErrorCode(101, "no ad for this vid.");
							fireFailedEvent();
						}
					}
				}
			}
		} else {
			mErrorCode = new ErrorCode(113,
					"request is null or vid is null or vid is empty.");
			fireFailedEvent();
		}
	}

	/**
	 * 触发失败事件，并统一处理
	 */
	final void fireFailedEvent() {

		// The listener sees a modified copy: code 101 becomes 200 for a VIP user on a normal
		// video, while mErrorCode keeps 101 so doStepPing and the monitor still get the original
		// code.
		ErrorCode errorCode = mErrorCode;
		if (errorCode != null && errorCode.getCode() == 101) {
			if (isVip()) {
				if (!isSpecialVideo()) {
					errorCode = new ErrorCode(200, "User is vip.");
				}
			}
		}

		if (mAdListener != null && errorCode != null) {
			mAdListener.onFailed(errorCode);
			SLog.d(TAG, "Failed: " + errorCode.getMsg());
		}

		// A 101 on a video type keeps the view alive so informVideoPlayed, informVideoFinished or
		// informVideoResumed can send empty-ad pings and destroy later; every other case destroys
		// now. Example: preroll with 101 waits for informVideoPlayed; pause ad with 101 is
		// destroyed here.
		if (mErrorCode != null
				&& mErrorCode.getCode() == 101) {
			if (mAdType != TYPE_LOADING && mAdType != TYPE_POSTROLL && mAdType != TYPE_MIDROLL) {
				destroy();
			}
		} else {
			destroy();
		}
		// 中插失败时需要恢复正片播放
		if (mAdType == TYPE_MIDROLL) {
			// A failed midroll must give control back to the main video; informVideoResumed then
			// sends empty pings or cancels a pending request.
			informVideoResumed();
		}
	}

	/**
	 * 加载常规广告
	 *
	 * @param adRequest
	 *            广告请求
	 */
	private void loadNormalAd(AdRequest adRequest) {
		// A still-open previous ad is reported as skipped with OTHER_REASON before the new one
		// replaces it.
		if (mViewState == ViewState.OPENED) {
			informAdSkipped(SkipCause.OTHER_REASON);
		}

		// 先移除已有adview
		remove();

		// 初始化参数
		initLoadingAdParams();

		// 先判断是否能使用预加载广告，如果不能再请求广告
		boolean isLoading = loadPreloadAd(adRequest);
		// No usable preload: a fresh request is made, and the loader's callback either fails
		// through fireFailedEvent or continues into handleAdResponse.
		if (!isLoading) {
			final AdResponseLoader adResponseLoader = new AdResponseLoader(adRequest);
			adResponseLoader.setListener(new IServiceClientListener() {
				@Override
				public void onFinished(boolean success) {
					// Marked before handling so that informVideoFinished and informVideoResumed no
					// longer treat the request as pending.
					isAdLoadingFinished = true;
					if (!success) {
						mErrorCode = adResponseLoader.getLastError();
						fireFailedEvent();
					} else {
						handleAdResponse(adResponseLoader.getAdResponse());
					}
				}
			});
			AdService.getInstance().doRequest(adResponseLoader);
		}
	}
	/**
	 * 判断是否能使用预加载广告
	 *
	 * @param adRequest
	 *            广告请求
	 * @return 是否能使用预加载广告
	 */
	private boolean loadPreloadAd(AdRequest adRequest) {
		// Returns true when the preload record fully handled the request, with a ready response or
		// a terminal error. Codes 201, 202, 203 and 205 reset the monitor and return false, so
		// loadNormalAd sends a live request; any other recorded code fails right away.
		boolean isLoading = false;
		if (AdSessionManager.getInstance().hasPreloadRecord(adRequest)) {
			AdRequestRecord adRequestRecord = AdSessionManager.getInstance().getPreloadRecord(adRequest);
			if (adRequestRecord != null) {
				if (adRequestRecord.getAdResponse() != null) {
					isAdLoadingFinished = true;
					adRequest.setAdResponse(adRequestRecord.getAdResponse());
					try {
						// Ticker data from the preloaded response goes to the listener before the
						// response is handled.
						if(adRequest.getAdListener() != null && adRequest.getAdResponse().getTickerData() != null) {
							ArrayList<AdTickerInfo> reportList = AdResponse.parseTickerInfoList(adRequest.getAdResponse().getTickerData());
							adRequest.getAdListener().onGetTickerInfoList(reportList);
						}
						handleAdResponse(adRequestRecord.getAdResponse());
					} catch (Exception e) {
						// A failure while handling the preloaded response is only reported,
						// labelled by type, and isLoading still becomes true, so no live request
						// follows.
						if (adRequest.getAdType() == TYPE_LOADING) {
							AdErrorReporter.reportException(e, "loadPreRollAd preLoad");
						} else {
							AdErrorReporter.reportException(e, "loadPostRollAd preLoad");
						}
					}
					isLoading = true;
				} else if (adRequestRecord.getErrorCode() != null) {
					mErrorCode = adRequestRecord.getErrorCode();
					switch(mErrorCode.getCode()) {
					case 201:
					case 202:
					case 203:
					case 205:
						mAdMonitor.reset();
						break;
					default:
						isAdLoadingFinished = true;
						fireFailedEvent();
						isLoading = true;
						break;
					}
				}
			}
		}
		return isLoading;
	}

	/**
	 * 取消加载。
	 */
	private void cancelLoading() {
		// Cancels the request in flight through AdService; used by timeout and user-return skips
		// before loading finished.
		SLog.d(TAG, "cancelLoading");
		AdService.getInstance().cancelRequest();
	}

	/**
	 * 获取当前广告的链接地址
	 *
	 * @return 链接地址
	 */
	private String getAdClickUrl() {
		// The click URL is read from the current item's title field; mCurrentAdItemIndex must be
		// inside the filtered item array.
		if (mAdResponse != null) {
			return mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTitle();
		} else {
			return null;
		}
	}

	/**
	 * 获取当前广告链接的显示内容
	 *
	 * @return 链接显示的字符串
	 */
	final String getClickTextDesc() {
		// Resets mClickTextDesc to DETAIL_TEXT on each call, so an item without its own text never
		// inherits the previous item's text.
		mClickTextDesc = DETAIL_TEXT;
		String clickTextDesc = null;
		if (mAdResponse != null) {
			clickTextDesc = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getClickTextDesc();
		}
		if (!TextUtils.isEmpty(clickTextDesc)) {
			mClickTextDesc = clickTextDesc;
		}
		return mClickTextDesc;
	}

	/**
	 * 判断当前广告是否可点击
	 *
	 * @return true 表示可点击， false 表示不可点击
	 */
	private boolean isAdClicked() {
		// Whether the current item reacts to clicks; doClick, the detail timer and the pause image
		// all require it.
		if (mAdResponse != null) {
			return mAdResponse.getAdItemArray()[mCurrentAdItemIndex].isClicked();
		} else {
			return false;
		}
	}

	/**
	 * Launches the installed app; any exception, for example from a missing launch intent, falls
	 * back to H5 or APK download depending on pi.isH5Download().
	 */
	private void startApp(AdDownloader pi) {
		try{
			SLog.v(TAG, "startApp");
			String packageName  = pi.getPackageName();
			Intent i = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
			mContext.startActivity(i);
		} catch (Exception e) {
			SLog.v(TAG, "" +e);
			if(pi.isH5Download()){//h5
				downloadAppViaH5(pi);
			} else{
				downloadAppViaApk(pi);
			}
		}
	}

	/**
	 * Opens the APK URL with ACTION_VIEW; if no activity can handle it, the H5 download page is
	 * tried.
	 */
	private void downloadAppViaApk(AdDownloader pi) {
		try{
			SLog.v(TAG, "downloadAppViaApk");
			String url1 = pi.getDownloadUrl(AdDownloader.DownloadWith.APK);
			SLog.v(TAG, "" + Uri.parse(url1));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
			mContext.startActivity(intent);
		} catch (Exception e) {
			SLog.v(TAG, "" +e);
			downloadAppViaH5(pi);
		}
	}

	/**
	 * The H5 download page opens through openLandingPage with isDownloadAd true, which skips the
	 * interception check and the report-item ping done for normal clicks.
	 */
	private void downloadAppViaH5(AdDownloader pi) {
		try{
			SLog.v(TAG, "downloadAppViaH5");
			String url1 = pi.getDownloadUrl(AdDownloader.DownloadWith.H5);
			SLog.v(TAG, "" + Uri.parse(url1));
			openLandingPage(url1, true);
		} catch (Exception e) {
			SLog.v(TAG, "" +e);
		}
	}

	/**
	 * Hands the download parameters to the SDK downloader; on any exception the H5 download page
	 * is used instead.
	 */
	private void downloadAppViaSDK(AdDownloader pi, String aid) {
		try{
			SLog.v(TAG, "downloadAppViaSDK");
			AdDownloader.startSdkDownload(pi.getDownloadParams(), mContext);
		} catch (Exception e) {
			SLog.v(TAG, "" +e);
			downloadAppViaH5(pi);
		}
	}
	/**
	 * 用户点击事件。
	 */
	final void doClick() {
		// isClickWait stops re-entry while a click is being handled; it is cleared at the end and
		// also by openLandingPage.
		if (!isClickWait) {
			isClickWait = true;

			String clickUrl = getAdClickUrl();
			if (isAdClicked() && clickUrl != null) {
				if (mAdListener != null) {
					mAdListener.onLandingViewWillPresent();
				}

				// The item's loop count goes into the report info appended to the click URL
				// together with the request id.
				int loopCount = mAdResponse.getAdItemArray()[mCurrentAdItemIndex]
						.getLoopCount();
				String reportBasicInfo = AdErrorReporter.getReportBasicInfo(mAdResponse,
						loopCount);
				clickUrl = AdNetworkClient.buildClickUrl(clickUrl, reportBasicInfo, true,
						mAdRequest.getRequestId());
				boolean isDownloadAd = isDownloadAd();
				if (isDownloadAd) {
					// Registered so that installing, replacing or removing a package shows the
					// detail button again through MESSAGE_SHOW_DETAIL; destroy unregisters it.
					if (mInstallReceiver == null) {
						mInstallReceiver = new InstallReceiver();
					}
					try {
						IntentFilter filter = new IntentFilter();
						filter.addAction(Intent.ACTION_PACKAGE_ADDED);
						filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
						filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
						filter.addDataScheme("package");
						mContext.registerReceiver(mInstallReceiver, filter);
						SLog.v("registerInstallReceiver");
					} catch (Throwable e) {
					}

					AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
					// Download ads do not open a landing page, so the click URL and the report
					// item are pinged here directly.
					AdErrorReporter.pingUrl(clickUrl);
					AdErrorReporter.pingReportItem(item.getReportItem(), true);
					DownloadItem di = item.getDownloadItem();

					mAdConfig.refreshDownloadConfig();
					AdDownloader.setAutoDownload(false);
					AdDownloader pi = new AdDownloader(di);
					pi.init(mContext);
					pi.setAdInfo(mAdType, item.getTitle());
					AdDownloader.AppAndDownloaderStatus s = pi.getStatus(mContext);
					SLog.v(TAG, "doClick\n" + pi.toString());
					// Status order: app installed starts it; app missing uses the SDK downloader;
					// app missing but downloader present opens the APK; neither present opens the
					// H5 page.
					if (s.equals(AdDownloader.AppAndDownloaderStatus.AppReady)){
						startApp(pi);
					} else if (s.equals(AdDownloader.AppAndDownloaderStatus.AppNotReady)){
						// SDK
						downloadAppViaSDK(pi, String.valueOf(item.getTimestamp()));
					} else if (s.equals(AdDownloader.AppAndDownloaderStatus.AppNotReadyDownloaderReady)){
						downloadAppViaApk(pi);
					} else if (s.equals(AdDownloader.AppAndDownloaderStatus.AppNotReadyDownloaderNotReady)){
						downloadAppViaH5(pi);
					}
				} else {
					SLog.d(TAG, "doClick: " + clickUrl);
					openLandingPage(clickUrl, false);
				}
			}
			isClickWait = false;
		}
	}

	/**
	 * 打开广告落地页。
	 *
	 * @param url
	 *            落地页链接地址
	 * @param isDownloadAd
	 *            是否是下载类广告
	 */
	final void openLandingPage(String url, boolean isDownloadAd) {

		SLog.v("openLandingPage: " + url);

		// Chooses between the system browser and the in-app AdPage: the browser is used when the
		// item's open type is "1" or the configured way is 0, unless the URL is intercepted.
		// Example: way 0 with an intercepted URL opens AdPage.
		AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];

		int openLandingPageWay = mAppAdConfig.getOpenLandingPageWay();
		boolean checkDownload;
		if (("1".equals(item.getOpenUrlType())) || openLandingPageWay == 0) {
			checkDownload = true;
		} else {
			checkDownload = false;
		}

		if (!isDownloadAd) {
			// The non-short-circuit & gives the same result as && here; download URLs skip this
			// check.
			checkDownload = checkDownload & !Utils.isIntercepted(url);

			AdErrorReporter.pingReportItem(item.getReportItem(), true);
		}

		if (checkDownload) {
			LandingStat landingStat = new LandingStat();
			if (mAdListener != null) {
				landingStat.setPlayPosition(mAdListener.reportPlayPosition());
			}
			// Records a landing stat with the overall play position, since no AdPage is involved
			// on the browser path.
			mAdMediaItemStats[mCurrentAdItemIndex].addLandingStat(landingStat);
			openSystemBrowser(url);
		} else {
			// Rich media is told the app lost focus while the landing page is shown; the landing
			// listener reactivates it on close.
			if (mBaseMraidAdView != null) {
				mBaseMraidAdView
						.onApplicationResignActive(BaseMraidAdView.ActiveType.LANDING_PAGE);
			}
			// Created once per request and reused; reset() clears the previous landing before
			// loading the new URL.
			if (mAdPage == null) {
				boolean isRichMediaReady = item.isRichMediaReady();
				mAdPage = new AdPage(mContext, mAdPageListener, true, isRichMediaReady, getAdServieHandler());
			}

			String id = String.valueOf(item.getTimestamp());
			AdShareInfo shareInfo = item.getShareInfo();
			mAdPage.reset();
			LandingStat landingStat = new LandingStat();
			mAdPage.setLandingStat(landingStat);
			if (mAdListener != null) {
				// Position relative to the current item: with items of 15000 and 30000 ms, overall
				// position 20000 and index 1, this gives 20000 - 15000 = 5000.
				landingStat.setPlayPosition(mAdListener.reportPlayPosition() - getPrevAdDuration(mCurrentAdItemIndex));
			}
			if (mAdRequest != null) {
				mAdPage.setRequestId(mAdRequest.getRequestId());
			}
			mAdPage.setAdId(id);
			mAdPage.setShareInfo(shareInfo);
			mAdPage.loadUrl(url);
			mAdMediaItemStats[mCurrentAdItemIndex].addLandingStat(landingStat);
		}
		isClickWait = false;
	}

	/**
	 * 打开系统浏览器
	 *
	 * @param url
	 *            链接地址
	 */
	private void openSystemBrowser(String url) {
		// A null URL does nothing; without any browser a short toast appears instead of an
		// exception.
		if (url != null) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Utils.shortToast("您还没安装浏览器");
			}
		}
	}

	// ################################ UI part
	// ############################################

	/**
	 * 绘制广告相关UI
	 */
	final void createUi() {
		// TV hosts build no controls here; their countdown, sponsor tip and dsp tag are created in
		// addNormalAd after this view is attached.
		if (!mIsTVApp) {
			/** dsp tag */
			createDspTagUI();
			if (!mIsNewsApp) {
				if (mAppAdConfig.isShowReturn()) {
					createReturnUI();
				}
			}
			if (mAppAdConfig.isShowVolume()) {
				createVolumeButton();
			}

			// The top-right area is always built on mobile, but its time text and skip parts
			// depend on configuration.
			createRightTopUI();
			/** full screen & detail button */
			if (mAppAdConfig.isShowFullScrn() || mAppAdConfig.isShowAdDetailButton()) {
				createRightBottomLayout();
			}
		}
	}

	/**
	 * 展示广告界面
	 */
	final void showAd() {
		// Exceptions are reported and swallowed, so a layout failure does not reach the host's
		// message loop.
		try {
			SLog.d(TAG, "show ad");
			/** set focus */
			if (mIsTVApp) {
				setFocusable(false);
			}

			if (mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL
					|| mAdType == TYPE_MIDROLL) {
				// 显示常规广告界面
				addNormalAd();
			} else {
				if (mAdType == TYPE_PAUSE) {
					addPauseAd();
				} else if (mAdType == TYPE_IVB || mAdType == TYPE_CORNER_SIGN || mAdType == TYPE_CLICK_BUY) {
					addIvbAd();
				}
			}
			// 显示广告界面
			if (!mIsMiniView) {
				// A mini view keeps the ad invisible until setMiniView(false) calls show().
				setVisibility(VISIBLE);
			}
			SLog.d(TAG, "finish show ad");
		} catch (Exception e) {
			AdErrorReporter.reportException(e, "AdView showAd");
		}
	}

	private void addNormalAd() {
		/** ad background */
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Attaching must happen first because the TV creators below read getParent() and return
		// early without a parent.
		if (mAnchor != null) {
			mAnchor.addView(this, params);
		}
		if (mIsTVApp) {
			if (mAdTotalDuration > mAdWKDuration) {
				createCountdownUIForTV();
			}
			if (mAdWKDuration > 0) {
				createSponsorTip();
			}
			createDspTagUI();
			informCurrentAdIndex(0);
		}
		// Countdown in whole seconds excluding sponsored segments: total 45000 and WK 15000 give
		// round(30.0) = 30.
		int countdown = (int) Math.round((mAdTotalDuration - mAdWKDuration) / 1000.0);
		updateCountDownValue(countdown);
		// Starts the polling thread; it waits until informAdPrepared sets isAdPrepared.
		updateCountDown();
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doClick();
			}
		});
		// The listener is always set, but clicks only arrive when isFullScreenClickableAd allows
		// them for the current item.
		setClickable(isFullScreenClickableAd());

		// broadcast receiver for sound icon
		if (!mIsTVApp) {
			if (mAppAdConfig.isShowVolume()) {

				// Volume receiver is registered only when the volume button is shown; destroy
				// unregisters it, and registration errors are ignored.
				if (mVolumeReceiver == null) {
					mVolumeReceiver = new VolumeReceiver();
				}

				try {
					IntentFilter filter = new IntentFilter();
					filter.addAction("android.media.VOLUME_CHANGED_ACTION");
					filter.addAction(Intent.ACTION_HEADSET_PLUG);
					mContext.registerReceiver(mVolumeReceiver, filter);
				} catch (Throwable e) {
				}
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Video ads always consume touches and stop the parent from intercepting during a gesture;
		// super.onTouchEvent still runs so a clickable view still fires its OnClickListener.
		boolean handled = false;
		if (mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL
				|| mAdType == TYPE_MIDROLL) {
			handled = true;
			//告诉父view是否响应
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				requestDisallowInterceptTouchEvent(true);
			} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				requestDisallowInterceptTouchEvent(false);
			}
			super.onTouchEvent(event);
		} else {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * 初始化广告界面。
	 */
	private void initAdView() {
		// Posted rather than run directly because handleAdResponse may run on a loader thread.
		mHandler.sendEmptyMessage(MESSAGE_INIT_ADVIEW);
	}

	/**
	 * 显示出来各控件
	 */
	private void showUI() {
		// The state is OPENED as soon as the build is queued, before the UI actually exists.
		mHandler.sendEmptyMessage(MESSAGE_SHOW_UI);
		mViewState = ViewState.OPENED;
	}

	private void show() {
		mHandler.sendEmptyMessage(MESSAGE_SHOW);
	}

	private void hide() {
		mHandler.sendEmptyMessage(MESSAGE_HIDE);
	}

	/**
	 * 发送空广告的监控ping
	 *
	 * @param isFinished
	 */
	private void doEmptyPing(boolean isFinished) {
		// On finish every collected empty item is pinged; otherwise only those from an earlier
		// loop than the current item. Example: empty item loop 2 and current item loop 3 means it
		// is pinged and removed, while a loop-3 empty item waits.
		if (mAdResponse == null || mEmptyAdList == null
				|| mEmptyAdList.size() == 0) {
			return;
		} else if (isFinished) {
			for (AdItem item : mEmptyAdList) {
				AdErrorReporter
						.pingEmptyAd(mAdResponse, item);
				mAdMonitor.markEmptyAd("1");
			}
			mEmptyAdList.clear();
		} else if (mAdResponse.getAdItemArray().length > 0) {
			int loopCount = mAdResponse.getAdItemArray()[mCurrentAdItemIndex]
					.getLoopCount();
			Iterator<AdItem> iterator = mEmptyAdList.iterator();
			while (iterator.hasNext()) {
				AdItem item = iterator.next();
				if (item.getLoopCount() < loopCount) {
					AdErrorReporter.pingEmptyAd(mAdResponse, item);
					mAdMonitor.markEmptyAd("1");
					iterator.remove();
				}
			}
		}
	}

	final void handleAdResponse(AdResponse adResponse) {
		// A null response is ignored with no failure callback, so the request ends silently.
		if (adResponse != null) {
			mAdResponse = adResponse;
			AdItem adItemArray[] = mAdResponse.getAdItemArray();

			SLog.d(TAG, "original adItemArray length: " + adItemArray.length);
			if(adItemArray != null && adItemArray.length > 0) {
				// Kept before filtering for later error pings.
				mFirstAdItem = adItemArray[0];
			}

			// Drops items without video, moves sponsored items to the end and assigns loop counts.
			adItemArray = getValidAd(adItemArray);
			// When the first valid item is streaming, a single combined video item is handed to
			// the host instead of one per item.
			boolean isStreaming = adItemArray.length > 0 && adItemArray[0].getVideoItem() != null && adItemArray[0].getVideoItem().isStreaming();

			SLog.d(TAG, "valid adItemArray length: " + adItemArray.length);

			isAdLoadSuc = true;
			isPlayed = false;
			SLog.v("ad load suc");
			if (adItemArray.length != 0) {
				// Test users skip the interval, amount and VIP checks so every valid item plays.
				if (!cIsTestUser) {
					adItemArray = removePlayedAd(adItemArray);

					SLog.d(TAG, "removePlayedAd adItemArray length: " + adItemArray.length);

					// Every item was played within the same-ad interval: code 602, pinged with the
					// first item.
					if (adItemArray.length == 0) {
						mErrorCode = new ErrorCode(602, "No proper ad due to same ad interval control.");
						fireFailedEvent();
						return;
					}
					// A configured maximum of 0 empties the list and fails with 604.
					adItemArray = checkAdAmount(adItemArray);
					SLog.d(TAG, "checkAdAmount adItemArray length: " + adItemArray.length);
					if(adItemArray.length == 0) {
						mErrorCode = new ErrorCode(604, "MaxAdAmount is 0.");
						fireFailedEvent();
						return;
					}
					// With the VIP check on, a hollywood VIP fails with 230 unless the video is
					// special and special videos are configured to keep ads; with it off, a
					// hollywood VIP fails with 230 when the response does not mark the user as
					// VIP.
					boolean check = ImpressionConfig.getInstance().isNeedCheckVip(Utils.getAdType(mAdType));
					SLog.d(TAG, "check 230:needCheck["+check+"]pu["+isHollyWoodVip()+"]isVip["+isVip()+"]");
					if(check) {
						if(isHollyWoodVip()) {
							// 230:华纳判断。
							if(!isSpecialVideo() || !mAppAdConfig.shouldWarnerHaveAd()) {
								if (adItemArray.length > 0) {
									SLog.d(TAG, "User is vip with Ad.");
									mErrorCode = new ErrorCode(230, "User is vip with Ad.");
									fireFailedEvent();
									return;
								}
							}
						}
					} else {
						if(isHollyWoodVip()) {
							// 230:华纳判断。
							if(!isVip()) {
								if (adItemArray.length > 0) {
									SLog.d(TAG, "User is vip with Ad.");
									mErrorCode = new ErrorCode(230, "User is vip with Ad.");
									fireFailedEvent();
									return;
								}
							}
						}
					}
				}
				// True view needs exactly one item; the skip countdown starts at the configured
				// position.
				mIsTrueViewAd = checkTrueView(adItemArray);
				if(mIsTrueViewAd) {
					mTrueViewSecondsRemaining = cTrueViewSkipPos;
					mAdMonitor.trueView.isTrueView = true;
					mAdMonitor.trueView.adId = String.valueOf(adItemArray[0].getTimestamp());
					mAdMonitor.trueView.duration = adItemArray[0].getDuration();
					// When the true-view strategy is disabled the ad is dropped with code 128 and
					// recorded as not skipped with skip time -1.
					if(!AdStrategyManager.getInstance().isEnabled(AdStrategyManager.Feature.TTrueview)) {
						mAdMonitor.trueView.isSkipped = false;
						mAdMonitor.trueView.skipTime = -1L;
						mErrorCode = new ErrorCode(128, "no ad due to silver config");
						fireFailedEvent();
						return;
					}
					SLog.d(TAG, "Trueview:" + mIsTrueViewAd +";adDuration:"+adItemArray[0].getDuration() + ";skipPos:" + cTrueViewSkipPos);
				} else {
					SLog.d(TAG, "cIsTrueViewAllowed:" + cIsTrueViewAllowed +";adItemArray:" + (adItemArray != null ? (adItemArray.length + ""):"null"));
				}

				// From here on every index refers to the filtered list.
				mAdResponse.setAdItemArray(adItemArray);
				mAdMediaItemStats = new MediaItemStat[adItemArray.length];

				// Example: items of 15000 ms and a 10000 ms WK item give mAdTotalDuration 25000
				// and mAdWKDuration 10000, with one MediaItemStat per item in play order.
				int length = adItemArray.length;
				for (int i = 0; i < length; i++) {
					AdItem item = adItemArray[i];
					mAdTotalDuration += item.getDuration();
					if(AdAppConfig.TYPE_WK.equals(item.getType())) {
						mAdWKDuration += item.getDuration();
					}
					mAdMediaItemStats[i] = new MediaItemStat(item.getContent(), item.getTimestamp());
				}
				mAdMonitor.setMediaItems(mAdMediaItemStats);

				// 广告详情按钮设置
				if (mAppAdConfig.getAdDetailShowTime() != -99) {
					cDetailShowTime = mAppAdConfig.getAdDetailShowTime();
				} else {
					cDetailShowTime = mAdConfig.getDetailShowTime();
				}

				// The detail button needs both the app and the impression configuration to allow
				// it.
				cIsShowDetailButton = mAppAdConfig.isShowAdDetailButton() && mAdConfig.isShowDetailButton();

				if (!mIsTVApp) {
					if (mAppAdConfig.isShowVolume()) {
						/** 初始化音量管理器 */
						mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
						mVideoVolume = getCurrentVolume();
						mCurrentVolume = (int) (mVideoVolume * VOLUME_SCALE + 0.5f);
						// A zero volume is not remembered, so unmuting does not restore silence.
						if (mCurrentVolume > 0) {
							mLastUnmuteVolume = mCurrentVolume;
						}

						setAdVolume(mCurrentVolume);
					}
				}

				/** 初始化广告容器 */
				initAdView();

				// Mobile marks index 0 current here; TV does it in addNormalAd after the view is
				// attached.
				if (!mIsTVApp) {
					// 初始化下第一个广告
					informCurrentAdIndex(0);
				}
				// Marks the start of the video phase in the monitor before the host receives the
				// videos.
				mAdMonitor.markVideoStart();

				AdVideoItem[] videoItems;
				// One video item per ad; sponsored items get duration 0 when the countdown is
				// hidden so the host's own timing skips them.
				if(!isStreaming) {
					videoItems = new AdVideoItem[adItemArray.length];
					for (int i = 0; i < videoItems.length; i++) {
						videoItems[i] = adItemArray[i].getVideoItem();
						if(AdAppConfig.TYPE_WK.equals(adItemArray[i].getType()) && !AppAdConfig.getInstance().isShowCountDown()) {
							videoItems[i].setDuration(0);
						}
					}
				} else {
					// Streaming plays the first item's URL list as one video whose duration
					// excludes sponsored time.
					videoItems = new AdVideoItem[]{new AdVideoItem(true, adItemArray[0].getVideoItem().getUrlList(), mAdTotalDuration - mAdWKDuration)};
				}

				// The host plays these videos and reports back through informAdPrepared,
				// reportPlayPosition and the inform* methods.
				if (mAdListener != null) {
					mAdListener.onReceiveAd(videoItems, mAdResponse.getExtraInfo());
				}
			} else {
				// No valid item remains, or the response had none: code 101, which fireFailedEvent
				// handles without destroying video types.
				mErrorCode = new ErrorCode(101,
						"no ad for this vid.");
				fireFailedEvent();
			}
		}
	}

	private boolean checkTrueView(AdItem[] adItemArray) {
		// Sets mSubType to trueview as a side effect, so the first onAdStarted reports subtype 4.
		boolean isTrueView = false;
		if(cIsTrueViewAllowed && adItemArray.length == 1 && adItemArray[0] != null && adItemArray[0].isTrueView()) {
			isTrueView = true;
			mSubType = SubType.trueview;
		}
		return isTrueView;
	}

	private boolean isFullScreenClickableAd() {
		// Clickable when the app forces full-screen clicks, or when the app supports them, the
		// config enables full screen and the current item allows it; a null item is never
		// clickable.
		return mAdResponse != null && mAdResponse.getAdItemArray() != null
				&& mAdResponse.getAdItemArray()[mCurrentAdItemIndex] != null
				&& (mAppAdConfig.useFullSrcnClickable() || (
							mAppAdConfig.isSupportFullscreenClick() && cIsFullScreen && mAdResponse.getAdItemArray()[mCurrentAdItemIndex].isFullScreenClickable()));
	}

	/**
	 * 判断当前广告是否能下载。
	 *
	 * @return true, 能下载。 false, 不能下载
	 */
	final boolean isDownloadAd() {
		// Any exception, such as an index past the array, reads as not a download ad.
		try{
			if(mAdResponse != null && mAdResponse.getAdItemArray() != null) {
				return mAdResponse.getAdItemArray()[mCurrentAdItemIndex].isDownloadEnabled();
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 检查广告列表，删除脏数据
	 *
	 * @param oldList
	 * @return
	 */
	private AdItem[] getValidAd(AdItem[] oldList) {
		// Loop counts run separately for sponsored and other items, both from 1. Example [A,
		// W(sponsored), B(no video, ts 1), C] gives loops A1 W1 B2 C3, result [A, C, W] and empty
		// list [B]; a videoless item with another timestamp is dropped.
		ArrayList<AdItem> dealList = new ArrayList<AdItem>();
		ArrayList<AdItem> wkList = new ArrayList<AdItem>();
		mEmptyAdList = new ArrayList<AdItem>();
		int index = 1;
		int lastIndex = 1;
		for (AdItem item : oldList) {
			if (AdAppConfig.TYPE_WK.equals(item.getType())) {
				item.setLoopCount(lastIndex);
				lastIndex++;
			} else {
				item.setLoopCount(index);
				index++;
			}

			if (item.getVideoItem() != null) {
				if (AdAppConfig.TYPE_WK.equals(item.getType())) {
					wkList.add(item);
				} else {
					dealList.add(item);
				}
			} else if (item.getTimestamp() == 1) {
				mEmptyAdList.add(item);
			}
		}
		if (!wkList.isEmpty()) {
			dealList.addAll(wkList);
		}
		AdItem[] adItems = dealList.toArray(new AdItem[dealList.size()]);
		return adItems;
	}

	/**
	 * -99 disables the filter; otherwise any item played within the interval is removed.
	 */
	private AdItem[] removePlayedAd(AdItem[] oldList) {

		AdItem[] adItems = null;
		int interval = mAppAdConfig.getMaxSameAdInterval();
		SLog.d(TAG, "MaxSameAdInterval: " + interval);

		if (interval != -99) {
			List<AdItem> newList = new ArrayList<AdItem>();

			int length = oldList.length;
			for (int i = 0; i < length; i++) {
				AdItem item = oldList[i];
				if (!isPlayedAd(item.getTimestamp(), interval)) {
					newList.add(item);
				}
			}
			adItems = newList.toArray(new AdItem[newList
					.size()]);
		} else {
			adItems = oldList;
		}
		return adItems;
	}

	/**
	 * Keeps the first maxAdAmount items; -99 or a negative value keeps all. Example: 3 items with
	 * maximum 2 keep the first two; maximum 0 returns an empty array.
	 */
	private AdItem[] checkAdAmount(AdItem[] oldList) {

		AdItem[] adItems = null;
		int maxAdAmount = mAppAdConfig.getMaxAdAmount();

		SLog.d(TAG, "MaxAdAmount: " + maxAdAmount);

		// MaxAdAmount不等于-99表示使用APP配置
		if (maxAdAmount != -99) {
			if( oldList.length > maxAdAmount && maxAdAmount >= 0) {
				adItems = new AdItem[maxAdAmount];
				System.arraycopy(oldList, 0, adItems, 0, maxAdAmount);
			} else {
				adItems = oldList;
			}
		} else {
			adItems = oldList;
		}
		return adItems;
	}

	/**
	 * Interval is in seconds: with 60, an ad last played 30000 ms ago counts as played; a last
	 * time in the future gives a non-positive duration and counts as not played.
	 */
	private boolean isPlayedAd(long timestamp, int interval) {

		long lastTime = mAppConfigController.getLastPlayTime(timestamp);
		long duration = System.currentTimeMillis() - lastTime;

		boolean isPlayed = duration > 0 && duration <= interval * 1000;
		return isPlayed;
	}

	/**
	 * 独立小窗播放
	 *
	 * @param isMiniView
	 *            是否为小窗口
	 */
	public void setMiniView(boolean isMiniView) {
		// Only changes visibility through the handler; loadAd checks mIsMiniView before loading.
		if (isMiniView) {
			mIsMiniView = true;
			hide();
		} else {
			mIsMiniView = false;
			show();
		}
	}

	/**
	 * 将 adView 添加进 container 中
	 *
	 * @param container
	 *            指定的父 view
	 */
	public void attachTo(ViewGroup container) {
		// Runs only when not yet attached to this container, recomputes full-screen state from the
		// container size and queues the UI build; a repeat call for the same parent does nothing.
		SLog.d(TAG, "attachTo");
		if (mAnchor == null || getParent() != mAnchor) {
			mAnchor = container;
			mContext = container.getRootView().getContext();
			isFullScreenView = Utils.isFullScreenView(container.getHeight(), container.getWidth());
			SLog.d(TAG, "attachTo:[ " + mContext + "]isFullScreenView[" + isFullScreenView +"]");
			showUI();
		}
	}

	// ########################################### inform part
	// #######################################

	/**
	 * 获取当前广告已经播放了的时间
	 *
	 * @return
	 */
	public int getAdPlayedDuration() {
		// Overall position across all items in milliseconds, as last reported by the host to the
		// countdown thread.
		return mAdPlayedDuration;
	}

	/**
	 * 返回视频时间
	 *
	 * @return
	 */
	public int getVideoDuration() {
		return mAdResponse != null ? mAdResponse.getVideoDuration() : 0;
	}

	public boolean isSpecialVideo() {
		return getVideoType() != VideoType.NORMAL;
	}

	public boolean isWarnerVideo() {
		return getVideoType() == VideoType.WARNER;
	}

	public boolean isHBOVideo() {
		return getVideoType() == VideoType.HBO;
	}

	/** 0:普通， 1：华纳， 2：HBO */
	public VideoType getVideoType() {
		// Without a response the type is NORMAL.
		VideoType retType = VideoType.NORMAL;
		if (mAdResponse != null) {
			String type = mAdResponse.getSpecialVideoType();
			if(Utils.isNumeric(type)) {
				switch(Integer.parseInt(type)) {
				case 1:
					retType = VideoType.WARNER;
					break;
				case 2:
					retType = VideoType.HBO;
					break;
				}
			}
		}
		return retType;
	}

	final boolean isVip() {
		// The response marks a VIP user with "1".
		return mAdResponse != null && "1".equals(mAdResponse.getVip());
	}

	final boolean isHollyWoodVip() {
		// Needs the configuration switch on and a request whose pu is 2.
		return ImpressionConfig.getInstance().isHollywoodVipCheckOpen()
				&& mAdRequest != null && mAdRequest.getPu() == 2;
	}

	final boolean isQQSportsVip() {
		// Only for the sport host app and a response VIP value of "10".
		return AdSetting.getApp().equals(AdSetting.APP.SPORT)
				&& mAdResponse != null && "10".equals(mAdResponse.getVip());
	}

	public void close() {
		close(false);
	}

	/**
	 * 告诉 adview 广告关闭了。
	 */
	public void close(boolean isIVB) {
		// Pause and H5 ads are destroyed and reported as completed (interactive close or pause) or
		// as skipped by USER_RETURN, but only after they were exposed; video ads are only removed
		// from view.
		SLog.d(TAG, "close");
		if (mViewState != ViewState.CLOSED) {
			SLog.d(TAG, "closed");
			/** 去掉adView */
			remove();
			// Stops the rich-media timeout from firing loadRichMediaFailed after the view was
			// closed.
			isPinged = true;
			if (mAdType == TYPE_PAUSE || mAdType == TYPE_IVB || mAdType == TYPE_CORNER_SIGN || mAdType == TYPE_CLICK_BUY) {
				destroy();
				if(getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex && lastUpdateIndex == mCurrentAdItemIndex) {
					if (isIVB || mAdType == TYPE_PAUSE) {
						getAdServieHandler().onAdCompleted(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp());
					} else {
						getAdServieHandler().onAdSkipped(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp(), SkipCause.USER_RETURN, SkipCause.USER_RETURN.name());
					}
				}
			}

			mViewState = ViewState.CLOSED;
		}
	}

	public void informWXLaunched() {
	}

	// ########################## ui relative
	// ###########################################
	private void remove() {

		// With an Activity context the view is removed on the UI thread without changing
		// mViewState; otherwise the state becomes REMOVED and removal is posted to mHandler.
		if (mContext != null && mContext instanceof Activity) {
			// 此方法要求在UI线程执行
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					removeAdView();
				}
			});
		} else {
			SLog.d(TAG, "request remove in handler");
			mViewState = ViewState.REMOVED;
			mHandler.sendEmptyMessage(MESSAGE_REMOVE);
		}
	}

	/**
	 * 展示返回按钮，并添加相应事件。
	 */
	private void createReturnUI() {

		// Without a listener the button ignores touches, since skipAd has no one to inform.
		FrameLayout btnLayout = new FrameLayout(mContext) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return mAdListener == null ? false
						: super.onTouchEvent(event);
			}
		};
		Button btnReturn = createButton("images/ad_return.png");
		// Sizes are in dp converted with Utils.sDensity: 16 by 24 for the image inside a 24 by 36
		// touch area.
		FrameLayout.LayoutParams bitmapParams = new FrameLayout.LayoutParams(
				(int) (16 * Utils.sDensity), (int) (24 * Utils.sDensity));
		bitmapParams.gravity = Gravity.CENTER;
		btnLayout.addView(btnReturn, bitmapParams);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (24 * Utils.sDensity), (int) (36 * Utils.sDensity));
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.topMargin = Math.round(4 * Utils.sDensity);
		params.leftMargin = Math.round(12 * Utils.sDensity);
		btnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				skipAd();
			}
		});
		addView(btnLayout, params);
	}

	private void createCountdownUIForTV() {
		// Needs a parent because every size is scaled to the parent's height.
		if (getParent() == null || !(getParent() instanceof View)) {
			return;
		}
		// 创建右上角广告倒计时等UI
		rlTopRight = new RelativeLayout(mContext);

		//top right function
		int padding = (int) (4 * Utils.sDensity);
		int width = (int) (6 * Utils.sDensity);
		if (mAppAdConfig.isShowCountDown()) {
			timeContainer = new LinearLayout(mContext);
			timeContainer.setBackgroundColor(0xcc000000);
			timeContainer.setOrientation(LinearLayout.HORIZONTAL);
			timeContainer.setGravity(Gravity.CENTER_HORIZONTAL);

			// True-view TV layout, left to right: "N秒后可按", key image, "键跳过广告", a divider, then the
			// countdown text.
			if(mIsTrueViewAd) {
				trueViewTime = new TextView(mContext);
				trueViewTime.setTextColor(0xffffffff);
				trueViewTime.setText(new StringBuilder().append(mTrueViewSecondsRemaining).append("秒后可按").toString());
				trueViewTime.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams linePara = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				linePara.gravity = Gravity.CENTER_VERTICAL;
				timeContainer.addView(trueViewTime, linePara);

				trueViewNormalImage = Utils.bitmapFromAssets("images/ad_right_normal.png");
				trueViewLightImage = Utils.bitmapFromAssets("images/ad_right_light.png");

				trueViewCureImage = trueViewNormalImage;

				trueViewKey = new ImageView(mContext);
				trueViewKey.setImageBitmap(trueViewCureImage);
				linePara = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				linePara.gravity = Gravity.CENTER_VERTICAL;
				timeContainer.addView(trueViewKey, linePara);

				trueViewSkip = new TextView(mContext);
				trueViewSkip.setTextColor(0xffffffff);
				trueViewSkip.setText("键跳过广告");
				trueViewSkip.setGravity(Gravity.CENTER);
				linePara = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				linePara.gravity = Gravity.CENTER_VERTICAL;
				timeContainer.addView(trueViewSkip, linePara);

				trueViewSplitor = new TextView(mContext);
				trueViewSplitor.setTextColor(0x4cffffff);
				trueViewSplitor.setText(COUNTDOWN_MIDDLE);
				trueViewSplitor.setGravity(Gravity.CENTER);
				linePara = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				linePara.gravity = Gravity.CENTER_VERTICAL;
				timeContainer.addView(trueViewSplitor, linePara);
			}

			timeTextView = new TextView(mContext);
			timeTextView.setTextColor(0xfffe7000);
			timeTextView.setText("  ");
			// Id 1 lets the warning tip be placed LEFT_OF and ALIGN_BOTTOM the countdown.
			timeTextView.setId(1);
			timeTextView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams linePara = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			linePara.gravity = Gravity.CENTER_VERTICAL;
			timeContainer.addView(timeTextView, linePara);
			rlTopRight.addView(timeContainer, new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		LinearLayout warnerContainer = null;
		if (isSpecialVideo() && mAppAdConfig.shouldWarnerHaveAd() && isVip()) {
			warnerContainer = new LinearLayout(mContext);
			warnerContainer.setPadding(width, padding, width, padding);
			warnerContainer.setId(0);
			warnerContainer.setGravity(Gravity.CENTER);
			warnerContainer.setOrientation(LinearLayout.HORIZONTAL);
			warnerContainer.setBackgroundColor(0x88000000);

			// 始终获得焦点以便跑马灯滚动
			toastTextView = new TextView(mContext) {
				@Override
				public boolean isFocused() {
					return true;
				}
			};
			toastTextView.setTextColor(0xffffffff);
			toastTextView.setText(ImpressionConfig.getInstance().getWarnerTip());
			toastTextView.setSingleLine();
			toastTextView.setGravity(Gravity.CENTER);

			toastTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			warnerContainer.addView(toastTextView);
		}
		if (warnerContainer != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// With a countdown present the warning sits to its left; otherwise it stands alone
			// with vertical padding.
			if (rlTopRight.getChildCount() > 0) {
				lp.addRule(RelativeLayout.LEFT_OF, 1);
				lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			} else {
				lp.bottomMargin = padding;
				lp.topMargin = padding;
			}
			lp.rightMargin = Math.round(5 * Utils.sDensity);
			rlTopRight.addView(warnerContainer, lp);
		}

		rlTopRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Added only when it has children, so a hidden countdown without warning leaves no empty
		// box.
		if (rlTopRight.getChildCount() > 0) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			addView(rlTopRight, params);
		}
		updateCountdownUIForTV();
	}

	/**
	 * Rescales the TV countdown to the parent's height with Utils.getValueRelativeTo1080P, which
	 * also runs again from handleSizeChangedForTV on every size change.
	 */
	private void updateCountdownUIForTV() {
		if (getParent() == null) {
			return;
		}
		int newHeight = ((View) getParent()).getHeight();
		float textSize = Utils.getValueRelativeTo1080P(newHeight, 36);

		if (timeTextView != null) {
			timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if (timeContainer != null) {
			ViewGroup.LayoutParams cntLp = timeContainer.getLayoutParams();
			if(cntLp != null && cntLp instanceof RelativeLayout.LayoutParams) {
				// True view keeps a wrapped width with scaled side padding, while the plain
				// countdown gets a fixed width of 305 on the 1080 scale.
				cntLp.height = Utils.getValueRelativeTo1080P(newHeight, 80);
				if(mIsTrueViewAd) {
					int margin = Utils.getValueRelativeTo1080P(newHeight, 20);
					timeContainer.setPadding(margin, timeContainer.getPaddingTop(), margin, timeContainer.getPaddingBottom());
				} else {
					cntLp.width = Utils.getValueRelativeTo1080P(newHeight, 305);
				}
				((RelativeLayout.LayoutParams)cntLp).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				((RelativeLayout.LayoutParams)cntLp).addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		}

		if(trueViewTime != null) {
			trueViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if(trueViewSkip != null) {
			trueViewSkip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		if(trueViewKey != null) {
			if(trueViewKey.getLayoutParams() != null && (trueViewKey.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)trueViewKey.getLayoutParams();
				lp.leftMargin = lp.rightMargin = Utils.getValueRelativeTo1080P(newHeight, 10);
				if(trueViewCureImage != null) {
					// Key image scaled by parent height over 1080: a 540-pixel parent halves a 40
					// by 40 image to 20 by 20.
					float ratio = 1f * newHeight/1080;//height
					lp.width = (int) (ratio * trueViewCureImage.getWidth());//width
					lp.height = (int) (ratio * trueViewCureImage.getHeight());//Height
				}
			}
		}

		if(trueViewSplitor != null) {
			if(trueViewSplitor.getLayoutParams() != null && (trueViewSplitor.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)trueViewSplitor.getLayoutParams();
				lp.leftMargin = lp.rightMargin = Utils.getValueRelativeTo1080P(newHeight, 12);
				trueViewSplitor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
		if (toastTextView != null) {
			toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			ViewGroup.LayoutParams warnerParam = toastTextView.getLayoutParams();
			if(warnerParam != null && (warnerParam instanceof LinearLayout.LayoutParams)) {
				warnerParam.height = Utils.getValueRelativeTo1080P(newHeight, 80);
			}
		}
		if(rlTopRight != null) {
			if (rlTopRight.getLayoutParams() != null
					&& (rlTopRight.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
				FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) rlTopRight
						.getLayoutParams();
				// Safe margins keep the corner inside the TV's visible area.
				int verticalSafeMargin = Utils
						.getVerticalSafeMargin(newHeight);
				int horizonMargin = Utils.getHorizontalSafeMargin(newHeight);
				layoutParam.topMargin = Math.round(verticalSafeMargin);
				layoutParam.rightMargin = Math.round(horizonMargin);
				layoutParam.leftMargin = Math.round(horizonMargin);
			}
		}
	}

	private void createRightTopUI() {
		// 创建右上角广告倒计时等UI
		rlTopRight = new RelativeLayout(mContext);

		// Id 1 is the anchor for the warning tip's LEFT_OF rule below.
		LinearLayout timeContainer = new LinearLayout(mContext);
		timeContainer.setId(1);
		int horizontalPadding = (int) (8 * Utils.sDensity);
		int verticalPadding = (int)(0 * Utils.sDensity);
		timeContainer.setPadding(horizontalPadding, verticalPadding,
				horizontalPadding, verticalPadding);
		timeContainer.setGravity(Gravity.RIGHT);
		timeContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Eight radii, an x and y pair for each of the four corners, all 5 pixels.
		float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		RoundRectShape shape = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.getPaint().setColor(0x88000000);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		timeContainer.setBackgroundDrawable(drawable);

		int textPadding = (int)(4 * Utils.sDensity);
		if (mAppAdConfig.isShowCountDown()) {
			timeTextView = new TextView(mContext);
			timeTextView.setTextColor(0xfffbcf3f);
			timeTextView.setText("  ");
			timeTextView.setGravity(Gravity.CENTER);
			timeTextView.setPadding(0, textPadding, 0, textPadding);
			timeContainer.addView(timeTextView);
		}

		LinearLayout warnerContainer = null;
		if (isSpecialVideo() && mAppAdConfig.shouldWarnerHaveAd() && isVip()) {
			warnerContainer = new LinearLayout(mContext);
			warnerContainer.setId(0);
			warnerContainer.setPadding(horizontalPadding, verticalPadding,
					horizontalPadding, verticalPadding);
			warnerContainer.setGravity(Gravity.RIGHT);
			warnerContainer.setOrientation(LinearLayout.HORIZONTAL);

			float[] outerR2 = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
			RoundRectShape shape2 = new RoundRectShape(outerR2, null, null);
			ShapeDrawable drawable2 = new ShapeDrawable(shape2);
			drawable2.getPaint().setColor(0x88000000);
			drawable2.getPaint().setStyle(Paint.Style.FILL);
			warnerContainer.setBackgroundDrawable(drawable2);

			// 始终获得焦点以便跑马灯滚动
			TextView toastTextView = new TextView(mContext) {
				@Override
				public boolean isFocused() {
					return true;
				}
			};
			toastTextView.setTextColor(0xffffffff);
			toastTextView.setText(ImpressionConfig.getInstance().getWarnerTip());
			toastTextView.setSingleLine();
			toastTextView.setGravity(Gravity.CENTER);
			toastTextView.setPadding(0, textPadding, 0, textPadding);
			toastTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			warnerContainer.addView(toastTextView);
		}

		// The skip control goes inside the time container, so it shares the countdown's
		// background.
		if (mAppAdConfig.isShowSkip()) {
			createSkipUI(timeContainer, textPadding);
		}

		// An empty container is not added, keeping the warning tip right-aligned on its own.
		if (timeContainer.getChildCount() > 0) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.topMargin = Math.round(4 * Utils.sDensity);
			lp.rightMargin = Math.round(4 * Utils.sDensity);
			rlTopRight.addView(timeContainer, lp);
		}
		if (warnerContainer != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (timeContainer.getChildCount() > 0) {
				lp.addRule(RelativeLayout.LEFT_OF, 1);
				lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			} else {
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			lp.topMargin = Math.round(4 * Utils.sDensity);
			lp.rightMargin = Math.round(4 * Utils.sDensity);
			rlTopRight.addView(warnerContainer, lp);
		}
		rlTopRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = Math.round(4 * Utils.sDensity);
		params.rightMargin = Math.round(4 * Utils.sDensity);
		params.leftMargin = Math.round(36 * Utils.sDensity);
		addView(rlTopRight, params);
	}

	/**
	 * Threshold source: the news app uses the impression configuration; others use the app value
	 * unless it is -99. Skip shows when the video is shorter than the threshold or the ad is true
	 * view. Example: threshold 600 and duration 300 show it.
	 */
	private void createSkipUI(LinearLayout container, int verticalPadding) {
		int skipPos;
		if (mIsNewsApp) {
			skipPos = mAdConfig.getSkipAdThreshold();
		} else {
			int skipTemp = mAppAdConfig.getSkipAdThreshold();
			if (skipTemp != -99) {
				skipPos = skipTemp;
			} else {
				skipPos = mAdConfig.getSkipAdThreshold();
			}
		}
		SLog.d(TAG, "video duration: " + (mAdResponse != null ? mAdResponse.getVideoDuration() : 0) + ", skip: " + skipPos);
		if (mAdResponse != null && (mAdResponse.getVideoDuration() < skipPos || mIsTrueViewAd)) {// skip ad
			// 如果是华纳视频，并且有视频广告时，不展示skip按钮
			if (!isWarnerVideo() || !mAppAdConfig.shouldWarnerHaveAd()) {
				mViewSkip = new LinearLayout(mContext);
				mViewSkip.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				mViewSkip.setOrientation(LinearLayout.HORIZONTAL);
				mTxtRTDiv = new TextView(mContext);
				mTxtRTDiv.setTextColor(0xff484848);
				mTxtRTDiv.setText(COUNTDOWN_MIDDLE);
				mTxtRTDiv.setGravity(Gravity.CENTER);
				mTxtRTDiv.setPadding(verticalPadding, verticalPadding, 0,
						verticalPadding);

				mTxtSkipAd = new TextView(mContext);
				mTxtSkipAd.setTextColor(0xffffffff);
				mTxtSkipAd.setGravity(Gravity.CENTER);
				mTxtSkipAd.setPadding(verticalPadding, verticalPadding, 0,
						verticalPadding);
				mViewSkip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A true-view skip is ignored until the countdown reaches zero.
						if (mIsTrueViewAd && mTrueViewSecondsRemaining > 0) {
							return;
						}
						skipAd();
					}
				});
				if (mAppAdConfig.isShowCountDown()) {
					mViewSkip.addView(mTxtRTDiv);
				}
				mViewSkip.addView(mTxtSkipAd);
				if (mIsTrueViewAd) {
					Bitmap trueSkipBitmap = Utils.bitmapFromAssets("images/ad_trueview_skip.png");
					mImgSkipClose = new ImageView(mContext);
					mImgSkipClose.setImageBitmap(trueSkipBitmap);
					mImgSkipClose.setScaleType(ImageView.ScaleType.FIT_XY);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.leftMargin = (int) (4 * Utils.sDensity);
					mViewSkip.addView(mImgSkipClose, params);
					mImgSkipClose.setVisibility(View.GONE);
					// The close icon stays hidden until updateCountDownValue sees the remaining
					// seconds reach zero.
					String skipText = String.format(TRUEVIEW_COUNTDOWN_SKIP_FORMAT, cTrueViewSkipPos);
					mTxtSkipAd.setText(skipText);
				} else {
					mTxtSkipAd.setText(COUNTDOWN_SKIP);
				}
				container.addView(mViewSkip);
				// The news app hides the normal skip unless configuration opens it; true view
				// keeps it.
				if(mIsNewsApp && !cIsOpenSkip && !mIsTrueViewAd) {
					mViewSkip.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Starts hidden; MESSAGE_HIDE_COUNTDOWN shows it when the first sponsored item plays.
	 */
	private void createSponsorTip() {
		if (getParent() == null || !(getParent() instanceof View)) {
			return;
		}
		sponsorTip = new TextView(mContext);
		sponsorTip.setTextColor(0xffffffff);
		sponsorTip.setText("冠名广告");
		sponsorTip.setGravity(Gravity.CENTER);
		sponsorTip.setShadowLayer(10, 1, 1, 0x5affffff);
		sponsorTip.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		addView(sponsorTip, params);
		updateSponsorTip();
	}

	private void updateSponsorTip() {
		// Scaled to the parent height like the other TV elements, with a 26 text size on the 1080
		// scale.
		if (sponsorTip == null || getParent() == null) {
			return;
		}
		int newHeight = ((View) getParent()).getHeight();
		float textSize = Utils.getValueRelativeTo1080P(newHeight, 26);
		sponsorTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		if (sponsorTip.getLayoutParams() == null
				|| !(sponsorTip.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sponsorTip
				.getLayoutParams();
		params.bottomMargin = Math.round(Utils.getVerticalSafeMargin(newHeight));
		params.leftMargin = Math.round(Utils.getHorizontalSafeMargin(newHeight));
	}

	private void createDspTagUI() {
		// A blank tag text is replaced later by whoever sets the real text.
		dspTagView = new DspTagView(mContext).setTagText(" ");
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		addView(dspTagView, params);
		updateDspTag();
	}

	/***
	 * 作用：
	 * 更新广告角标的大小和边距，若有赞助商信息需设置 dspTagView 上移
	 */
	final void updateDspTag() {
		// The bottom margin is 96 on the 1080 scale while the sponsor tip is visible and 50
		// otherwise, so the tag sits above the tip.
		if (dspTagView == null || getParent() == null) {
			return;
		}
		int newHeight = ((View) getParent()).getHeight();
		float textSize = Utils.getValueRelativeTo1080P(newHeight, 20);
		dspTagView.setTagTextSize(0, textSize);

		if (dspTagView.getLayoutParams() == null
				|| !(dspTagView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dspTagView
				.getLayoutParams();
		params.bottomMargin = (sponsorTip != null && sponsorTip.getVisibility() == View.VISIBLE) ? Math
				.round(Math.round(Utils.getValueRelativeTo1080P(newHeight, 96)))
				: Math.round(Math
				.round(Utils.getValueRelativeTo1080P(newHeight, 50)));
		params.leftMargin = Math
				.round(Utils.getHorizontalSafeMargin(newHeight));
	}

	/**
	 * The StateListDrawable picks the mute image when selected; the empty state set matches
	 * everything, so it has to be added last.
	 */
	private void createVolumeButton() {
		// bottom left volume button
		imgVolume = new ImageView(mContext);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] {
				android.R.attr.state_selected}, Utils.drawableFromAssets("images/ad_sound_mute.png", Utils.sDensity / 2.0f));
		stateListDrawable.addState(new int[] {  }, Utils.drawableFromAssets("images/ad_sound.png", Utils.sDensity / 2.0f));
		imgVolume.setImageDrawable(stateListDrawable);
		// Shows muted only when a volume manager exists and the current volume is 0.
		imgVolume.setSelected(mAudioManager != null && mCurrentVolume <= 0);

		FrameLayout frameLayout = new FrameLayout(mContext);
		float[] outerR2 = new float[] { 3, 3, 3, 3, 3, 3, 3, 3 };
		RoundRectShape shape = new RoundRectShape(outerR2, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.getPaint().setColor(0x88000000);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		frameLayout.setBackgroundDrawable(drawable);


		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		frameLayout.addView(imgVolume, params);

		frameLayout.setPadding(4, 4, 4, 4);

		imgVolume.setClickable(false);
		int btnSize = (int) (35 * Utils.sDensity);
		params = new FrameLayout.LayoutParams(btnSize, btnSize);
		params.bottomMargin = Math.round(4 * Utils.sDensity);
		params.leftMargin = Math.round(10 * Utils.sDensity);
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		addView(frameLayout, params);

		frameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A non-zero volume is remembered and muted; a muted stream returns to the
				// remembered level; the real stream volume is then read back to set the icon.
				if (mAudioManager != null) {
					boolean isMute = mCurrentVolume > 0;
					if (isMute) {
						mLastUnmuteVolume = mCurrentVolume;
					}
					setAdVolume(isMute ? 0 : mLastUnmuteVolume);
					mCurrentVolume = getCurrentVolume();
					imgVolume.setSelected(mCurrentVolume <= 0);
				}
			}
		});
	}

	private void createRightBottomLayout() {
		// create detail button
		detailButton = createButton("images/ad_detail.png");
		detailButton.setTextColor(0xfffbcf3f);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		if (isDownloadAd()) {
			AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			DownloadItem di = item.getDownloadItem();
			mAdConfig.refreshDownloadConfig();
			AdDownloader.setAutoDownload(false);
			AdDownloader pi = new AdDownloader(di);
			pi.init(mContext);
			pi.setAdInfo(mAdType, item.getTitle());
			AdDownloader.AppAndDownloaderStatus s = pi.getStatus(mContext);
			SLog.v(TAG, "createRightBottomLayout\n" + pi.toString());
			if(s.equals(AdDownloader.AppAndDownloaderStatus.AppReady)){
				detailButton.setText(START_APP_TEXT);
			} else{
				detailButton.setText(DOWNLOAD_APP_TEXT);
			}
		} else {
			detailButton.setText(getClickTextDesc());
		}
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDisableDetail) {
					doClick();
				}
			}
		});
		// 刚开始不显示详情按钮，由定时器控制
		detailButton.setVisibility(View.INVISIBLE);

		// The full-screen button only informs the listener; the host switches modes and size
		// changes arrive through onSizeChanged.
		fullScreenLayout = new FrameLayout(mContext);
		fullScreenLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入或退出全屏
				if (mAdListener != null) {
					mAdListener.onFullScreenViewClicked();
				}
			}
		});
		// Hidden outside portrait except in the news app, which swaps expand and contract icons
		// instead.
		if (getScreenOrientation() != 1 && !mIsNewsApp) {
			fullScreenLayout.setVisibility(View.GONE);
		}
		float[] outerR2 = new float[] { 3, 3, 3, 3, 3, 3, 3, 3 };
		RoundRectShape shape = new RoundRectShape(outerR2, null, null);
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.getPaint().setColor(0x88000000);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		fullScreenLayout.setBackgroundDrawable(drawable);

		fullScreenView = new ImageView(mContext);
		fullScreenView.setImageDrawable(getFullScreenDrawable());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		fullScreenLayout.addView(fullScreenView, params);
		LinearLayout container = new LinearLayout(mContext);
		container.setGravity(Gravity.RIGHT);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// Detail and full-screen buttons are added separately by configuration; both sit in a
		// right-aligned row 35 dp high.
		if (mAppAdConfig.isShowDetail()) {
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			container.addView(detailButton, lp1);
		}
		if (mAppAdConfig.isShowFullScrn()) {
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp2.leftMargin = (int) (5 * Utils.sDensity);
			container.addView(fullScreenLayout, lp2);
		}

		FrameLayout touchableLayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (35 * Utils.sDensity));
		lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		lp.bottomMargin = Math.round(4 * Utils.sDensity);
		lp.rightMargin = Math.round(4 * Utils.sDensity);
		touchableLayout.addView(container);
		// Returning false lets touches pass through to the buttons inside.
		touchableLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		addView(touchableLayout, lp);
	}

	private Drawable getFullScreenDrawable() {
		// The news app chooses expand or contract by orientation; other apps always use one icon.
		int orientation = getScreenOrientation();
		String drawableRes;
		if (mIsNewsApp) {
			drawableRes = orientation == Configuration.ORIENTATION_PORTRAIT ? "images/ad_expand_news.png"
					: "images/ad_contract_news.png";
		} else {
			drawableRes = "images/ad_fullscreen.png";
		}
		return Utils.drawableFromAssets(drawableRes, Utils.sDensity / 2.0f);
	}

	private Button createButton(String resName) {
		// Transparent background first, then the asset scaled by half the density.
		Button btn = new Button(mContext);
		btn.setBackgroundColor(0x00000000);
		btn.setBackgroundDrawable(Utils.drawableFromAssets(resName,
				Utils.sDensity / 2.0f));
		return btn;
	}

	/**
	 * 用户点击跳过广告
	 */
	final void skipAd() {
		// The host decides how to skip and then calls informAdSkipped.
		if (mAdListener != null) {
			mAdListener.onSkipAdClicked();
		}
	}

	/**
	 * 屏幕方向变化时刷新布局
	 *
	 * @param orientation
	 *            屏幕方向，1 代表竖屏，2 代表横屏
	 */
	final void refreshLayout(int orientation) {
		// A pause ad closes when the screen leaves landscape unless a landing page is open; other
		// ads adjust the full-screen button and match the parent's height.
		if (mAdType == TYPE_PAUSE) {
			if (orientation != 2 && !hasLandingView()) {
				close();
			}
		} else {
			if (fullScreenLayout != null) {
				if (mIsNewsApp && fullScreenView != null) {
					fullScreenView.setImageDrawable(getFullScreenDrawable());
				}
				if (orientation == 1) {
					fullScreenLayout.setVisibility(View.VISIBLE);
				} else if (orientation == 2 && !mIsNewsApp) {
					fullScreenLayout.setVisibility(View.GONE);
				}
			}
			if (getParent() != null) {
				int parentHeight = ((ViewGroup) getParent()).getHeight();
				int selfHeight = getHeight();
				SLog.d(TAG, "parent height: " + parentHeight + ", self height: " + selfHeight);
				// When the parent's height differs from this view's, the layout height is set to
				// the parent's and a new layout is requested.
				if (parentHeight != selfHeight) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
					if (layoutParams != null) {
						layoutParams.height = parentHeight;
						requestLayout();
					}
				}
			}
		}
	}

	/**
	 * 从父 view 中移除广告界面并释放图片
	 */
	final void removeAdView() {
		// Hides and detaches the view, removes the blur background and recycles the blurred frame
		// and true-view bitmaps; it runs on the UI thread through remove().
		SLog.d(TAG, "remove adview");
		setVisibility(View.INVISIBLE);
		if (getParent() != null) {
			SLog.d(TAG, "remove from parent");
			removeAllViews();
			((ViewGroup) getParent()).removeView(this);
		}
		if (mBlurPauseBackground != null && mBlurPauseBackground.getParent() != null) {
			mBlurPauseBackground.removeAllViews();
			((ViewGroup) mBlurPauseBackground.getParent()).removeView(mBlurPauseBackground);
			// The captured frame is recycled only when the blur background had been attached.
			if (mPlayerCapture != null && !mPlayerCapture.isRecycled()) {
				mPlayerCapture.recycle();
				mPlayerCapture = null;
			}
		}
		if (trueViewNormalImage != null) {
			trueViewNormalImage.recycle();
			trueViewNormalImage = null;
		}
		if (trueViewLightImage != null) {
			trueViewLightImage.recycle();
			trueViewLightImage = null;
		}
		trueViewCureImage = null;
		SLog.d(TAG, "finish remove adview");
	}

	// ############################## broadcast receiver & call back as listeners
	// ##########################################
	class CountDownRunnable implements Runnable {

		/**
		 * Polling interval in milliseconds.
		 */
		private static final int period = 200;
		private boolean keepRunning;

		@Override
		public void run() {
			keepRunning = true;
			try {
				while (keepRunning) {
					// 广告已经准备好且开始播放广告
					if (isAdPrepared && mAdListener != null && mAdResponse != null) {
						// 视频目前播放的位置
						int position = mAdListener.reportPlayPosition();
						// Overall position across items, as the host reports it.
						mAdPlayedDuration = position;
						// Zero or repeated positions are skipped, so a paused player produces no
						// pings.
						if (isValidPosition(position)) {
							// The first accepted position of the first item flushes empty pings
							// and refreshes the dsp tag.
							if (!isPlayed && mCurrentAdItemIndex == 0) {
								doEmptyPing(false);
								if(mHandler != null) {
									mHandler.sendEmptyMessage(MESSAGE_RESET_DSP_VIEW);
								}
							}

							isPlayed = true;

							// Next-item boundary: with durations 15000 and 30000 at index 0 the
							// boundary is 15000, so position 15200 switches to index 1 while a
							// second item exists.
							int adStartAt = getPrevAdDuration(mCurrentAdItemIndex + 1);
							int newCurAdIndex = mCurrentAdItemIndex + 1;
							if (position > adStartAt
									&& newCurAdIndex < mAdResponse.getAdItemArray().length) {
								informCurrentAdIndex(newCurAdIndex);
								if(mHandler != null) {
									mHandler.sendEmptyMessage(MESSAGE_RESET_DSP_VIEW);
								}
							}

							// Position inside the current item, used for progress pings and play
							// time.
							int singleAdPosition = position
									- getPrevAdDuration(mCurrentAdItemIndex);
							updateCountDownUI(position);
							// onAdStarted fires once per index, with the index, item count and
							// subtype, which then resets to normal.
							if(lastUpdateIndex != mCurrentAdItemIndex && getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex) {
								lastUpdateIndex = mCurrentAdItemIndex;
								AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
								if(item != null) {
									getAdServieHandler().onAdStarted(item.getTimestamp(), mAdType, mSubType.ordinal() + 1, item.getContent(), item.getDuration(), mCurrentAdItemIndex, mAdResponse.getAdItemArray().length);
								}
								mSubType = SubType.normal;
							}
							// 监控
							AdErrorReporter
									.pingPlayProgress(mAdResponse, mCurrentAdItemIndex,
											singleAdPosition, false, false);
							// Negative values occur right after an index change and are not
							// stored.
							if (singleAdPosition >= 0) {
								mAdMediaItemStats[mCurrentAdItemIndex].setVideoPlayTime(singleAdPosition);
							}
						}
					}
					Thread.sleep(period);
				}
			} catch (Exception e) {
				AdErrorReporter.reportException(e, "CountDownRunnable");
				e.printStackTrace();
			}
		}

		/**
		 * Ends the loop after the current pass; updateCountDown starts a new thread when the flag
		 * is off.
		 */
		public void stop() {
			keepRunning = false;
		}

		public boolean isRunning() {
			return keepRunning;
		}
	}

	/**
	 * 安装广播接收器
	 */
	private class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any package add, replace or remove shows the detail button again.
			if (intent != null) {
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)
						|| Intent.ACTION_PACKAGE_REPLACED.equals(action)
						|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					SLog.v("InstallReceiver", action);
					mHandler.sendEmptyMessage(MESSAGE_SHOW_DETAIL);// 展示详情
				}
			}
		}
	}

	/**
	 * 音量广播接收器
	 */
	private class VolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// A later unplug (state not 1) mutes the ad and remembers the volume; a plug-in
				// reapplies mCurrentVolume.
				if ((Intent.ACTION_HEADSET_PLUG.equals(action))) {// 耳机插拔广播
					if (isInitReceive) {
						isInitReceive = false;
					} else {
						if (intent.getIntExtra("state", -1) != 1) {
							shouldBeResumed = true;
							if (mCurrentVolume > 0) {
								mLastUnmuteVolume = mCurrentVolume;
							}
							setAdVolume(0);
							mCurrentVolume = 0;
							imgVolume.setSelected(true);
						} else {
							setAdVolume(mCurrentVolume);
							imgVolume.setSelected(mCurrentVolume <= 0);
						}
					}
				} else {// 音量变化广播
					// Only music-stream changes count; a positive volume is remembered for unmute,
					// and zero copies the mute button state into shouldBeResumed.
					int streamType = intent
							.getIntExtra(
									"android.media.EXTRA_VOLUME_STREAM_TYPE",
									-1);
					if (streamType == AudioManager.STREAM_MUSIC) {
						int newVolume = intent
								.getIntExtra(
										"android.media.EXTRA_VOLUME_STREAM_VALUE",
										-1);
						if (newVolume != mCurrentVolume) {
							if (newVolume > 0) {// unmute
								mLastUnmuteVolume = newVolume;
							} else {// mute
								shouldBeResumed = imgVolume.isSelected();
							}
							mCurrentVolume = newVolume;
							imgVolume.setSelected(mCurrentVolume <= 0);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取指定广告之前所有广告的总时长
	 *
	 * @param index
	 *            广告索引
	 * @return 之前广告的总时长
	 */
	private int getPrevAdDuration(int index) {
		// Sum of durations before the given index, capped at the array length. Example [15000,
		// 30000]: index 1 gives 15000, index 5 gives 45000.
		int duration = 0;
		if(mAdResponse != null) {
			AdItem[] items = mAdResponse.getAdItemArray();
			int maxLoop = items.length > index ? index	: items.length;
			for (int i = 0; i < maxLoop; i++) {
				duration += items[i].getDuration();
			}
		}
		return duration;
	}

	/**
	 * 视频当前的播放位置是否有效
	 * <p>
	 * 此处就是当前位置大于零，并且和上一次不一样。
	 *
	 * @param position
	 *            当前位置
	 * @return true 表示位置有效， false 表示位置无效
	 */
	private boolean isValidPosition(int position) {
		// Updates mLastPlayPosition as a side effect, so each position passes only once.
		boolean valid = position > 0 && position != mLastPlayPosition;
		if (valid) {
			mLastPlayPosition = position;
		}

		return valid;
	}

	/**
	 * 开始计时
	 */
	private void updateCountDown() {
		// A new thread starts when none exists, the old one died or its runnable was stopped; a
		// start failure is only logged.
		if (mCountDownThread == null || !mCountDownThread.isAlive()
				|| !mCountDownRunnable.isRunning()) {
			try{
				mCountDownThread = new Thread(mCountDownRunnable);
				mCountDownThread.start();
			}
			catch(Throwable e) {
				SLog.e("AdView", e.getMessage());
			}

		}
	}

	/**
	 * 更新广告倒计时
	 *
	 * @param countdown
	 *            当前倒计时秒数
	 */
	final void updateCountDownValue(int countdown) {

		// Does nothing without a time text, for example when the countdown is hidden by
		// configuration.
		if (timeTextView != null) {
			if(mIsTVApp) {
				if(mIsTrueViewAd) {
					if(trueViewTime != null) {

						String text;
						// TV true view: the prompt shows seconds left, and outside full screen it
						// adds "全屏下" since keys only work in full screen.
						if (mTrueViewSecondsRemaining > 0) {
							if(isFullScreenView) {
								text = new StringBuilder().append(String.format("%d 秒后可按", mTrueViewSecondsRemaining)).append("").toString();
							} else {
								text = new StringBuilder().append(String.format("全屏下 %d 秒后可按", mTrueViewSecondsRemaining)).append("").toString();
							}
						} else {
							if(isFullScreenView) {
								text = "可按";
							} else {
								text = new StringBuilder().append(String.format("全屏下可按", mTrueViewSecondsRemaining)).append("").toString();
							}
						}
						trueViewTime.setText(text);
					}
					// Swaps the key image between the normal and highlighted bitmaps when the
					// remaining seconds cross zero.
					if(trueViewCureImage != (mTrueViewSecondsRemaining > 0 ? trueViewNormalImage : trueViewLightImage)) {
						if(trueViewKey != null) {
							trueViewCureImage = mTrueViewSecondsRemaining > 0 ? trueViewNormalImage : trueViewLightImage;
							trueViewKey.setImageBitmap(trueViewCureImage);
						}
					}
				}
				timeTextView.setText(createCountdownText(countdown));
			} else {
				SLog.v("updateCountDownValue: " + countdown + "-" + mTrueViewSecondsRemaining + "-" + mIsTrueViewAd);
				// Mobile true view shows the bare two-digit count and switches the skip text once
				// skipping is allowed.
				if(mIsTrueViewAd && mViewSkip != null) {
					timeTextView.setText(String.format("%02d", countdown));
					if (mTrueViewSecondsRemaining <= 0) {
						SLog.d("updateCountDownValue: " + mTrueViewSecondsRemaining);
						mImgSkipClose.setVisibility(View.VISIBLE);
						mTxtSkipAd.setText(TRUEVIEW_SKIPPABLE_TEXT);
					} else {
						String skipText = String.format(TRUEVIEW_COUNTDOWN_SKIP_FORMAT, mTrueViewSecondsRemaining);
						SLog.d("updateCountDownValue: " + skipText);
						mTxtSkipAd.setText(skipText);
					}
				} else {
					SLog.d("not Trueview: " + countdown);
					timeTextView.setText(createCountdownText(countdown));
				}
			}
		}
	}

	private SpannableString createCountdownText(int countdown) {
		// Spans for "广告剩余: 07 秒": label at 0-5 white, digits at 6-8 enlarged, "秒" at 9-10 white. A
		// three-digit count like 100 moves the last span to 10-11.
		String num = String.format("%02d", countdown);
		int countdownLen = num.length();
		SpannableString spannableString;
		if(mIsTrueViewAd) {
			// 秒
			spannableString = new SpannableString(String.format("%s 秒", num));
			spannableString.setSpan(
						new ForegroundColorSpan(0xffffffff),
						spannableString.length() - 1,
						spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spannableString = new SpannableString(String.format("广告剩余: %s 秒", num));
			spannableString.setSpan(
						new ForegroundColorSpan(0xffffffff), 0, 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new RelativeSizeSpan(1.1f), 6,
						countdownLen + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 秒
			spannableString
						.setSpan(
								new ForegroundColorSpan(0xffffffff),
								countdownLen + 7,
								countdownLen + 8,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}

	/**
	 * 根据当前播放位置更新广告倒计时UI
	 *
	 * @param position
	 *            当前播放位置
	 */
	private void updateCountDownUI(int position) {
		// Example with skip position 5 and position 2300: true-view remaining is round(2.7) = 3;
		// with total 45000 and no sponsor the countdown is round(42.7) = 43. Only values above 0
		// and below the last one are sent.
		int singleAdDuration = position - getPrevAdDuration(mCurrentAdItemIndex);
		int playedTime = (int) Math.round(singleAdDuration / 1000.0);
		// 操作广告详情按钮
		if (cIsShowDetailButton && !detailShowed && playedTime >= cDetailShowTime) {
			String content = getAdClickUrl();
			if (isAdClicked() && content != null) {
				mHandler.sendEmptyMessage(MESSAGE_SHOW_DETAIL);
			}
		}
		if(mIsTrueViewAd) {
			mTrueViewSecondsRemaining = cTrueViewSkipPos * 1000 - position;
			mTrueViewSecondsRemaining = (int) Math.round(mTrueViewSecondsRemaining / 1000.0);
		}
		int countdown = (int) Math.round((mAdTotalDuration - mAdWKDuration - position) / 1000.0);
		SLog.d(TAG, "position: " + position + " singleAdPosition: " + singleAdDuration + " mAdTotalDuration: " + mAdTotalDuration + " mAdWKDuration: " + mAdWKDuration + " playedTime: " + playedTime
				+ " mLastCountdown: " + mLastCountdown + " countdown: " + countdown);
		// 更新倒计时
		if (countdown > 0 && countdown < mLastCountdown ) {
			mLastCountdown = countdown;
			setCountDownValue(countdown);
		}
	}

	/**
	 * 设置倒计时秒数
	 *
	 * @param countdown
	 *            当前倒计时秒数
	 */
	private void setCountDownValue(int countdown) {
		// Sent to the main looper because this runs on the countdown thread.
		Message message = mHandler.obtainMessage(MESSAGE_COUNTDOWN);
		message.arg1 = countdown;
		mHandler.sendMessage(message);
	}

	/**
	 * 停止播放广告
	 */
	private void stopAd() {
		// Order matters: remove the view, restore volume, stop polling, close the current item's
		// timing, then destroy, whose monitor report includes any 301 set here.
		SLog.d(TAG, "stopAd");
		remove();

		if (!mIsTVApp && mAppAdConfig.isShowVolume()) {
			resumeAdVolume();
		}
		if (mCountDownRunnable != null) {
			mCountDownRunnable.stop();
		}
		if (mAdMediaItemStats != null && mCurrentAdItemIndex < mAdMediaItemStats.length && mStartLoadTime > 0) {
			mAdMediaItemStats[mCurrentAdItemIndex].setVideoTotalTime(System.currentTimeMillis() - mStartLoadTime);
		}
		// Loaded but never played with no error except 101 becomes 301, "ad not played".
		if (isAdLoadSuc && !isPlayed && (mErrorCode == null || mErrorCode.getCode() == 101)) {
			SLog.d("EC301");
			mErrorCode = new ErrorCode(301, "ad not played.");
		}
		isAdLoadSuc = false;
		isPlayed = false;

		destroy();
	}

	/**
	 * 播放尾帧
	 */
	private void checkLastFramePing(int lastItemIndex) {
		// Sends a last-frame progress ping for an item with its position inside that item.
		if (mAdListener != null) {
			SLog.d(TAG, "checkLastFramePing index " + lastItemIndex);
			int adStartAt = getPrevAdDuration(lastItemIndex);
			int position = mAdListener.reportPlayPosition() - adStartAt;
			AdErrorReporter.pingPlayProgress(mAdResponse, lastItemIndex, position, false, true);
		}
	}

	/**
	 * 更新正在播放的广告信息
	 */
	private void informCurrentAdIndex(int index) {
		// Ignores indexes outside the array; moving past index 0 closes the previous item with a
		// last-frame ping, play record, stats and completion callback before the new item starts.
		SLog.d(TAG, "informCurrentAdIndex: " + index);
		if (mAdResponse != null) {
			int adLength = mAdResponse.getAdItemArray().length;
			if (index >= 0 && index < adLength) {
				int lastItemIndex = index - 1;
				mCurrentAdItemIndex = index;
				mAdMonitor.setMaxItemIndex(mCurrentAdItemIndex);
				handleRichMediaAd();
				if (index > 0) {
					doEmptyPing(false);
					checkLastFramePing(lastItemIndex);
					// Records the finished item for the same-ad interval check on later loads.
					mAppConfigController.recordPlayed(mAdResponse.getAdItemArray()[lastItemIndex].getTimestamp());
					mHandler.sendEmptyMessage(MESSAGE_HIDE_DETAIL);
					mAdMediaItemStats[lastItemIndex].setVideoTotalTime(System.currentTimeMillis() - mStartLoadTime);
					mAdMediaItemStats[lastItemIndex].setVideoPlayTime(mAdResponse.getAdItemArray()[lastItemIndex].getDuration());
					if(getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex && lastUpdateIndex == lastItemIndex) {
						getAdServieHandler().onAdCompleted(mAdResponse.getAdItemArray()[lastItemIndex].getTimestamp());
					}
				}
				mStartLoadTime = System.currentTimeMillis();
				AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
				// The first sponsored item hides the countdown and reports subtype sponsored.
				if (!isCurAdWk && AdAppConfig.TYPE_WK.equals(item.getType())) {
					isCurAdWk = true;
					mSubType = SubType.sponsored;
					mHandler.sendEmptyMessage(MESSAGE_HIDE_COUNTDOWN);
				}
				setClickable(isFullScreenClickableAd());
			}
		}
	}

	/************************** SDK methods as interface ***************************/
	/**
	 * 告诉 adview 视频准备完毕了。
	 */
	public void informAdPrepared() {
		// Enables the countdown thread and starts item timing when the host's player is ready.
		SLog.d(TAG, "informAdPrepared");
		isAdPrepared = true;
		mStartLoadTime = System.currentTimeMillis();
		mAdMonitor.recordVideoFirstFrameTime();
	}

	/**
	 * 告诉 adview 广告跳过了。
	 */
	public void informAdSkipped(SkipCause cause) {
		// cause must be non-null; the mapped code goes into the report, then the service handler,
		// the skip flag and stopAd.
		SLog.d(TAG, "informAdSkipped: " + cause.toString());
		mSkipCause = cause;
		if (mSkipCause == SkipCause.PLAY_FAILED) {
			mErrorCode = new ErrorCode(204,
					"player played ad failed.");
		} else if (mSkipCause == SkipCause.PLAY_STUCK) {
			mErrorCode = new ErrorCode(207,
					"AD is closed by partner.");
		} else if (mSkipCause == SkipCause.REQUEST_TIMEOUT) {
			cancelLoading();
			mErrorCode = new ErrorCode(300,
					"ad request is canceled by app.");
		} else if(mSkipCause == SkipCause.USER_RETURN && !isAdLoadingFinished) {
			cancelLoading();
			mErrorCode = new ErrorCode(208,
					"AD request is closed by user.");
		}

		if(getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex && lastUpdateIndex == mCurrentAdItemIndex) {
			// The cause was just set from the argument, so OTHER_REASON is only a guard.
			if(mSkipCause == null) {
				mSkipCause = SkipCause.OTHER_REASON;
			}
			if(mSkipCause != null) {
				getAdServieHandler().onAdSkipped(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp(), mSkipCause, mSkipCause.name());
			}
		}

		mAdMonitor.setSkip(true);
		stopAd();
	}

	private void doStepPing() {
		// Cancel pings are sent only when no live request was made, funnel codes go through
		// doFunnelPing, 204 is pinged only for the first item, and 230, 240, 301 and 602 ping with
		// the first unfiltered item.
		if (mErrorCode != null && mAdRequest != null) {
			int errorCode = mErrorCode.getCode();
			switch (errorCode) {
			case 102:
			case 111:
			case 112:
			case 115:
			case 116:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
			case 206:
			case 209:
			case 601:
			case 603:
				// send canceled ping
				if (mAdRequest != null && !mAdRequest.isLivewRequested()) {
					AdErrorReporter.pingCanceled(mAdRequest, errorCode);
				}
				break;
			 case 128:
			 case 200:
			 case 201:
			 case 203:
			 case 205:
			 case 208:
			 case 300:
			 case 605:
			 	doFunnelPing(errorCode);
			 	break;
			 case 204:
				//failed to play
			 	if(mCurrentAdItemIndex == 0) {
				 	AdErrorReporter.pingError(mFirstAdItem, mAdResponse, errorCode);
			 	}
			 	break;
			 case 230:
			 case 240:
			 case 301:
			 case 602:
			 	AdErrorReporter.pingError(mFirstAdItem, mAdResponse, errorCode);
			 	break;
			 default://do nothing
				break;
			}
		}
	}

	/**
	 * Without a live request a cancel ping is sent; with one the error is pinged with the
	 * response's first item when present.
	 */
	private void doFunnelPing(int errorCode) {
		if(mAdRequest != null) {
			if(!mAdRequest.isLivewRequested()) {
				AdErrorReporter.pingCanceled(mAdRequest, errorCode);
			} else {
				AdResponse adResponse = mAdRequest.getAdResponse();
				if(adResponse != null && adResponse.getAdItemArray() != null && adResponse.getAdItemArray().length > 0) {
					AdErrorReporter.pingError(adResponse.getAdItemArray()[0], adResponse, errorCode);
				}
			}
		}
	}

	/**
	 * 告诉 adview 广告已经播出来。
	 */
	public void informVideoPlayed() {
		// For preroll, the main video starting ends the ad phase, so empty pings are flushed and
		// the view destroyed.
		SLog.d(TAG, "informVideoPlayed");
		if (mAdType == TYPE_LOADING) {
			doEmptyPing(true);
			destroy();
		}
	}

	/**
	 * 告诉 adview 视频已经继续播放了。
	 */
	public void informVideoResumed() {
		SLog.d(TAG, "informVideoResumed");
		// Midroll: a request still running is cancelled as a timeout, and a 101 result flushes
		// empty pings and destroys.
		if (mAdType == TYPE_MIDROLL) {
			if(!isAdLoadingFinished) {
				informAdSkipped(SkipCause.REQUEST_TIMEOUT);
			} else if (mErrorCode != null && mErrorCode.getCode() == 101) {
				doEmptyPing(true);
				destroy();
			}
		}
	}

	/**
	 * 告诉 adview 视频播放完毕了
	 */
	public void informVideoFinished() {
		// The main video ended while the request is still running counts as a timeout for any
		// type; postroll with 101 flushes and destroys.
		SLog.d(TAG, "informVideoFinished");
		if(!isAdLoadingFinished) {
			informAdSkipped(SkipCause.REQUEST_TIMEOUT);
		} else if (mAdType == TYPE_POSTROLL && mErrorCode != null && mErrorCode.getCode() == 101) {
			doEmptyPing(true);
			destroy();
		}
	}

	/**
	 * 告诉 adview 广告播放完毕了。
	 */
	public void informAdFinished() {
		// A force skip on the last item still counts as played but is reported with skip set and
		// FORCE_SKIP.
		SLog.d(TAG, "informAdFinished:mSkipped[" + mSkipped + "]");
		if(mSkipped) {
			mAdMonitor.setSkip(true);
		} else {
			mAdMonitor.setSkip(false);
		}
		playSuccess = true;
		doEmptyPing(true);
		mAppConfigController.increasePlayCount();
		if (mAdConfig != null) {
			mAdConfig.markAdPlayed();
			if(mAdRequest != null) {
				if (mAdRequest.getPlayMode() == 8) {
					mAdConfig.markPlayMode8AdPlayed();
				}
			}
		}

		// With an item still current, the last-frame ping, completion, play record and full play
		// time are recorded, and preroll ticker data is saved.
		if (mAdResponse != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex) {
			checkLastFramePing(mCurrentAdItemIndex);
			if(getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex && lastUpdateIndex == mCurrentAdItemIndex) {
				if(mSkipped) {
					getAdServieHandler().onAdSkipped(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp(), SkipCause.FORCE_SKIP, SkipCause.FORCE_SKIP.name());
				} else {
					getAdServieHandler().onAdCompleted(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp());
				}
			}
			mAppConfigController.recordPlayed(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp());
			mAppConfigController.save();
			mAdMediaItemStats[mCurrentAdItemIndex].setVideoPlayTime(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getDuration());
			if (mAdType == TYPE_LOADING) {
				AdPlayController.getInstance().saveTickerData(mAdRequest.getVid(), mAdResponse.getTickerData());
			}
		} else {
			// Preroll without a current item saves null ticker data for the video.
			if (mAdType == TYPE_LOADING) {
				AdPlayController.getInstance().saveTickerData(mAdRequest.getVid(), null);
			}
		}

		stopAd();
	}


	/**
	 * 告诉 adview 当前app的状态
	 *
	 * @param status
	 *            当前状态, {@link com.tencent.ads.view.AdView#APP_BACKGROUND} : 表示在后台;
	 *            {@link com.tencent.ads.view.AdView#APP_FOREGROUND} : 表示在前台
	 */
	public void informAppStatus(int status) {
		// Only the two defined constants change the flag.
		if (status == APP_BACKGROUND) {
			mIsAppBackground = true;
		} else if (status == APP_FOREGROUND) {
			mIsAppBackground = false;
		} else {
			SLog.w(TAG, "informAppStatus called with invalid status code");
		}
	}

	public boolean hasLandingView() {
		// Without a page nothing is open.
		if(mAdPage != null) {
			return mAdPage.hasLandingView();
		} else {
			SLog.d(TAG, "hasLandingView false");
		}
		return false;
	}

	/**
	 * 关闭落地页
	 */
	public void closeLandingView() {
		if (mAdPage != null) {
			mAdPage.closeLandingView();
		}
	}

	// ################### mraid related part
	// ########################################################

	private void showSecretScreen() {
		// Pauses the ad and clears key history before overlaying the debug view inset by safe
		// margins.
		pause();
		if (keyEventInfos != null) {
			keyEventInfos.clear();
		}
		lastKeyEventTime = -1;
		adSecretView = new LogDebugView(mContext, this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (getParent() != null) {
			int newHeight = ((View) getParent()).getHeight();
			lp.leftMargin = lp.rightMargin = Utils
					.getHorizontalSafeMargin(newHeight);
			lp.bottomMargin = lp.topMargin = Utils
					.getVerticalSafeMargin(newHeight);
		}
		addView(adSecretView, lp);
	}

	/**
	 * 关闭隐藏日志界面
	 */
	public void hideSecretScreen() {
		// Expects showSecretScreen to have run; it resumes the ad and releases the debug view's
		// log listener.
		resume();
		if (keyEventInfos != null) {
			keyEventInfos.clear();
			keyEventInfos = null;
		}
		lastKeyEventTime = -1;
		removeView(adSecretView);
		adSecretView.detachLogListener();
		adSecretView = null;
	}

	private void handleLandscape() {
		SLog.d(TAG, "handleLandscape");
		// Both handlers post to mHandler so refreshLayout runs on the UI thread.
		mHandler.sendEmptyMessage(MESSAGE_SCREEN_LANDSCAPE);
	}

	private void handlePortrait() {
		SLog.d(TAG, "handlePortrait");
		mHandler.sendEmptyMessage(MESSAGE_SCREEN_PORTRAIT);
	}

	// ############################## others
	// ###################################################################

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// TV handles only video ads and skips the first layout (old size 0); with TAsyncSize the
		// work is posted to run after this callback returns.
		if (mIsTVApp) {
			if ((mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL
					|| mAdType == TYPE_MIDROLL) && (oldw != 0 && oldh != 0)) {
				SLog.d(TAG, "onSizeChanged: , w: " + w + ", h: " + h
						+ ", oldw: " + oldw + ", oldh: " + oldh);
				if (AdStrategyManager.getInstance().isEnabled(AdStrategyManager.Feature.TAsyncSize)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							handleSizeChangedForTV();
						}
					});
				} else {
					handleSizeChangedForTV();
				}
			}
		} else {
			// Non-TV decides by display orientation, not by the new view size.
			int orientation = getScreenOrientation();
			SLog.d(TAG, "onSizeChanged: " + orientation + ", w: " + w
					+ ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				handlePortrait();
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				handleLandscape();
			}
		}
	}

	final void handleSizeChangedForTV() {
		// Leaving full screen while paused resumes the ad, then every TV element is rescaled.
		if (getParent() != null) {
			boolean fullScreen = Utils.isFullScreenView(((View) getParent()).getWidth(), ((View) getParent()).getHeight());
			if (!fullScreen && isFullScreenView && mIsPausing) {
				SLog.d(TAG, "change to mini window and resume video");
				resume();
			}
			isFullScreenView = fullScreen;
			updateCountdownUIForTV();
			// Re-applies the last countdown with the new sizes.
			updateCountDownValue(mLastCountdown);
			updateSponsorTip();
			updateDspTag();
			updateRichMedia();
			requestLayout();
		}
	}


	private void updateRichMedia() {
		// Without TMiniShow, rich media is hidden outside full screen; with it rich media is
		// always visible.
		if (mBaseMraidAdView != null) {
			if (!AdStrategyManager.getInstance().isEnabled(AdStrategyManager.Feature.TMiniShow)) {
				SLog.d(TAG, "updateRichMedia:" + isFullScreenView);
				mBaseMraidAdView.setVisibility(isFullScreenView ? View.VISIBLE
						: View.INVISIBLE);
			} else {
				if (mBaseMraidAdView.getVisibility() != View.VISIBLE) {
					mBaseMraidAdView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 获取屏幕方向
	 *
	 * @return 屏幕方向，1 代表竖屏，2 代表横屏，3 代表方屏
	 */
	final int getScreenOrientation() {
		// Compares display width and height: equal is square (3), narrower is portrait (1),
		// otherwise landscape (2).
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int orientation;
		if (display.getWidth() == display.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * 设置广告播放时的系统音量
	 *
	 * @param volume
	 *            音量
	 */
	final void setAdVolume(int volume) {
		if (mAudioManager != null) {
			// Flag 0 changes the volume without showing system UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}

	private int getCurrentVolume() {
		return mAudioManager != null ? mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
	}

	/**
	 * 广告结束后恢复系统音量。
	 */
	private void resumeAdVolume() {
		// Muted with shouldBeResumed: restore the original volume when the remembered level equals
		// the scaled one, else the remembered level; not muted: restore only if the user left the
		// scaled level. Example original 10, scaled 6, user raised to 8: stays at 8.
		if (mAudioManager != null) {
			int ratioVolume = (int) (mVideoVolume * VOLUME_SCALE + 0.5f);
			if (mCurrentVolume == 0 && (shouldBeResumed)) {// unmute
				if (ratioVolume == mLastUnmuteVolume) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mVideoVolume, 0);
				} else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mLastUnmuteVolume, 0);
				}
			} else if (mCurrentVolume == ratioVolume) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mVideoVolume, 0);
			}
		}
	}

	@Override
	public void onRichMediaPageLoaded(boolean result) {

	}

	final void checkRichMediaTimeout() {
		// Rich-media timeout: 5 s for pause, 15 s for IVB and click-buy, 90 s for corner ads, none
		// for other types.
		int fConfigTimeout = 15000;
		switch(mAdType) {
		case TYPE_PAUSE:
			fConfigTimeout = 5000;
			break;
		case TYPE_IVB:
		case TYPE_CLICK_BUY:
			break;
		case TYPE_CORNER_SIGN:
			fConfigTimeout = 90000;
			break;
		default:
			fConfigTimeout = 0;
			break;
		}
		if(fConfigTimeout > 0) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isPinged) {
						loadRichMediaFailed();
					}
				}
			}, fConfigTimeout);
		}
	}

	/**
	 * A pause ad with an image falls back to it, clears the 240 error and counts the exposure;
	 * other cases remove rich media, which closes pause and H5 ads.
	 */
	final void loadRichMediaFailed() {
		if (mAdType == TYPE_PAUSE && pauseImageView != null) {
			// 富媒体加载失败时退回图片展示，不再上报240
			mErrorCode = null;
			if (pauseImageView != null) {
				pauseImageView.setVisibility(View.VISIBLE);
				updatePauseAdView(true);
				AdErrorReporter.pingPlayProgress(mAdResponse, 0, 0, true, false);
				if(getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex) {
					lastUpdateIndex=mCurrentAdItemIndex;
					getAdServieHandler().onAdExposed(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp(), mAdType);
				}
			} else {
				removeRichMediaView();
			}
		} else {
			removeRichMediaView();
		}
	}

	public boolean onTouchEvent(View webView, MotionEvent event) {
		return false;
	}

	/**
	 * Only TV, and video ads only in full screen; the debug view gets keys first, then key
	 * strategies, then default handling by type.
	 */
	public boolean onKeyEvent(KeyEvent event) {
		boolean retValue = false;
		if (event == null) {
			SLog.e(TAG, "ad received null key event");
		} else if(!mIsTVApp) {
			SLog.e(TAG, "ad received key event when is not TVAPP");
		} else if(!isFullScreenView && (mAdType == TYPE_LOADING || mAdType == TYPE_POSTROLL
				|| mAdType == TYPE_MIDROLL)) {
			SLog.e(TAG, "ad received key event when is not fullscreen, isFullScreenView[" + isFullScreenView +"]adType[" + mAdType + "]");
		} else {
			int action = event.getAction();
			int keyCode = event.getKeyCode();

			if(adSecretView != null) {
				if(adSecretView.handleKeyEvent(event)) {
					retValue = true;
				}
			} else if(keyStrategies != null) {
				if (keyEventInfos == null) {
					keyEventInfos = new ArrayList<KeyEventInfo>();
				}
				long curTime = System.currentTimeMillis();
				// Each key records code, action and milliseconds since the previous key.
				keyEventInfos.add(new KeyEventInfo(keyCode, action, (int)(lastKeyEventTime > 0 ? (curTime - lastKeyEventTime) : 0)));
				lastKeyEventTime = curTime;
				AdStrategyManager.Action retAction = AdStrategyManager.getInstance().matchAction(keyStrategies, keyEventInfos);
				if (retAction == AdStrategyManager.Action.openSecret || retAction == AdStrategyManager.Action.openSilver) {
					keyEventInfos.clear();
					lastKeyEventTime = -1;
					if(retAction == AdStrategyManager.Action.openSecret) {
						showSecretScreen();
						TadReporter.report(new ReportEvent(0, DeviceUtil.getDeviceId(), "", "", DeviceUtil.getUUID(), "",
								902));
					} else if(retAction == AdStrategyManager.Action.openSilver) {
						// Enables silver mode with the arguments shown and reports event 905.
						ImpressionConfig.getInstance().setSilverMode(true, false, "191026");
						TadReporter.report(new ReportEvent(0, DeviceUtil.getDeviceId(), "", "", DeviceUtil.getUUID(), "",
								905));
						Toast.makeText(mContext, "open", 500).show();
					}
					retValue =true;
				} else {
					// clear resets the key history; pending consumes the key while a sequence may
					// still match.
					if(retAction == AdStrategyManager.Action.clear) {
						keyEventInfos.clear();
						lastKeyEventTime = -1;
					} else if(retAction == AdStrategyManager.Action.pending) {
						retValue = true;
					}
				}
			}
			if(!retValue) {
				if (mAdType == TYPE_LOADING) {
					switch (keyCode) {
					// With a skippable true-view ad, right skips on key-up and consumes both down
					// and up; otherwise it falls through to rich media like the other direction
					// keys.
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if(mIsTrueViewAd && mTrueViewSecondsRemaining <= 0 && mAdListener != null) {
							if (action == KeyEvent.ACTION_UP) {
								skipCurAd();
							}
							retValue = true;
							break;
						}
						// 不能跳过时与其他方向键一样交给富媒体处理
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						if(mBaseMraidAdView != null) {
							retValue = mBaseMraidAdView.dispatchKeyEvent(event);
						}
						break;
					default:
						//do nothing
						break;
					}
				} else if (mAdType == TYPE_PAUSE) {
					// Pause ads: back reports return but is not consumed; up is consumed while the
					// tip is visible; down with the tip reports return.
					boolean tipHandle = pauseTipView != null && pauseTipView.getVisibility() == View.VISIBLE;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (action == KeyEvent.ACTION_UP && mAdListener != null) {
							mAdListener.onReturnClicked();
						}
						retValue = false;
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						retValue = tipHandle;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (tipHandle) {
							if (action == KeyEvent.ACTION_UP && mAdListener != null) {
								mAdListener.onReturnClicked();
							}
							retValue = true;
						}
						break;
					default:
						//do nothing
						break;
					}
				}
			}
			SLog.d(TAG, "ad received keyevent isFullScreenView[" + isFullScreenView +"]adType[" + mAdType +"]keycode[" + keyCode + "]action[" + action + "]isHandled[" + retValue + "]");
		}
		return retValue;
	}

	/**
	 * 释放资源。外部调用
	 */
	public void destroy() {
		// Idempotent: releases rich media, debug view and receivers (ignoring errors), sends the
		// monitor report, stops LoadService, clears the cache on another thread and drops the
		// listener and anchor.
		SLog.d(TAG, "ad is destroyed");
		if (mViewState != ViewState.DESTROYED) {
			if (mBaseMraidAdView != null) {
				mBaseMraidAdView.destroy();
				mBaseMraidAdView = null;
			}
			if (adSecretView != null) {
				adSecretView.detachLogListener();
				adSecretView = null;
			}
			if (mVolumeReceiver != null) {
				try {
					mContext.unregisterReceiver(mVolumeReceiver);
					mVolumeReceiver = null;
					SLog.v("unregisterVolumeReceiver");
				} catch (Throwable e) {

				}
			}
			if (mInstallReceiver != null) {
				try {
					mContext.unregisterReceiver(mInstallReceiver);
					mInstallReceiver = null;
					SLog.v("unregisterInstallReceiver");
				} catch (Throwable e) {

				}
			}
			if (mScreenLockReceiver != null) {
				try {
					mContext.unregisterReceiver(mScreenLockReceiver);
					mScreenLockReceiver = null;
					SLog.v("unregisterScreenLockReceiver");
				} catch (Throwable e) {

				}
			}
			if (mConnectionChangeReceiver != null) {
				try {
					mContext.unregisterReceiver(mConnectionChangeReceiver);
					mConnectionChangeReceiver = null;
					SLog.v("unregister ConnectionChangeReceiver");
				} catch (Throwable e) {

				}
			}

			// Runs before the listener is removed and the state becomes DESTROYED.
			handleMonitorPing();
			LoadService.getInstance().stop();
			try{
				new Thread(new Runnable() {
					@Override
					public void run() {
						AdItemCache.getInstance().clear();
					}
				}).start();
			}
			catch(Throwable e) {
				SLog.e(TAG, e.getMessage());
			}
			removeAdListener();
			mAnchor = null;
			mViewState = ViewState.DESTROYED;
		}
	}

	private void handleMonitorPing() {
		// Sends the error code and step ping, closes landing quality tracking, then the monitor
		// report once.
		if (!hasMonitorPinged) {
			if (mErrorCode != null) {
				mAdMonitor.setErrorCode(mErrorCode);
				doStepPing();
			}

			if (mAdPage != null) {
				if (mAdPage.getAdQuality() != null) {
					SLog.d("mAdPage.getAdQuality().exit()");
					mAdPage.getAdQuality().exit();
				}
			}
			AdErrorReporter.pingMonitor(mAdMonitor);

			hasMonitorPinged = true;
		}
	}

	/**
	 * 初始化一些全局的参数
	 *
	 * @param context
	 */
	private void initGlobalParams(Context context) {

		/** 初始化工具类，此处不要删除 */
		Utils.initParams(context);

		// AdEnvironment is initialised only on API 9 (Gingerbread) and above.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			AdEnvironment.getInstance().init();
		}
	}

	private void loadOtherAd(AdRequest adRequest, final boolean isPause) {
		// Pause and H5 ads go through the same handleAdResponse as video ads and only log a
		// leftover error after it.
		remove();
		if (isPause) {
			initPauseAdParameters();
		} else {
			initIvbAdParameters();
		}
		final AdResponseLoader adResponseLoader = new AdResponseLoader(adRequest);
		adResponseLoader.setListener(new IServiceClientListener() {
			@Override
			public void onFinished(boolean success) {
				if (!success) {
					mErrorCode = adResponseLoader.getLastError();
					fireFailedEvent();
				} else {
					AdResponse adResponse = adResponseLoader.getAdResponse();
					handleAdResponse(adResponse);
					if (mErrorCode != null && mErrorCode.getCode() != 0) {
						SLog.d(TAG, "exception ErrorCode=" + mErrorCode.getCode() + ", msg=" + mErrorCode.getMsg());
					}
				}
			}
		});
		AdService.getInstance().doRequest(adResponseLoader);
	}

	private void initPauseAdParameters() {
		// Both reset only the view state to DEFAULT so close() can act again.
		mViewState = ViewState.DEFAULT;
	}

	private void initIvbAdParameters() {
		mViewState = ViewState.DEFAULT;
	}

	/**
	 * 添加互动广告
	 */
	private void addIvbAd() {
		// Uses the first item only with a single stat; attaching and the rich-media view are
		// posted to mHandler.
		SLog.d("addIvbAd");
		if (mAdResponse == null || mAdResponse.getAdItemArray().length == 0) {
			return;
		}

		final AdItem item = mAdResponse.getAdItemArray()[0];
		mAdMediaItemStats = new MediaItemStat[1];
		mAdMonitor.setMediaItems(mAdMediaItemStats);

		mAdMediaItemStats[0] = new MediaItemStat(item.getContent(), item.getTimestamp());

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mAnchor != null) {
					mAnchor.addView(AdView.this, new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				showMraidAdView(item.getRichMediaData(), item.isRichMediaReady(), AdView.this, null);
			}

		});
	}

	/**
	 * 设置暂停广告的视频截图
	 *
	 * @param playerCapture
	 */
	public void setPlayerCapture(Bitmap playerCapture) {
		// Blurs only when the first item is a blur pause ad; when mPlayerCapture is still null
		// afterwards the passed bitmap is recycled, so callers must not reuse it then.
		if (playerCapture != null && mAdResponse != null && mAdResponse.getAdItemArray() != null
				&& mAdResponse.getAdItemArray().length > 0) {
			AdItem item = mAdResponse.getAdItemArray()[0];
			if (item != null && item.isBlurPause()) {
				SLog.d(TAG, "origin blur image: " + playerCapture.getWidth()
						+ "&" + playerCapture.getHeight());
				SLog.d(TAG, "Start blur image: " + System.currentTimeMillis());
				try {
					mPlayerCapture = Utils.blurImage(playerCapture);
				} catch (Exception e) {
					SLog.e(TAG, e.getMessage());
				}
				SLog.d(TAG, "End blur image: " + System.currentTimeMillis());
			}
		}
		if(mPlayerCapture == null && playerCapture != null) {
			playerCapture.recycle();
		}
	}

	private void addPauseAd() {
		// Spec from the impression configuration, else the app; indexes 0-2 weight the vertical
		// gaps and index 3 is the height.
		int[] pauseSpec = ImpressionConfig.getInstance().getPauseAdUiSpec();
		if (pauseSpec == null) {
			pauseSpec = AppAdConfig.getInstance().getPauseAdUiSpec();
		}
		int anchorHeight = mAnchor != null ? mAnchor.getHeight() : -1;
		SLog.d("addPauseAd:pauseSpec[" + Arrays.toString(pauseSpec) + "]parentHeight[" + anchorHeight +"]");
		// 将广告添加到指定的container中
		if (mAdResponse == null || mAdResponse.getAdItemArray().length == 0) {
			return;
		}

		AdItem item = mAdResponse.getAdItemArray()[0];
		mAdMediaItemStats = new MediaItemStat[1];
		mAdMonitor.setMediaItems(mAdMediaItemStats);
		mAdMediaItemStats[0] = new MediaItemStat(item.getContent(), item.getTimestamp());

		boolean isRichMedia = item.isRichMedia() && Utils.isH5Supported();

		Bitmap pauseBitmap = item.getImage();

		if (isRichMedia || pauseBitmap != null) {
			FrameLayout container = new FrameLayout(mContext);
			// Default size 1152 by 558 on TV, 400 by 300 otherwise, replaced by the bitmap's size.
			int imageWidth = mIsTVApp ? 1152 : 400;
			int imageHeight = mIsTVApp ? 558 : 300;

			if (pauseBitmap != null) {
				imageWidth = pauseBitmap.getWidth();
				imageHeight = pauseBitmap.getHeight();
			}

			int width = 0;
			int height = 0;
			// Replaced by the anchor height when the spec height must be scaled.
			int adViewHeight = Utils.sWidth;// 如果有父节点则此高度以父节点为准
			if (mIsTVApp) {
				// 根据1920*1080 的尺寸来衡量
				if (mAnchor != null) {
					// The spec height is used as is when 1.12 times it fits the anchor; otherwise
					// it is scaled. Example: anchor 1080 with spec 558 gives 625 < 1080, so height
					// 558.
					if (pauseSpec[3] > -1 && pauseSpec[3] * 1.12f < mAnchor.getHeight()) {
						height = pauseSpec[3];
					} else {
						adViewHeight = mAnchor.getHeight();
						height = Utils.getValueRelativeTo1080P(adViewHeight, pauseSpec[3] > -1 ? pauseSpec[3] : imageHeight);
					}
				}
				width = imageWidth * height / imageHeight;
			} else {
				// Mobile: width is half of Utils.sHeight with aspect kept; sHeight 1920 and a 400
				// by 300 image give 960 by 720.
				width = Utils.sHeight / 2;
				height = imageHeight * width / imageWidth;
			}

			if (pauseBitmap != null) {
				pauseImageView = new ImageView(mContext);
				pauseImageView.setImageBitmap(pauseBitmap);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						width, height);
				params.gravity = Gravity.CENTER;
				container.addView(pauseImageView, params);
				if (isAdClicked() && getAdClickUrl() != null) {
					pauseImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									doClick();
								}
							});
				}
			}

			if (mIsTVApp) {
				if (mAnchor == null) {
					return;
				}
				Bitmap tvTipsBitmap = Utils.bitmapFromAssets("images/ad_tv_tips.png");
				Bitmap tvTipBitmap = Utils.bitmapFromAssets("images/ad_tv_tip.png");
				if (tvTipsBitmap == null || tvTipBitmap == null) {
					AdErrorReporter.reportException(new Exception(), "pause image is null");
					return;
				}
				// Example: anchor 1080, height 558, tip 60, weights 2,1,1 give gap 462, top 231,
				// middle 115 and bottom 116 as the remainder.
				int fixedHeight = tvTipsBitmap.getHeight() * height
						/ AppAdConfig.DEFAULT_PAUSE_HEIGHT;
				int sumPercent = pauseSpec[0] + pauseSpec[1] + pauseSpec[2];
				int totalDetla = mAnchor.getHeight() - height - fixedHeight;
				int topMargin = (int) (pauseSpec[0] * totalDetla * 1.0f / sumPercent);
				int bottomMargin = (int) (pauseSpec[1] * totalDetla * 1.0f / sumPercent);
				int bottomMt = totalDetla - topMargin - bottomMargin;
				SLog.d(new StringBuilder("Pause ad dimense:height[")
				.append(height).append("]")
				.append("width[").append(width).append("]")
				.append("tipHeight[").append(fixedHeight).append("]")
				.append("total[").append(sumPercent).append("]")
				.append("totalGap[").append(totalDetla).append("]")
				.append("gap1[").append(topMargin).append("]")
				.append("gap2[").append(bottomMargin).append("]")
				.append("gap3[").append(bottomMt).append("]").toString());
				// pause ad 跟提示共同显示
				LinearLayout pauseContainer = new LinearLayout(mContext);
				pauseContainer.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						width, height);
				lp.topMargin = topMargin;
				pauseContainer.addView(container, lp);

				pauseTipView = new ImageView(mContext);
				pauseTipView.setImageBitmap(tvTipsBitmap);
				int fixedWidth = tvTipsBitmap.getWidth() * fixedHeight / tvTipsBitmap.getHeight();
				LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
						fixedWidth,
						fixedHeight);
				tipsParams.topMargin = bottomMargin;
				tipsParams.bottomMargin = bottomMt;
				tipsParams.gravity = Gravity.CENTER_HORIZONTAL;
				pauseContainer.addView(pauseTipView, tipsParams);

				FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(width,
						LayoutParams.WRAP_CONTENT);
				containerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				addView(pauseContainer, containerParams);

				int tagViewHeight = Utils
						.getValueRelativeTo1080P(adViewHeight, tvTipBitmap.getHeight());
				ImageView pauseAdTagView = new ImageView(mContext);
				pauseAdTagView.setImageBitmap(tvTipBitmap);
				int tagViewWidth = (tvTipBitmap.getWidth() * tagViewHeight / tvTipBitmap
						.getHeight());
				FrameLayout.LayoutParams tipsParam = new FrameLayout.LayoutParams(
						tagViewWidth, tagViewHeight);
				tipsParam.leftMargin = Utils.getValueRelativeTo1080P(adViewHeight, 10);
				tipsParam.bottomMargin = Utils
						.getValueRelativeTo1080P(adViewHeight, 10);
				tipsParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
				container.addView(pauseAdTagView, tipsParam);
				pauseAdTag = pauseAdTagView;

				// A dsp tag with the item id sits to the right of the tip image.
				if (!TextUtils.isEmpty(item.getId())) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.BOTTOM | Gravity.LEFT;
					params.bottomMargin = Utils.getValueRelativeTo1080P(adViewHeight, 11);
					int leftMargin = Utils.getValueRelativeTo1080P(adViewHeight, 20);
					params.leftMargin = tagViewWidth + leftMargin;
					container.addView(new DspTagView(mContext).setTagText(item.getId()), params);
				}
			} else {
				// Mobile adds a top-right close button and a bottom-left "广告" tag.
				Button closeButton = createButton("images/ad_close_normal.png");
				pauseCloseButton = closeButton;
				FrameLayout.LayoutParams bitmapParams = new FrameLayout.LayoutParams(
						(int) (40 * Utils.sDensity),
						(int) (40 * Utils.sDensity));
				bitmapParams.gravity = Gravity.TOP | Gravity.RIGHT;
				container.addView(closeButton, bitmapParams);
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});

				TextView adTag = new TextView(mContext);
				adTag.setPadding((int) (4 * Utils.sDensity),
						(int) (2 * Utils.sDensity),
						(int) (4 * Utils.sDensity),
						(int) (2 * Utils.sDensity));
				adTag.setBackgroundColor(0xff167eff);
				adTag.setTextColor(0xffffffff);
				adTag.setText("广告");
				FrameLayout.LayoutParams ivbTextParam = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivbTextParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
				container.addView(adTag, ivbTextParam);
				pauseAdTag = adTag;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						width, height);
				params.gravity = Gravity.CENTER;
				addView(container, params);
			}

			// Rich media presets error 240, cleared by richMediaViewPing or the image fallback;
			// its container goes at index 0 under the image and buttons.
			if (isRichMedia) {
				mErrorCode = new ErrorCode(240, "Richmedia is not pinged.");
				isPinged = false;
				String richMediaUrl = item.getRichMediaData();
				// 创建richMedia容器
				FrameLayout richMediaContainer = new FrameLayout(mContext);
				container.addView(richMediaContainer, 0,
						new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
				FrameLayout adTagContainer = new FrameLayout(mContext);
				addView(adTagContainer, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				showMraidAdView(richMediaUrl, item.isRichMediaReady(),
						richMediaContainer, adTagContainer);

				checkRichMediaTimeout();

				if (pauseImageView != null) {
					pauseImageView.setVisibility(View.GONE);
				}
				updatePauseAdView(false);
			}

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// add ad view
			if (mAnchor != null) {
				// The blur background, or a dark mask without a capture, is added before this view
				// joins the anchor.
				if (item.isBlurPause()) {
					mBlurPauseBackground = new FrameLayout(mContext);

					FrameLayout mask = new FrameLayout(mContext);
					if (mPlayerCapture != null) {
						ImageView blurImageView = new ImageView(mContext);
						blurImageView.setImageBitmap(mPlayerCapture);
						blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mBlurPauseBackground.addView(blurImageView,
								layoutParams);
						mask.setBackgroundColor(0x7f000000);
					} else {
						mask.setBackgroundColor(0xff111111);
					}
					mBlurPauseBackground.addView(mask, layoutParams);

					this.addView(mBlurPauseBackground, layoutParams);
				}
				mAnchor.addView(this, layoutParams);
				// An image-only pause ad counts as exposed when attached.
				if (!isRichMedia) {
					updatePauseAdView(true);
					AdErrorReporter.pingPlayProgress(mAdResponse, 0, 0, true, false);
					if(getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex) {
						lastUpdateIndex=mCurrentAdItemIndex;
						getAdServieHandler().onAdExposed(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp(), mAdType);
					}
				}
			}
		}
	}

	/**
	 * Shows or hides the tip (also needing both configs), close button and tag together.
	 */
	private void updatePauseAdView(boolean needShow) {
		int showValue = needShow ? View.VISIBLE : View.GONE;
		boolean showPauseTip = AppAdConfig.getInstance().isShowPauseTip() && ImpressionConfig.getInstance().isShowPauseTip();
		if (pauseTipView != null) {
			pauseTipView.setVisibility(showPauseTip ? showValue : View.GONE);
		}
		if( pauseCloseButton != null) {
			pauseCloseButton.setVisibility(showValue);
		}
		if(pauseAdTag != null) {
			pauseAdTag.setVisibility(showValue);
		}
	}


	@Override
	public void seekVideo(int pos) {
	}

	/**
	 * Skipped for play modes 7, 8 and 9; otherwise the old rich media is removed and a rich-media
	 * item gets a new view and the richmedia subtype.
	 */
	private void handleRichMediaAd() {
		// richMedia
		if (Utils.isH5Supported()){
			if(mAdRequest != null) {
				int playMode = mAdRequest.getPlayMode();
				if(playMode == 7 || playMode == 8 || playMode == 9) {
					return;
				}
			}
			removeRichMediaView();
			AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			if (item != null && item.isRichMedia()) {
				String richMediaUrl = item.getRichMediaData();
				mSubType = SubType.richmedia;
				showMraidAdView(richMediaUrl, item.isRichMediaReady(),
						this, null);
			}
		}
	}


	/**
	 * Registers the screen-lock and connectivity receivers once; the view is created on mHandler.
	 */
	public void showMraidAdView(final String richMediaUrl, final boolean isRichMediaReady,
			final FrameLayout richMediaContainer, final FrameLayout adTagContainer) {
		if(mScreenLockReceiver == null) {
			mScreenLockReceiver = new ScreenLockReceiver();
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_USER_PRESENT);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				mContext.registerReceiver(mScreenLockReceiver, filter);
				SLog.v(TAG, "registerScreenLockReceiver:");
			} catch (Throwable e) {
			}
		}

		if(mConnectionChangeReceiver == null) {
			mConnectionChangeReceiver = new ConnectionChangeReceiver();
			try {
				IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				mContext.registerReceiver(mConnectionChangeReceiver, filter);
				SLog.v(TAG, "registerConnectionChangeReceive:");
			} catch (Throwable e) {
			}
		}
		SLog.d(TAG, "richMediaUrl: " + richMediaUrl);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mBaseMraidAdView = new MraidAdView(mContext, richMediaContainer, adTagContainer, isRichMediaReady, AdView.this);
				mBaseMraidAdView.setRichAdView(richMediaUrl, isFullScreenView);
			}
		});
	}

	@Override
	public String getParams() {
		// Empty string when the item is not rich media or the lookup throws.
		String retValue = "";
		try {
			AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			if (item != null && item.isRichMedia()) {
				retValue = item.getExtraUrl();
			}
		} catch (Exception e) {

		}
		return retValue;
	}

	@Override
	public float getVideoPlayedProgress() {
		// Fraction of the current item played: 20000 overall, 15000 before and a 30000 item give
		// 0.1667.
		if (mAdPlayedDuration > 0) {
			try{
			    return (float)(mAdPlayedDuration - getPrevAdDuration(mCurrentAdItemIndex))/(float)mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getDuration();
			}
			catch(Exception e) {

			}
		}
		return 0;
	}

	@Override
	public String getUserKey() {
		return Utils.getUserData(null);
	}

	@Override
	public void onH5StageReady() {
		// Duration goes to the H5 page in whole seconds.
		if (mBaseMraidAdView != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex) {
			AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			if(item != null) {
				mBaseMraidAdView.onVideoDurationChanged(item.getDuration() / 1000);
			}
		}
	}

	@Override
	public void viewMore(String url) {
		SLog.d(TAG, "mraid viewMore:" + url);
		// An empty or "undefined" URL falls back to the current click URL built as in doClick;
		// opening runs on mHandler.
		if(TextUtils.isEmpty(url) || url.equalsIgnoreCase("undefined")) {
			url = getAdClickUrl();
			if(mAdResponse != null && url != null) {
				int loopCount = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getLoopCount();
				String basicInfo = AdErrorReporter.getReportBasicInfo(mAdResponse, loopCount);
				url = AdNetworkClient.buildClickUrl(url, basicInfo, true, mAdRequest.getRequestId());
			}
		}
		final String clickUrl = url;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				openLandingPage(clickUrl, false);
			}
		});
	}

	@Override
	public int getPlayedPosition() {
		return mAdListener != null ? mAdListener.reportPlayPosition() : 0;
	}

	@Override
	public AdTickerInfo getTickerInfo() {
		// H5 ad types only, and only when both ticker time and index are set.
		if (mAdType == TYPE_IVB || mAdType == TYPE_CORNER_SIGN || mAdType == TYPE_CLICK_BUY) {
			if (mAdRequest != null) {
				if (mAdRequest.getZCTime() > -1 && mAdRequest.getZCIndex() > -1) {
					return new AdTickerInfo(mAdType, -1, mAdRequest.getZCTime(), mAdRequest.getZCIndex());
				}
			}
		}
		return null;
	}

	public void removeRichMediaView() {
		// Clears detail suppression and pause, releases the view, clears children on the main
		// thread, then closes H5 and pause ads.
		mDisableDetail = false;
		mIsPausing = false;
		resume();
		if(mBaseMraidAdView != null) {
			mBaseMraidAdView.destroy();
			mBaseMraidAdView = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// mraid可能不在主线程调用
					removeAllViews();
				}
			});
		}

		if (mAdType == TYPE_IVB || mAdType == TYPE_CORNER_SIGN || mAdType == TYPE_CLICK_BUY) {
			if(mAdListener != null) {
				mAdListener.onIvbDestoryed();
			}
			close(true);
		} else if (mAdType == TYPE_PAUSE) {
			close();
		}
	}

	@Override
	public void removeRichAd() {
		// Posted because rich media may call this off the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				removeRichMediaView();
			}
		});
	}

	@Override
	public void setObjectViewable(int viewType, final boolean isViewable) {
		SLog.d(TAG, "mraid uiNumber:" + viewType + " viewable:" + isViewable);
		// Type 1 toggles the detail button directly; type 2 enables or disables it.
		if(viewType == 1) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (detailButton != null) {
						detailButton
								.setVisibility(isViewable ? View.VISIBLE : View.INVISIBLE);
					}
				}
			});
		} else if (viewType == 2) {
			if (detailButton != null) {
				if(isViewable) {
					mDisableDetail = false;
					if(!detailButton.isShown()) {
						mHandler.sendEmptyMessage(MESSAGE_SHOW_DETAIL);
					}
				} else {
					mDisableDetail = true;
					if(detailButton.isShown()) {
						mHandler.sendEmptyMessage(MESSAGE_HIDE_DETAIL);
					}
				}
			}
		}
	}

	@Override
	public void richMediaViewPing() {
		// Counts a rich-media exposure: clears the 240 error, sets isPinged and fires onAdExposed.
		if(mAdType == TYPE_PAUSE) {
			updatePauseAdView(true);
		}

		mErrorCode = null;
		isPinged = true;
		AdErrorReporter.pingPlayProgress(mAdResponse, 0, 0, true, false);
		if(getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex) {
			lastUpdateIndex=mCurrentAdItemIndex;
			getAdServieHandler().onAdExposed(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp(), mAdType);
		}
	}

	@Override
	public void richMediaClickPing() {
		if(mAdResponse != null) {
			AdItem item = mAdResponse.getAdItemArray()[mCurrentAdItemIndex];
			String clickUrl = getAdClickUrl();
			int loopCount = mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getLoopCount();
			String reportBasicInfo = AdErrorReporter.getReportBasicInfo(mAdResponse, loopCount);
			clickUrl = AdNetworkClient.buildClickUrl(clickUrl, reportBasicInfo, true, mAdResponse.getAdRequest().getRequestId());
			// The click URL gets "&busi=ping" and is pinged without opening a page.
			String pingUrl = new StringBuilder(String.valueOf(clickUrl)).append("&busi=ping").toString();
			AdErrorReporter.pingUrl(pingUrl);
			AdErrorReporter.pingReportItem(item.getReportItem(), true);
		}
	}

	public void skipCurAd() {
		SLog.d(TAG, "skipCurAd");
		if(mAdResponse != null && mAdResponse.getAdItemArray() != null) {
			// mSkipped is set only on the last item; the listener performs the skip.
			if (mCurrentAdItemIndex == mAdResponse.getAdItemArray().length - 1) {
				mSkipped = true;
			}
		}

		if(mIsTrueViewAd) {
			mAdMonitor.trueView.isSkipped = true;
			mAdMonitor.trueView.skipTime = mAdPlayedDuration;
		}

		if(mAdListener != null) {
			mAdListener.onForceSkipAd();
		}
	}

	@Override
	public void pause() {
		// Reported once per pause; resume does the same.
		if (!mIsPausing) {
			mIsPausing = true;
			if (mAdListener != null) {
				mAdListener.onPauseAdApplied();
			}
			if (getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex && lastUpdateIndex == mCurrentAdItemIndex) {
				getAdServieHandler().onAdPaused(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp());
			}
		}
	}

	@Override
	public void resume() {
		if (mIsPausing) {
			if (mAdListener != null) {
				mAdListener.onResumeAdApplied();
			}
			mIsPausing = false;
			if (getAdServieHandler() != null && mAdResponse != null && mAdResponse.getAdItemArray() != null && mAdResponse.getAdItemArray().length > mCurrentAdItemIndex && lastUpdateIndex == mCurrentAdItemIndex) {
				getAdServieHandler().onAdResumed(mAdResponse.getAdItemArray()[mCurrentAdItemIndex].getTimestamp());
			}
		}
	}

	@Override
	public void cancelSplashAdCountdown() {
	}

	@Override
	public void getUrlsForVids(final String[] vids, final String cids) {
		try {
			// Runs on a new thread; start errors are ignored.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (mBaseMraidAdView != null) {
						mBaseMraidAdView.onUrlsForVids(vids, cids);
					}
				}
			}).start();
		} catch (Throwable e) {
		}
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the network type to rich media.
			if (mBaseMraidAdView != null) {
				mBaseMraidAdView.onNetworkStatusChange (NetUtils.getNetworkType(mContext));
			}
		}
	}

	@Override
	public void onH5SkipAd() {
		skipCurAd();
	}

	/**
	 * 用于接收屏幕锁屏事件的广播接收器对象
	 *
	 */
	private class ScreenLockReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			action = paramIntent.getAction();
			SLog.d("MraidAdView", "screen received:" + action);

			// Screen off resigns both states; screen on and unlock each restore one.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if(mBaseMraidAdView != null) {
					mBaseMraidAdView.onApplicationBecomeActive(BaseMraidAdView.ActiveType.SCREEN_LIGTH);
				}
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				if(mBaseMraidAdView != null) {
					mBaseMraidAdView.onApplicationBecomeActive(BaseMraidAdView.ActiveType.SCREEN_LOCK);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if(mBaseMraidAdView != null) {
					mBaseMraidAdView.onApplicationResignActive(BaseMraidAdView.ActiveType.SCREEN_LIGTH);
					mBaseMraidAdView.onApplicationResignActive(BaseMraidAdView.ActiveType.SCREEN_LOCK);
				}
			}
		}
	}

	private enum ViewState {
		/**
		 * Only DEFAULT, OPENED, REMOVED, CLOSED and DESTROYED are assigned in this class.
		 */
		DEFAULT,// 等待显示
		RESIZED,// 调整窗口大小
		HIDDEN,// 隐藏
		OPENED,// 显示
		REMOVED,// 移除，此时可以重新显示
		CLOSED,// 被关闭，此时不可以重新显示
		DESTROYED// 销毁
	}

	@Override
	public boolean isFullScreen() {
		// Full-screen state from attachTo and TV size changes.
		return isFullScreenView;
	}
}
