/*
 * Runs a looping channel player. initRotatePlay builds the two request URLs and must come first,
 * because onCreate returns null without the context it stores. onCreate creates one of two view
 * types and a RotateDataLogic whose callbacks, onChannelsDataChange and onNextVideoDataChange,
 * decide when to open, queue or switch videos. Player info callbacks and one shared Timer drive a
 * per-second position counter and a buffering-plus-ad millisecond counter. The RotateInterface
 * getters read both counters for progress, next-video titles and start times. When isSupportP2pDw
 * is set, the next video is queued and swapped in 8 seconds before the end; otherwise a completion
 * callback requests the next video, and onDestroy tears everything down.
 */
package com.tencent.ktsdk.rotate.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.RotateInterface;
import com.tencent.ktsdk.report.KtcpMtaSdk;
import com.tencent.ktsdk.rotate.util.AppUtils;
import com.tencent.ktsdk.rotate.util.ResHelper;
import com.tencent.ktsdk.rotate.util.RespErrorData;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RotateInstance implements RotateInterface,
		RotateDataLogic.onNextVideoDataChangeListener,
		RotateDataLogic.onChannelDataChangeListener,
		RotatePlayerVideoView.OnSwitchChannelListener,
		RotatePlayerVideoView.VideoDataSyncImpl, LoginStatusImpl {
	/**
	 * Values handed to setPlayerForceType; a channel whose player field is 1 or 2 maps to
	 * PLAYER_SYS or PLAYER_SELF, and anything else maps to PLAYER_AUTO.
	 */
	public static final int PLAYER_AUTO = 0;
	public static final int PLAYER_SYS = 1;
	public static final int PLAYER_SELF = 2;

	/**
	 * Lifecycle markers stored in mPlayControlState; of these, only ONSTOP is tested, and it makes
	 * onNextVideoDataChange drop results that arrive after onStop.
	 */
	public final static int PLAY_CONTROL_STATE_ONCREATE = 0;
	public final static int PLAY_CONTROL_STATE_ONSTART = 1;
	public final static int PLAY_CONTROL_STATE_ONRESUME = 2;
	public final static int PLAY_CONTROL_STATE_ONPAUSE = 3;
	public final static int PLAY_CONTROL_STATE_ONSTOP = 4;
	public final static int PLAY_CONTROL_STATE_ONDESTROY = 5;

	private static final String TAG = "RotatePlayController";
	/**
	 * Preference keys for the guide-tip counter and the time the tip was last shown; the counter
	 * starts at ROTATE_HELP_TIP_LEFT_TIMES_DEFAULT when nothing is stored.
	 */
	private static final String ROTATE_HELP_TIP_LEFT_TIMES_KEY = "rotate_help_tip_num";
	private static final String ROTATE_LAST_ACTIVE_TIME = "rotate_last_active_time";
	private static final int ROTATE_HELP_TIP_LEFT_TIMES_DEFAULT = 3;
	/**
	 * Timer period in milliseconds; it is also the amount each BufferringTask tick adds to
	 * mBufferingAndAdTime.
	 */
	private static final int ROTATE_POSITION_TIMER_DELAY = 1000;
	/**
	 * Seconds before the end of a video at which the next-video tips are shown and the queued
	 * switch is scheduled.
	 */
	private static final int ROTATE_END_TIPS_TIME = 8;
	/**
	 * Minimum number of seconds a mid-video start must still leave to play; start offsets are
	 * pulled back so that duration minus offset is at least this.
	 */
	private static final int ROTATE_LEAST_LEFTTIME = 12;
	private static final int HANDLE_PLAYER_DELAY_TIME = 1000;
	/**
	 * Delay in milliseconds before mResumeRunnable runs when onResume is not a channel start.
	 */
	private static final int HANDLE_PLAYER_DELAY_PERIOD = 1000;

	public static String ROTATE_VER = "V2.0.5";
	/**
	 * Selects the queued looping mode throughout the class; being static, it is shared by every
	 * instance, and onDestroy sets it back to false.
	 */
	private static boolean mIsSupportP2pDw = false;

	private Handler mHandler;
	private Context mContext;
	private RotateInterface.OnErrorListener mOnErrorListener;
	private RotateInterface.OnToastInfoListener mOnToastInfoListener;
	private OnChannelDetailImpl mOnChannelDetailImpl;
	private LoginStatusImpl mLoginStatusIml;
	private VipLogicImpl mVipLogicImpl;

	/**
	 * Result of the last createMediaPlayer call; recycleVideoPlayer and onDestroy clear it, and
	 * onNextVideoDataChange reads it to decide whether to create a player.
	 */
	private boolean mIsMediaPlayerCreated = false;
	/**
	 * True from onCreate or any video open until onStop or onDestroy; initRotatePlay tears down
	 * first while it is set, onResume schedules a resume only while it is false, and switchChannel
	 * refuses to act while it is false.
	 */
	private boolean mIsPlaying = false;
	private int mUIType; // 0=RotatePlayerVideoView, 1=RotatePlayerVideoOriginalView

	private RotatePlayerVideoView mRotatePlayerVideoView;
	private RotatePlayerVideoOriginalView mRotatePlayerVideoOriginalView;

	private RotateDataLogic mRotateDataLogic;
	/**
	 * Videos announced ahead by player_next(0) in looping mode; switchCurPlayingVideo moves the
	 * head into mPlayingRotateVideo, and any fresh open or channel switch clears the list.
	 */
	private List<RotateVideo> mToPlayList = null;
	private RotateVideo mPlayingRotateVideo = null;
	private PositionTask mPositionTask;
	private BufferringTask mBufferingTask;
	/**
	 * Seconds into the current video. switchCurPlayingVideo can start it below zero to absorb ad
	 * time, and checkUpdateCurVideo compares it against the duration.
	 */
	private long mCurVidPosition = 0;
	private String mCurVid = "";
	/**
	 * One Timer shared by the position and buffering tasks, created on first use; only cacelTimer
	 * cancels and discards it.
	 */
	private Timer mPositionTimer = null;
	/**
	 * Milliseconds spent buffering plus ad time since the last start; getNextVideoStartTime adds
	 * it to the scheduled start.
	 */
	private long mBufferingAndAdTime = 0;

	/**
	 * Ad milliseconds reported by info 37 since the last queued switch; switchCurPlayingVideo
	 * turns it into a negative starting position and then resets it.
	 */
	private long mAdTime = 0;
	private ArrayList<String> defaultSet;
	/**
	 * nextChanneIndex holds the target stored by switchChannelDelay for switchChannelRunable to
	 * read when it runs later.
	 */
	private int nextChanneIndex = -1, mPlayControlState;
	private String mRequestChannelsUrl;
	private String mRequestNextVideoDataUrl;
	/**
	 * Round play id used in the channel-list URL and in player report strings; it stays "1" unless
	 * initRotatePlay receives a non-empty id.
	 */
	private String mRoundPlayId = "1";

	/**
	 * Passed to the original view together with the media player listener in initListener.
	 */
	private Map<String, String> mConfigMap;
	private boolean mIsInit = false;

	/**
	 * Preference key under which saveDefaultSet stores 1 or 0 and from which initDefaultSetList
	 * reads.
	 */
	public static final String ROTATE_SET_DEFAULT = "RotateDataLogic_default_set";

	/**
	 * Host callback that receives a cid when the view asks to open channel details.
	 */
	public interface OnChannelDetailImpl {
		public void gotoDetailChannel(String cid);
	}

	public interface OnVideoPrepareListener {
		public void onVideoPrepared();

		public void onVideoPreparing();

		public void onVideoSwitchDefinition(String definition);
	}

	/**
	 * Host hooks for paid channels: isVipChannelForBid gates switchChannelDelay.
	 */
	public interface VipLogicImpl {
		public void doPay(int bid, int index);

		public boolean isVipChannelForBid(int bid);
	}

	public interface OnVideoCompletionListener {
		public void onCompletion();
	}

	public interface OnVideoErrorListener {
		public boolean onError(int model, int what, int extra, String detailInfo, Object obj);
	}

	public interface OnInfoChangedListener {
		public void onInfo(TVK_IMediaPlayer mpImpl, int what, Object extra);
	}

	/**
	 * The ordinal is stored in mSverEnv; in getLicenseDomainFromTag, test and prerelease put a
	 * prefix on the host, and release adds none.
	 */
	public static enum SERVER_ENV {
		SERVER_ENV_TEST, SERVER_ENV_PRERELEASE, SERVER_ENV_RELEASE
	}

	public static int mSverEnv = SERVER_ENV.SERVER_ENV_RELEASE.ordinal();

	public static String getVersion() {
		return ROTATE_VER;
	}

	public static void setServerEnv(SERVER_ENV serverEnvTest) {
		mSverEnv = serverEnvTest.ordinal();
	}

	/**
	 * Builds a host name from an environment prefix and a per-tag domain, matching the tag
	 * case-insensitively and falling back to the default domain for unknown or null tags; for
	 * example, test environment with tag "CNR" gives "1.license-c.example".
	 */
	private String getLicenseDomainFromTag(String licenseTag) {
		String netdomain = "";
		if (mSverEnv == SERVER_ENV.SERVER_ENV_TEST.ordinal()) {
			netdomain = "1.";
		} else if (mSverEnv == SERVER_ENV.SERVER_ENV_PRERELEASE.ordinal()) {
			netdomain = "2.";
		}

		if ("cibntv".equalsIgnoreCase(licenseTag)) {
			netdomain += "license-a.example";
		} else if ("icntv".equalsIgnoreCase(licenseTag)) {
			netdomain += "license-b.example";
		} else if ("cnr".equalsIgnoreCase(licenseTag)) {
			netdomain += "license-c.example";
		} else if ("snm".equalsIgnoreCase(licenseTag)) {
			netdomain += "license-d.example";
		} else {
			netdomain += "default-license.example";
		}

		return netdomain;
	}

	/**
	 * Reads the context, PT, licence and domain from the SDK singleton, builds both request URLs
	 * and a Handler on the main looper. Every posted Runnable in this class therefore runs on the
	 * UI thread. The SDK context must not be null, because the Handler is built from its main
	 * looper; any uiType other than 0 is stored as 1.
	 */
	public void initRotatePlay(boolean isSupportP2pDw, String roundPlayId,
			int uiType) {
		Context context = TvTencentSdk.getmInstance().getContext();
		String PT = TvTencentSdk.getmInstance().getPT();
		String licenseTag = TvTencentSdk.getmInstance().getLicense();
		String licenseDomain = TvTencentSdk.getmInstance().getLicenseDomain();

		TVCommonLog.i(TAG, "### init context is null[" + (context == null)
				+ "], PT[" + PT + "], licenseTag[" + licenseTag
				+ "], isSupportP2pDw[" + isSupportP2pDw + "], roundPlayId["
				+ roundPlayId + "], uiType[" + uiType + "]");

		// A second init while playing would otherwise leave timers, posted runnables and listeners
		// from the previous session alive.
		if (mIsPlaying) {
			onDestroy();
		}

		mContext = context;
		mIsSupportP2pDw = isSupportP2pDw;

		if (!TextUtils.isEmpty(roundPlayId)) {
			mRoundPlayId = roundPlayId;
		}

		// The licence domain comes from the SDK, not from getLicenseDomainFromTag; the channel id
		// and page action are appended to the next-video URL later, in
		// requestRotateChannelVidList.
		mRequestChannelsUrl = "https://"
				+ licenseDomain
				+ "/i-tvbin/rotate_play/query_channel_list?round_play_id="
				+ mRoundPlayId + "&licence=" + licenseTag + "&Q-UA="
				+ TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());

		mRequestNextVideoDataUrl = "https://" + licenseDomain
				+ "/i-tvbin/rotate_play/query_program_in_channel?licence=" + licenseTag
				+ "&Q-UA=" + TvTencentSdk.getmInstance().getEncodeQua(TvTencentSdk.getmInstance().getPR());

		// A new init discards any queued videos from an earlier session.
		mToPlayList = new ArrayList<RotateVideo>();
		mHandler = new Handler(mContext.getMainLooper());
		// No view exists yet at this point, so this only prepares defaultSet; onCreate calls it
		// again to push the choice into the new view.
		initDefaultSetList();

		mIsInit = true;

		if (uiType == 0) {
			mUIType = 0;
		} else {
			mUIType = 1;
		}
	}

	/**
	 * Runs on the Timer thread and only posts to the main thread. The identity check makes a tick
	 * that was posted before a newer task replaced mPositionTask do nothing, since cancelling a
	 * TimerTask does not remove Runnables already queued on the Handler.
	 */
	private class PositionTask extends TimerTask {
		@Override
		public void run() {
			Handler handler = mHandler;
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						if (mPositionTask == PositionTask.this) {
							mCurVidPosition++;
							checkUpdateCurVideo();
						}
					}
				});
			}
		}
	}

	/**
	 * Adds 1000 ms to mBufferingAndAdTime per tick while buffering, using the same posting and
	 * identity check as PositionTask.
	 */
	private class BufferringTask extends TimerTask {
		@Override
		public void run() {
			Handler handler = mHandler;
			if (handler != null) {
				handler.post(new Runnable() {
					public void run() {
						if (mBufferingTask == BufferringTask.this) {
							mBufferingAndAdTime += ROTATE_POSITION_TIMER_DELAY;
						}
					}
				});
			}
		}
	}

	/**
	 * Cancels any earlier buffering task before scheduling, so only one runs; the first tick comes
	 * one period after the start.
	 */
	private void startBufferTask() {
		TVCommonLog.i(TAG, "startBufferTask");
		cancelBufferTask();
		if (mPositionTimer == null) {
			mPositionTimer = new Timer();
		}
		mBufferingTask = new BufferringTask();
		mPositionTimer.scheduleAtFixedRate(mBufferingTask,
				ROTATE_POSITION_TIMER_DELAY, ROTATE_POSITION_TIMER_DELAY);
	}

	private void cancelBufferTask() {
		if (mBufferingTask != null) {
			mBufferingTask.cancel();
		}
	}

	/**
	 * Same pattern as startBufferTask. Restarting replaces mPositionTask, so ticks posted by the
	 * old task stop counting.
	 */
	private void startPostionTask() {
		TVCommonLog.i(TAG, "startPostionTask");
		cancelPostionTask();
		if (mPositionTimer == null) {
			mPositionTimer = new Timer();
		}
		mPositionTask = new PositionTask();
		mPositionTimer.scheduleAtFixedRate(mPositionTask,
				ROTATE_POSITION_TIMER_DELAY, ROTATE_POSITION_TIMER_DELAY);
	}

	/**
	 * Runs on the main thread once per second, posted from the Timer thread, while mCurVidPosition
	 * is in whole seconds. Because
	 * the test is for equality, the tips and the switch fire once per video, on the tick where
	 * exactly 8 seconds remain. For example, with a duration of 300 the tick that reaches 292
	 * posts updateCurrentVideo(8000).
	 */
	private void checkUpdateCurVideo() {
		RotateVideo playing = mPlayingRotateVideo;
		if (playing != null) {
			long left = playing.getDuration() - mCurVidPosition;
			if (left == ROTATE_END_TIPS_TIME) {
				updateCurrentVideo(left * 1000);
			}
		}
	}

	/**
	 * Cancels the Timer as well as the task and nulls both. A cancelled java.util.Timer cannot
	 * take new tasks, so the next start creates a fresh one.
	 */
	private void cacelTimer() {
		TVCommonLog.i(TAG, "cacelTimer");
		if (null != mPositionTask) {
			mPositionTask.cancel();
		}
		mPositionTask = null;
		if (null != mPositionTimer) {
			mPositionTimer.cancel();
		}
		mPositionTimer = null;
	}

	private void cancelPostionTask() {
		if (mPositionTask != null) {
			mPositionTask.cancel();
		}
	}

	/**
	 * Only re-requests the channel list; the switch itself happens when onChannelsDataChange
	 * handles the result.
	 */
	public void switchToLastChannel() {
		mRotateDataLogic.requestChannelsData();
	}

	/**
	 * Shows the tips now and, in looping mode, schedules the queued switch after delay ms. From
	 * checkUpdateCurVideo, delay is 8000, so the switch lands where the current video ends.
	 */
	private void updateCurrentVideo(long delay) {
		TVCommonLog.i(TAG, "updateCurrentVideo vid= " + mCurVid);
		if (mHandler != null) {
			mHandler.post(mShowNextVideoTipsRunnnable);
			if (mIsSupportP2pDw) {
				mHandler.postDelayed(mSwitchVideoRunnable, delay);
			}
		}
	}

	/**
	 * In looping mode the tips read the queued head, so they are shown only once a next video has
	 * been queued.
	 */
	private Runnable mShowNextVideoTipsRunnnable = new Runnable() {
		public void run() {
			if (mIsSupportP2pDw) {
				// 预约逻辑， 如果显示顺序在回调之前。由于没有下一个视频播放内容为空显示异常
				if (mToPlayList != null && !mToPlayList.isEmpty()) {
					showNextVideoTips();
				}
			} else {
				showNextVideoTips();
			}
		}
	};

	/**
	 * Retries every 5 seconds while nothing is queued yet. resetLocalCount, onStop and onDestroy
	 * remove it, which ends the retry loop.
	 */
	private Runnable mSwitchVideoRunnable = new Runnable() {
		public void run() {
			TVCommonLog.i(TAG, "mSwitchVideoRunnable mToPlayList = empty ?"
					+ (mToPlayList == null || mToPlayList.isEmpty()));
			boolean success = switchCurPlayingVideo();
			if (mHandler != null && !success) {
				mHandler.postDelayed(mSwitchVideoRunnable, 5 * 1000);
			}
		}
	};

	/**
	 * Runs only when the current view exists and channel data has loaded; it drops the old player
	 * and re-enters the active channel with no delay, which opens a new one.
	 */
	private Runnable mResumeRunnable = new Runnable() {
		public void run() {
			TVCommonLog.i(TAG, "mResumeRunnable");
			if ((mUIType == 0 && mRotatePlayerVideoView != null)
					|| (mUIType != 0 && mRotatePlayerVideoOriginalView != null)) {
				if (mRotateDataLogic.getChannelsData() != null) {
					recycleVideoPlayer();
					switchChannelDelay(
							mRotateDataLogic.getmActiveChannelIndex(), 0);
				}
			}
		}
	};

	/**
	 * Moves the queued head into the playing slot and restarts the position count. The count
	 * starts negative by the ad seconds so the 8-second trigger moves later by the ad length; for
	 * example, 15000 ms of ads and a 300-second video put the trigger 307 ticks after the switch.
	 * With an empty queue it stops counting and returns false so the caller retries.
	 */
	private boolean switchCurPlayingVideo() {
		boolean success = false;
		if (mToPlayList != null && !mToPlayList.isEmpty()) {
			RotateVideo video = mToPlayList.get(0);
			// Must be set before setRotateViewPlayingVideoInfo, which reads mPlayingRotateVideo.
			mPlayingRotateVideo = video;
			setRotateViewPlayingVideoInfo("LOOP");
			mToPlayList.remove(0);
			if (mRotatePlayerVideoView != null) {
				mRotatePlayerVideoView.updateRotatePlayerInfoView();
			}
			mCurVidPosition = 0 - mAdTime / 1000; // 播放广告，减少广告间隔时间
			mAdTime = 0;
			startPostionTask();
			success = true;

			if (mUIType != 0) {
				// ask the host to refresh the watermark
				if (mIsSupportP2pDw && mOnToastInfoListener != null) {
					mOnToastInfoListener.onShowToastInfo(1001, 0);
					TVCommonLog
							.i(TAG,
									"### switchCurPlayingVideo notify refresh watermask.");
				}
			}
		} else {
			cancelPostionTask();
		}

		TVCommonLog.i(TAG, "switchCurPlayingVideo success = " + success);
		return success;
	}

	/**
	 * Pushes the playing video's vid, cid and charge flag to the current view. An empty loop model
	 * becomes "LOOP_PRE"; callers pass "LOOP" after a queued switch and "LOOP_PRE" after a
	 * prepare. Looping mode uses play type 8 with the channel's forced player, and the other mode
	 * uses play type 2.
	 */
	private void setRotateViewPlayingVideoInfo(String loopModel) {
		if ((mUIType == 0 && mRotatePlayerVideoView == null)
				|| (mUIType != 0 && mRotatePlayerVideoOriginalView == null)) {
			TVCommonLog.i(TAG, "setRotateViewPlayingVideoInfo view null.");
			return;
		}

		if (mPlayingRotateVideo != null) {
			TVK_PlayerVideoInfo playerinfo = new TVK_PlayerVideoInfo();
			playerinfo.setVid(mPlayingRotateVideo.getSvid());
			playerinfo.setCid(mPlayingRotateVideo.getCid());

			if (TextUtils.isEmpty(loopModel)) {
				loopModel = "LOOP_PRE";
			}
			if (mIsSupportP2pDw) {
				playerinfo.setPlayType(8);
				playerinfo.setPlayMode(loopModel);
				if (mRotateDataLogic != null) {
					RotatePlayerChannelInfo channel = mRotateDataLogic
							.getActiveChannelInfo();
					if (channel != null) {
						// The channel player values 1 and 2 match PLAYER_SYS and PLAYER_SELF; any
						// other value is sent as PLAYER_AUTO.
						if (channel.getPlayer() == 1) {
							playerinfo
									.setPlayerForceType(PLAYER_SYS);
						} else if (channel.getPlayer() == 2) {
							playerinfo
									.setPlayerForceType(PLAYER_SELF);
						} else {
							playerinfo
									.setPlayerForceType(PLAYER_AUTO);
						}
					}
				}
			} else {
				playerinfo.setPlayType(2);
			}

			playerinfo.setNeedCharge(mPlayingRotateVideo.getDrm() == 0 ? false
					: true);
			if (mUIType == 0) {
				mRotatePlayerVideoView.setPlayingVideoInfo(playerinfo);
			} else {
				mRotatePlayerVideoOriginalView.setPlayingVideoInfo(playerinfo);
			}
		}
	}

	/**
	 * Only the type-0 view has a tips view; for the original view nothing is shown.
	 */
	private void showNextVideoTips() {
		if (mRotatePlayerVideoView != null) {
			mRotatePlayerVideoView.showNextVideoTipsView();
		}
	}

	public void setVipLogicImpl(VipLogicImpl impl) {
		mVipLogicImpl = impl;
	}

	private OnVideoPrepareListener mOnVideoPrepareListener;

	public void setVideoPrepareListener(
			OnVideoPrepareListener videoPrepareListener) {
		mOnVideoPrepareListener = videoPrepareListener;
	}

	private RotatePlayerVideoView.OnVideoNetWorkListener mOnVideoNetWorkListener;

	public void setOnVideoNetWorkListener(
			RotatePlayerVideoView.OnVideoNetWorkListener onVideoNetWorkListener) {
		this.mOnVideoNetWorkListener = onVideoNetWorkListener;
	}

	public void setOnErrorListener(
			RotateInterface.OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	public void setOnChannelDetailImpl(OnChannelDetailImpl impl) {
		mOnChannelDetailImpl = impl;
	}

	public void setOnToastInfoListener(RotateInterface.OnToastInfoListener listener) {
		mOnToastInfoListener = listener;
	}

	public void setLoginStatusIml(LoginStatusImpl iml) {
		mLoginStatusIml = iml;
	}

	/**
	 * A negative channel_index keeps the active channel. Any pending resume is removed before the
	 * new one is posted, so repeated calls do not stack. The resume waits 15 seconds on a channel
	 * start and 1 second otherwise. mRotateDataLogic must already exist, which means onCreate must
	 * have run.
	 */
	public void onResume(boolean isChannelStart, int channel_index) {
		TVCommonLog.i(TAG, "### mResumeRunnable channel_index = "
				+ channel_index);
		mPlayControlState = PLAY_CONTROL_STATE_ONRESUME;

		if (channel_index > -1) {
			mRotateDataLogic.setActiveChannel(channel_index);
		}
		if (mContext != null && !mIsPlaying) {
			mHandler.removeCallbacks(mResumeRunnable);
			if (isChannelStart) {
				mHandler.postDelayed(mResumeRunnable, 15 * 1000);
			} else {
				mHandler.postDelayed(mResumeRunnable,
						HANDLE_PLAYER_DELAY_PERIOD);
			}
		}
	}

	/**
	 * Only records the state; playback and timers continue until onStop.
	 */
	public void onPause(boolean switchScreen) {
		mPlayControlState = PLAY_CONTROL_STATE_ONPAUSE;
	}

	/**
	 * Each call builds a fresh view of the configured type, nulls the other, and creates a new
	 * RotateDataLogic. Its callbacks arrive later and open the first video. initListener must
	 * follow view creation because it wires the view just built. Without a context from
	 * initRotatePlay it returns null.
	 */
	public  View onCreate(String startChannelId) {
		TVCommonLog.i(TAG, "### onCreate");
		mPlayControlState = PLAY_CONTROL_STATE_ONCREATE;

		if (mContext == null) {
			TVCommonLog.e(TAG, "onCreate context null.");
			return null;
		}

		View view_res = null;
		if (mUIType == 0) {
			mRotatePlayerVideoView = new RotatePlayerVideoView(mContext);
			mRotatePlayerVideoOriginalView = null;
		} else {
			mRotatePlayerVideoOriginalView = new RotatePlayerVideoOriginalView(
					mContext);
			mRotatePlayerVideoView = null;
		}

		mRotateDataLogic = new RotateDataLogic();
		// 防止播放器多次触发
		mRotateDataLogic.removeOnDataChangeListener(this);
		mRotateDataLogic.removeOnChannelsDataChangeListener(this);
		mRotateDataLogic.addNextVideoDataChangeListener(this);
		mRotateDataLogic.addOnChannelsDataChangeListener(this);
		mRotateDataLogic.init(mContext, startChannelId, mRequestChannelsUrl,
				mRequestNextVideoDataUrl);
		initListener();
		initDefaultSetList();

		mIsPlaying = true;
		if (mUIType == 0) {
			view_res = mRotatePlayerVideoView;
		} else {
			view_res = mRotatePlayerVideoOriginalView;
		}
		return view_res;
	}

	/**
	 * Releases the player and clears the queue and the pending resume and switch, but keeps the
	 * Timer and data logic; the ONSTOP state makes later next-video results be ignored.
	 */
	public void onStop() {
		TVCommonLog.i(TAG, "### onStop");
		mPlayControlState = PLAY_CONTROL_STATE_ONSTOP;

		if (mContext != null) {
			recycleVideoPlayer();
			mIsPlaying = false;
			mHandler.removeCallbacks(mResumeRunnable);
			mHandler.removeCallbacks(mSwitchVideoRunnable);
			if (mToPlayList != null) {
				mToPlayList.clear();
			}
			mPlayingRotateVideo = null;
		}
	}

	/**
	 * removeCallbacksAndMessages(null) drops every pending Runnable on the Handler, including
	 * tips, switch, resume and channel switch. The data logic is reset but kept, so onCreate must
	 * have run first. The Handler itself is kept, and initRotatePlay replaces it.
	 */
	public void onDestroy() {
		TVCommonLog.i(TAG, "### onDestroy");
		mPlayControlState = PLAY_CONTROL_STATE_ONDESTROY;

		cacelTimer();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		mIsPlaying = false;
		mIsMediaPlayerCreated = false;
		mRotatePlayerVideoView = null;
		mIsSupportP2pDw = false;
		mBufferingAndAdTime = 0;
		mAdTime = 0;

		mContext = null;
		mOnChannelDetailImpl = null;
		mOnErrorListener = null;
		mOnToastInfoListener = null;

		mVipLogicImpl = null;
		mOnVideoPrepareListener = null;

		mRotatePlayerVideoView = null;
		mRotateDataLogic.reset();
		mRotatePlayerVideoOriginalView = null;
	}

	/**
	 * Opens the first video of a channel: it creates the player if the view has none, builds user
	 * and video info from the data logic's next video, clamps the start offset, opens the player
	 * at that offset and makes that video the playing one.
	 */
	public  void player_start() {
		if ((mUIType == 0 && mRotatePlayerVideoView == null)
				|| (mUIType != 0 && mRotatePlayerVideoOriginalView == null)) {
			TVCommonLog.e(TAG, "### player_start view null.");
			return;
		}

		if ((mUIType == 0 && !mRotatePlayerVideoView.isPlayerCreated())
				|| (mUIType != 0 && !mRotatePlayerVideoOriginalView
						.isPlayerCreated())) {
			createMediaPlayer();
		}

		RotateDataLogic.NextVideoData video = mRotateDataLogic.getNextVideoData();
		if (video != null && video.getRotateVideo() != null) {
			RotateVideo rv = video.getRotateVideo();

			TVK_UserInfo userinfo = new TVK_UserInfo();
			// Credentials are attached only while login is valid; with no login source,
			// isLoginNotExpired reports true while getOpenId and getAccessToken give null.
			if (isLoginNotExpired()) {
				userinfo.setOpenApi(getOpenId(), getAccessToken(),
						"YOUR_APP_ID", "qzone");
			}
			userinfo.setVip(isVip());

			TVK_PlayerVideoInfo playerinfo = new TVK_PlayerVideoInfo();
			playerinfo.setVid(rv.getSvid());
			playerinfo.setCid(rv.getCid());

			if (mIsSupportP2pDw) {
				String channelId = "";
				if (mRotateDataLogic != null) {
					channelId = mRotateDataLogic.getmActiveChannelId();
				}
				playerinfo
						.setReportExtraInfo(KtcpMtaSdk.getPlayerReportString(
								channelId, "", mRoundPlayId, ""));

				playerinfo.setPlayType(8);
				playerinfo
						.setPlayMode("LOOP_PRE");
				if (mRotateDataLogic != null) {
					RotatePlayerChannelInfo channel = mRotateDataLogic.getActiveChannelInfo();
					if (channel != null) {
						// The system player is forced for channel player 1 and also for two
						// specific PT values, whatever the channel asks for.
						if (channel.getPlayer() == 1
								|| "KONKA".equalsIgnoreCase(TvTencentSdk
										.getmInstance().getPT())
								|| "KKCIBN"
										.equalsIgnoreCase(TvTencentSdk
												.getmInstance().getPT())) {
							TVCommonLog
									.i(TAG,
											"### player_start use PLAYER_FORCE_TYPE_SYS.");
							playerinfo
									.setPlayerForceType(PLAYER_SYS);
						} else if (channel.getPlayer() == 2) {
							playerinfo
									.setPlayerForceType(PLAYER_SELF);
						} else {
							playerinfo
									.setPlayerForceType(PLAYER_AUTO);
						}
					}
				}
			} else {
				playerinfo.setPlayType(2);
				String channelId = "";
				if (mRotateDataLogic != null) {
					channelId = mRotateDataLogic.getmActiveChannelId();
				}
				playerinfo
						.setReportExtraInfo(KtcpMtaSdk.getPlayerReportString(
								channelId, "3", mRoundPlayId, ""));
			}

			playerinfo.setNeedCharge(rv.getDrm() == 0 ? false : true);

			String definition = AppUtils.getSystemDefinitionSetting(mContext);

			if (TextUtils.isEmpty(rv.getCid())
					&& TextUtils.isEmpty(rv.getSvid())) {
			}

			// 防止播放中途刷新，当前播放进度与下个播放开始时间相重叠
			long offset = rv.getTimeOffset();
			// Example: duration 600 and offset 595 leave 5 seconds, which is under 12, so the
			// offset becomes 588 and the player opens at 588000 ms; a 10-second video gives -2,
			// which is raised to 0.
			if (rv.getDuration() - offset < ROTATE_LEAST_LEFTTIME) { // 最少播放时长限制
				offset = rv.getDuration() - ROTATE_LEAST_LEFTTIME;
				if (offset < 0) {
					offset = 0;
				}
			}

			// Only looping mode counts position itself; the other mode reads it back from the view
			// in getCurrentPosition.
			if (mIsSupportP2pDw) {
				mCurVidPosition = offset;
			}

			if (mUIType == 0) {
				mRotatePlayerVideoView.OpenMediaPlayer(userinfo, playerinfo,
						definition, offset * 1000, 0);
			} else {
				mRotatePlayerVideoOriginalView.OpenMediaPlayer(userinfo,
						playerinfo, definition, offset * 1000, 0);
			}

			// A fresh open supersedes anything queued, and the buffering offset restarts for the
			// new start time.
			if (mToPlayList != null) {
				mToPlayList.clear();
			}
			mBufferingAndAdTime = 0;
			mPlayingRotateVideo = rv;
			mIsPlaying = true;
			RotateDataLogic.ChannelsData channel = mRotateDataLogic.getChannelsData();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("RotatePlayController player_start channeltitle =");
			if (channel != null && channel.getmChannelList() != null
					&& mRotateDataLogic.getmActiveChannelIndex() < channel.getmChannelList().size()) {
				stringBuilder.append(channel.getmChannelList().get(mRotateDataLogic.getmActiveChannelIndex()).getChannelTitle())
				.append(" channelId=")
				.append(channel.getmChannelList().get(mRotateDataLogic.getmActiveChannelIndex()).getChannelId())
				.append(" cid = ").append(rv.getCid()).append(" vid=")
				.append(rv.getSvid());
			} else {
				stringBuilder.append("null").append(" ,channelsdata = null");
			}
			TVCommonLog.i(TAG, stringBuilder.toString()
					+ " player = " + playerinfo.getPlayerForceType());
		}
	}

	/* 0：表示预请求开始;1：表示切换开始 */
	public  void player_next(int startPlayVideo) {
		if ((mUIType == 0 && mRotatePlayerVideoView == null)
				|| (mUIType != 0 && mRotatePlayerVideoOriginalView == null)) {
			TVCommonLog.e(TAG, "### player_start view null.");
			return;
		}

		if ((mUIType == 0 && !mRotatePlayerVideoView.isPlayerCreated())
				|| (mUIType != 0 && !mRotatePlayerVideoOriginalView
						.isPlayerCreated())) {
			createMediaPlayer();
		}

		RotateDataLogic.NextVideoData video = mRotateDataLogic
				.getNextVideoData();
		if (video != null && video.getRotateVideo() != null) {

			RotateVideo rv = video.getRotateVideo();
			TVK_UserInfo userinfo = new TVK_UserInfo();
			TVK_PlayerVideoInfo playerinfo = new TVK_PlayerVideoInfo();

			if (isLoginNotExpired()) {
				userinfo.setOpenApi(getOpenId(), getAccessToken(),
						"YOUR_APP_ID", "qzone");
			}
			userinfo.setVip(isVip());

			playerinfo.setVid(rv.getSvid());
			playerinfo.setCid(rv.getCid());
			playerinfo.setNeedCharge(rv.getDrm() == 0 ? false : true);

			String definition = AppUtils.getSystemDefinitionSetting(mContext);

			if (TextUtils.isEmpty(rv.getCid())
					&& TextUtils.isEmpty(rv.getSvid())) {
			}

			// Units differ by branch: looping mode keeps seconds here and multiplies when opening,
			// while the other branch stores milliseconds directly and does no clamping.
			long offset = 0;
			if (mIsSupportP2pDw) {
				String channelId = "";
				if (mRotateDataLogic != null) {
					channelId = mRotateDataLogic.getmActiveChannelId();
				}
				playerinfo
						.setReportExtraInfo(KtcpMtaSdk.getPlayerReportString(
								channelId, "", mRoundPlayId, ""));

				playerinfo.setPlayType(8);

				if (mRotateDataLogic != null) {
					RotatePlayerChannelInfo channel = mRotateDataLogic
							.getActiveChannelInfo();
					if (channel != null) {
						if (channel.getPlayer() == 1
								|| "KONKA".equalsIgnoreCase(TvTencentSdk
										.getmInstance().getPT())
								|| "KKCIBN"
										.equalsIgnoreCase(TvTencentSdk
												.getmInstance().getPT())) {
							TVCommonLog
									.i(TAG,
											"### player_next use PLAYER_FORCE_TYPE_SYS.");
							playerinfo
									.setPlayerForceType(PLAYER_SYS);
						} else if (channel.getPlayer() == 2) {
							playerinfo
									.setPlayerForceType(PLAYER_SELF);
						} else {
							playerinfo
									.setPlayerForceType(PLAYER_AUTO);
						}
					}
				}

				if (startPlayVideo == 1) { // 切换逻辑开始播放
					playerinfo
							.setPlayMode("LOOP_PRE");
					// 防止播放中途刷新，当前播放进度与下个播放开始时间相重叠
					offset = rv.getTimeOffset();
					if (rv.getDuration() - offset < ROTATE_LEAST_LEFTTIME) { // 最少播放时长限制
						offset = rv.getDuration() - ROTATE_LEAST_LEFTTIME;
						if (offset < 0) {
							offset = 0;
						}
					}

					mCurVidPosition = offset;
					if (mUIType == 0) {
						mRotatePlayerVideoView.OpenMediaPlayer(userinfo, playerinfo, definition,
										offset * 1000, 0);
					} else {
						mRotatePlayerVideoOriginalView.OpenMediaPlayer(userinfo, playerinfo, definition,
								offset * 1000, 0);
					}
					mPlayingRotateVideo = rv;
					if (mToPlayList != null) {
						mToPlayList.clear();
					}
					mBufferingAndAdTime = 0;
					TVCommonLog
							.i(TAG,
									"RotatePlayController LOOP_VOD mRotatePlayerVideoView.OpenMediaPlayer cid = "
											+ playerinfo.getCid()
											+ ",vid="
											+ playerinfo.getVid()
											+ "player = "
											+ playerinfo.getPlayerForceType());

				} else {
					// The player receives the next video ahead of time; the switch on this side
					// waits for mSwitchVideoRunnable, which pops the queue.
					playerinfo
							.setPlayMode("LOOP");
					if (mUIType == 0) {
						mRotatePlayerVideoView.setNextVideoInfo(playerinfo, "");
					} else {
						mRotatePlayerVideoOriginalView.setNextVideoInfo(playerinfo, ""); 
					}

					if (mToPlayList == null) {
						mToPlayList = new ArrayList<RotateVideo>();
					}
					mToPlayList.add(rv);
					TVCommonLog
							.i(TAG,
									"### RotatePlayController LOOP_VOD mRotatePlayerVideoView.setNextVideoInfo cid = "
											+ playerinfo.getCid()
											+ ",vid="
											+ playerinfo.getVid()
											+ " player = "
											+ playerinfo.getPlayerForceType());
				}
			} else {
				playerinfo.setPlayType(2);
				String channelId = "";
				if (mRotateDataLogic != null) {
					channelId = mRotateDataLogic.getmActiveChannelId();
				}
				playerinfo
						.setReportExtraInfo(KtcpMtaSdk.getPlayerReportString(
								channelId, "3", mRoundPlayId, ""));

				// Only a switch start resets the buffering offset; a start with any other flag
				// keeps it and opens at 0 ms.
				if (startPlayVideo == 1) {
					offset = video.getRotateVideo().getTimeOffset() * 1000;
					mBufferingAndAdTime = 0;
				} 

				if (mUIType == 0) {
					mRotatePlayerVideoView.OpenMediaPlayer(userinfo, playerinfo,
						definition, offset, 0);
				} else {
					mRotatePlayerVideoOriginalView.OpenMediaPlayer(userinfo, playerinfo,
							definition, offset, 0);
				}
				mPlayingRotateVideo = rv;
				if (mToPlayList != null) {
					mToPlayList.clear();
				}
				TVCommonLog
						.i(TAG,
								"### RotatePlayController ONLINE_VOD mRotatePlayerVideoView.OpenMediaPlayer cid = "
										+ playerinfo.getCid() + "vid="
										+ playerinfo.getVid() + " player = "
										+ playerinfo.getPlayerForceType());
			}

			mIsPlaying = true;
		}

	}

	/**
	 * Builds a JSON object with the app id, openid type, channel id and scene; a JSONException is
	 * only logged, so whatever fields were already put are returned.
	 */
	public String getReportString(String channelId, String playerScene) {
		JSONObject reportJson = new JSONObject();
		try {
			reportJson.put("appid", "YOUR_APP_ID");
			reportJson.put("openid_type", "qq");
			reportJson.put("ChannelID", channelId);
			reportJson.put("PlayScene", playerScene);
		} catch (JSONException e) {
			TVCommonLog.d(TAG, e.getMessage());
		}
		return reportJson.toString();

	}

	/**
	 * Does nothing when the view for the current type is missing; otherwise the view's result is
	 * recorded in mIsMediaPlayerCreated.
	 */
	protected void createMediaPlayer() {
		if ((mUIType == 0 && mRotatePlayerVideoView == null)
				|| (mUIType != 0 && mRotatePlayerVideoOriginalView == null)) {
			return;
		}

		if (mUIType == 0) {
			mIsMediaPlayerCreated = mRotatePlayerVideoView
					.CreateMediaPlayer(mContext);
		} else {
			mIsMediaPlayerCreated = mRotatePlayerVideoOriginalView
					.CreateMediaPlayer(mContext);
		}
		TVCommonLog.i(TAG, "### createMediaPlayer created = "
				+ mIsMediaPlayerCreated + " mRotatePlayerVideoView isNULL = "
				+ (mRotatePlayerVideoView == null));
	}

	/**
	 * The type-0 view gets the full set of listeners, including the guide-tip count read from
	 * preferences. It gets the completion listener only outside looping mode, because there the
	 * timer and info 36 drive the switch. The original view gets the host media listener with
	 * mConfigMap and always gets the completion listener.
	 */
	private void initListener() {
		if (mUIType == 0 && mRotatePlayerVideoView != null) {
			mRotatePlayerVideoView.setOnAdListener(onPreAdListener);
			mRotatePlayerVideoView.setOnSwitchChannelListener(this);
			mRotatePlayerVideoView.setOnVideoPrepareListener(onVideoPrepareListener);
			mRotatePlayerVideoView.setOnVideoErrorListener(onVideoErrorListener);
			mRotatePlayerVideoView.setOnToastInfoListener(mOnToastInfoListener);
			mRotatePlayerVideoView.setOnSwitchDefaultSetListener(onSwitchDefaultSetListener);
			mRotatePlayerVideoView.setOnVideoNetWorkListener(mOnVideoNetWorkListener);
			mRotatePlayerVideoView.setmVideoDataSyncImpl(this);
			mRotatePlayerVideoView.setOnInfoListener(mOnInfoChangedListener);
			mRotatePlayerVideoView.setOnGotoChannelDetailListener(mOnGotoChannelDetailListener);
			mRotatePlayerVideoView.setOnGuiderTipsShowListener(mOnGuiderTipsShowListener);
			mRotatePlayerVideoView.setGuiderTipsShowTimes(getGuiderTipsShowLeftTimes());
			if (!mIsSupportP2pDw) {
				mRotatePlayerVideoView.setOnVideoCompletionListener(mOnVideoCompletionListener);
			}
		} else if (mUIType != 0 && mRotatePlayerVideoOriginalView != null) {
			mRotatePlayerVideoOriginalView.setOnMediaPlayerListener(mOnMediaPlayerListener, mConfigMap);
			mRotatePlayerVideoOriginalView.setmVideoDataSyncImpl(this);
			mRotatePlayerVideoOriginalView.setOnVideoPrepareListener(onVideoPrepareListener);
			mRotatePlayerVideoOriginalView.setOnVideoErrorListener(onVideoErrorListener);
			mRotatePlayerVideoOriginalView.setOnInfoListener(mOnInfoChangedListener);
			mRotatePlayerVideoOriginalView.setOnVideoCompletionListener(mOnVideoCompletionListener);
		}
	}

	/**
	 * Each time the tip shows, the current time is saved and the stored count is lowered. A count
	 * already at 0 becomes -1 and is not saved, so the stored value never goes below zero.
	 * Preference errors are swallowed.
	 */
	RotatePlayerVideoView.OnGuiderTipsShowListener mOnGuiderTipsShowListener = new RotatePlayerVideoView.OnGuiderTipsShowListener() {
		@Override
		public void OnGuiderTipsShow() {
			if (mContext != null) {
				try {
					SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(mContext);
					int leftTimes = share.getInt(ROTATE_HELP_TIP_LEFT_TIMES_KEY,
							ROTATE_HELP_TIP_LEFT_TIMES_DEFAULT);
					share.edit().putLong(ROTATE_LAST_ACTIVE_TIME, System.currentTimeMillis()).apply();
					leftTimes--;
					if (leftTimes > -1) {
						share.edit().putInt(ROTATE_HELP_TIP_LEFT_TIMES_KEY, leftTimes).apply();
					}
					TVCommonLog.i(TAG, "OnGuiderTipsShow leftTimes = " + leftTimes);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * The cid comes from the data logic's next-video data; nothing is forwarded when no host
	 * callback is set or no video is present.
	 */
	RotatePlayerVideoView.OnGotoChannelDetailListener mOnGotoChannelDetailListener = new RotatePlayerVideoView.OnGotoChannelDetailListener() {
		public void onGotoChannelDetail(int channelIndex) {
			RotateDataLogic.NextVideoData data = mRotateDataLogic.getNextVideoData();
			String cid = "";
			RotateVideo video = null;
			if (data != null) {
				video = data.getRotateVideo();
				if (video != null) {
					cid = video.getCid();
					if (mOnChannelDetailImpl != null) {
						mOnChannelDetailImpl.gotoDetailChannel(cid);
						TVCommonLog.i(TAG, "mOnChannelDetailImpl cid="
								+ cid);
					}
				}
			}
		}
	};

	/**
	 * Returns the stored count, default 3. A used-up count is granted one more show when the tip
	 * was last shown over 15 days ago; that span is 1,296,000,000 ms, which still fits in int
	 * arithmetic. A stored time of 0 means the tip was never shown, and any preference error
	 * yields 0.
	 */
	private int getGuiderTipsShowLeftTimes() {
		int leftTimes = 0;
		try {
			SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(mContext);
			leftTimes = share.getInt(ROTATE_HELP_TIP_LEFT_TIMES_KEY,
					ROTATE_HELP_TIP_LEFT_TIMES_DEFAULT);
			long lastActiveTime = share.getLong(ROTATE_LAST_ACTIVE_TIME, 0);

			// 15天没有启用一次播轮播放了，那么小手指引导继续可以出现一次
			if (leftTimes == 0 && lastActiveTime != 0
					&& System.currentTimeMillis() - lastActiveTime >  15 * 24 * 60 * 60 * 1000) {
				leftTimes = 1;
			}
		} catch (Exception e) {
		}
		TVCommonLog.i(TAG, "getGuiderTipsShowLeftTimes times = " + leftTimes);
		return leftTimes;
	}

	/**
	 * Releases the player in the current view and clears the created flag so that the next start
	 * creates a new one.
	 */
	protected void recycleVideoPlayer() {
		TVCommonLog.i(TAG, "recycleVideoPlayer ");
		if (mUIType == 0 && mRotatePlayerVideoView != null) {
			mRotatePlayerVideoView.recycle(0);
			mIsMediaPlayerCreated = false;
		} else if (mUIType != 0 && mRotatePlayerVideoOriginalView != null) {
			mRotatePlayerVideoOriginalView.recycle(0);
			mIsMediaPlayerCreated = false;
		}
	}

	/**
	 * Stops both counting tasks and any pending tips or switch, and zeroes the ad and buffering
	 * totals; the Timer itself is left running for later tasks.
	 */
	public void resetLocalCount() {
		cancelBufferTask();
		cancelPostionTask();
		mAdTime = 0;
		mBufferingAndAdTime = 0;
		if (mHandler != null) {
			mHandler.removeCallbacks(mShowNextVideoTipsRunnnable);
			mHandler.removeCallbacks(mSwitchVideoRunnable);
		}
	}

	/**
	 * Ignored after onStop. On error, counting stops; code 30001 re-requests channels when none
	 * are loaded, otherwise it either reports the error or falls back to the start channel. On
	 * success, INIT_FIRST makes sure a player exists and calls player_start, and any other status
	 * goes to player_next with the update flag. Every success also re-arms the channel
	 * auto-refresh.
	 */
	public void onNextVideoDataChange(RotateDataLogic.InitStatus status, RotateDataLogic.UpdateFlag updateFlag,
			RotateDataLogic.RotateError error) {
		TVCommonLog.i(TAG, "### onNextVideoDataChange status= "
				+ status.value() + " updateFlag=" + updateFlag.value()
				+ " errorcode = " + (error == null ? -1 : error.getErrorCode())
				+ " errortype=" + (error != null ? error.getErrorType() : -1));

		if (mPlayControlState == PLAY_CONTROL_STATE_ONSTOP) {
			TVCommonLog.i(TAG, "### onNextVideoDataChange onstop state return.");
			return;
		}

		if (error != null) {
			resetLocalCount();
			if (error.getErrorCode() == 30001) {
				if (mRotateDataLogic.getChannelsData() == null
						|| mRotateDataLogic.getChannelsData().getmChannelList().isEmpty()) {
					mRotateDataLogic.requestChannelsData();
					return;
				}

				// If the start channel itself failed, falling back to it would fail the same way,
				// so the error is shown instead.
				if (mRotateDataLogic.getmActiveChannelIndex() == mRotateDataLogic
						.getChannelsData().getStartIndex()) {
					if (mUIType == 0 && mRotatePlayerVideoView != null) {
						mRotatePlayerVideoView.showErrorView(
								error.getErrorType(), error.getErrorCode(), 0, null);
					} else if (mUIType != 0 && mRotatePlayerVideoOriginalView != null) {
						if (mOnErrorListener != null) {
							mOnErrorListener.onErrorListener(error.getErrorType(), error.getErrorCode(), 
									mRetryChannelLisener, mFeedbackClickListener);
						}
					}
				} else {
					// Another channel failed: the host is told the channel does not exist, and
					// playback moves to the start channel.
					if (mOnToastInfoListener != null && mContext != null) {
						mOnToastInfoListener
								.onShowToastInfo(
										ResHelper
												.getStringResIDByName(
														mContext,
														"kttv_rotate_play_channel_not_exist"),
										1);
					}
					switchChannelDelay(
							mRotateDataLogic.getChannelsData().getStartIndex(), 0);
				}
			} else {
				if (mUIType == 0 && mRotatePlayerVideoView != null) {
					mRotatePlayerVideoView.showErrorView(error.getErrorType(), error.getErrorCode(), 0, null);
				} else if (mUIType != 0 && mRotatePlayerVideoOriginalView != null) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onErrorListener(error.getErrorType(), error.getErrorCode(), 
								mRetryChannelLisener, mFeedbackClickListener);
					}
				}
			}
		} else {
			if (status.value() == RotateDataLogic.InitStatus.INIT_FIRST.value()) {
				// The flag can be stale after recycleVideoPlayer, so the view's own
				// isPlayerCreated is checked as well before deciding to create.
				if (!mIsMediaPlayerCreated) {
					createMediaPlayer();
				} else {
					if ((mUIType == 0 && mRotatePlayerVideoView != null && !mRotatePlayerVideoView.isPlayerCreated())
							|| (mUIType != 0 && mRotatePlayerVideoOriginalView != null && !mRotatePlayerVideoOriginalView.isPlayerCreated()) ) {
						createMediaPlayer();
					}
				}
				player_start();
			} else {
				player_next(updateFlag.value());
			}

			mRotateDataLogic.requestChannelsAutoRefresh();
		}

	}

	/**
	 * Only an error on the first load is reported to the host. A later error falls through to the
	 * data check and keeps the existing list, or returns if there is none. The type-1 host is told
	 * the list's md5sum before the status decides whether to switch, continue or only resync the
	 * menu.
	 */
	public void onChannelsDataChange(RotateDataLogic.InitStatus status, RotateDataLogic.UpdateFlag updateFlag,
			RotateDataLogic.RotateError error) {
		TVCommonLog.i(TAG, "### onChannelsDataChange status= "
				+ status.value() + " updateFlag =" + updateFlag.value()
				+ " errorcode = " + (error == null ? -1 : error.getErrorCode())
				+ " errortype=" + (error == null ? -1 : error.getErrorType()));

		if (error != null && status.equals(RotateDataLogic.InitStatus.INIT_FIRST)) {
			resetLocalCount();
			if (mOnErrorListener != null) {
				mOnErrorListener.onErrorListener(error.getErrorType(), error.getErrorCode(), 
						mRetryChannelLisener, mFeedbackClickListener);
			}
		} else {
			RotateDataLogic.ChannelsData data = mRotateDataLogic.getChannelsData();
			if (data == null
					|| data.getmChannelList() == null) {
				return;
			}

			if (mUIType != 0 && mOnRotateDataUpdateListener != null) {
				mOnRotateDataUpdateListener.onRotateChannelsListUpdate(data.getMd5sum());
			}

			int index = 0;
			// A first load corrects the active channel id against the list and then enters that
			// channel.
			if (status.value() == RotateDataLogic.InitStatus.INIT_FIRST.value()) {
				mRotateDataLogic.correctActiveChannelId();
				switchChannelDelay(mRotateDataLogic.getmActiveChannelIndex(), 0);
			} else if (status.value() == RotateDataLogic.InitStatus.INIT_OTHER.value()) {
				// When the list changed, a channel that moved to another index is followed there
				// and continued; if it stays at the same index nothing happens, and if it is gone
				// playback moves to the start channel.
				if (updateFlag.value() == RotateDataLogic.UpdateFlag.UPDATE_YES.value()) {
					index = mRotateDataLogic.isCurChannelIdValid();
					if (index > -1) {
						if (index != mRotateDataLogic.getmActiveChannelIndex()) {
							mRotateDataLogic.setActiveChannel(index);
							continueChannel();
						}
					} else {
						switchChannelDelay(data.getStartIndex(), 0);
					}
				} else {
					continueChannel();
				}
			} else if (status.value() == RotateDataLogic.InitStatus.INIT_AUTO_REFRESH.value()) {
				index = mRotateDataLogic.isCurChannelIdValid();
				if (index > -1) {
					if (index != mRotateDataLogic.getmActiveChannelIndex()) {
						mRotateDataLogic.setActiveChannel(index);
					}
					updateLeftMenuView();
				}
			}
		}
	}

	/**
	 * Only the type-0 view has a channel menu; it is not updated while channel data or the view is
	 * missing.
	 */
	private void updateLeftMenuView() {
		if (mUIType == 0) {
			RotateDataLogic.ChannelsData data = mRotateDataLogic.getChannelsData();
			if (data != null) {
				if (mRotatePlayerVideoView == null) {
					return;
				}
				ArrayList<RotatePlayerChannelInfo> channels = data.getmChannelList();
				if (channels != null) {
					TVCommonLog.i(TAG, "updateLeftMenuView index = "
							+ mRotateDataLogic.getmActiveChannelIndex());
					mRotatePlayerVideoView.setChannelList(mRotateDataLogic.getmActiveChannelIndex(), channels);
				}
			}
		}
	}

	public void onSwitchChannel(int channel_index) {
		switchChannelDelay(channel_index, 0);
	}

	/**
	 * Asks the data logic for the next video in the active channel; the result comes back through
	 * onNextVideoDataChange.
	 */
	private void continueChannel() {
		mRotateDataLogic.switchNextVideo();
		updateLeftMenuView();
	}

	/**
	 * Shows loading, records the target, stops counters and clears the queue, then checks payment.
	 * A bid of -1 (no pay list or index past the list) and a missing VipLogicImpl both count as
	 * allowed. An allowed switch is posted after Delay ms and replaces any pending one. A refused
	 * switch, handled only for the type-0 view, marks the channel active and shows the VIP tip
	 * chosen by bid type 1 to 3.
	 */
	private void switchChannelDelay(int channel_index, int Delay) {
		TVCommonLog.i(TAG, "onSwitchChannel channel_index=" + channel_index);
		startLoading();
		nextChanneIndex = channel_index;
		resetLocalCount();
		if (mToPlayList != null) {
			mToPlayList.clear();
		}
		int bid = isChannalPayRequired(channel_index);
		if (isUserVipForBid(bid)) {
			if (mHandler != null) {
				mHandler.removeCallbacks(switchChannelRunable);
				mHandler.postDelayed(switchChannelRunable, Delay);
			}
		} else {
			if (mRotatePlayerVideoView != null) {
				endLoading();
				if (mContext != null) {
					int sringId = -1;
					int bidType = getChannelBidType(nextChanneIndex);
					if (bidType == 1) {
						sringId = ResHelper
								.getStringResIDByName(mContext,
										"kttv_rotate_play_channel_need_pay_bid_1");
					} else if (bidType == 2) {
						sringId = ResHelper
								.getStringResIDByName(mContext,
										"kttv_rotate_play_channel_need_pay_bid_2");
					} else if (bidType == 3) {
						sringId = ResHelper
								.getStringResIDByName(mContext,
										"kttv_rotate_play_channel_need_pay_bid_3");
					}

					String vip = mContext.getString(sringId);
					String extras = mContext.getString(ResHelper
							.getStringResIDByName(mContext,
									"kttv_rotate_play_channel_charge_tip"));
					mRotateDataLogic.setActiveChannel(channel_index);
					updateLeftMenuView();
					mRotatePlayerVideoView.showRotatePlayerVipTipsView(vip, extras);
				}
			}
		}
	}

	private void doPay(int bid, int index) {
		if (mVipLogicImpl != null) {
			mVipLogicImpl.doPay(bid, index);
		}
	}

	/**
	 * Returns true for bid -1 or when no VIP logic is set; otherwise the host decides.
	 */
	private boolean isUserVipForBid(int bid) {
		boolean isValid = true;
		if (bid > -1) {
			if (mVipLogicImpl != null) {
				isValid = mVipLogicImpl.isVipChannelForBid(bid);
			}
		}

		return isValid;
	}

	/**
	 * Returns the first pay entry's bid, or -1 when channel data is missing, the list is empty,
	 * the index is past the end, or the channel has no pay list.
	 */
	private int isChannalPayRequired(int channel_index) {
		int requiredPay = -1;
		if (mRotateDataLogic.getChannelsData() == null
				|| mRotateDataLogic.getChannelsData().getmChannelList() == null
				|| mRotateDataLogic.getChannelsData().getmChannelList().isEmpty()
				|| mRotateDataLogic.getChannelsData().getmChannelList().size() <= channel_index) {
			return requiredPay;
		}

		RotatePlayerChannelInfo channel = mRotateDataLogic.getChannelsData().getmChannelList().get(channel_index);
		if (channel != null) {
			if (channel.getPayList() != null && channel.getPayList().size() > 0) {
				RotateChannelPayinfo info = channel.getPayList().get(0);
				requiredPay = info.getBid();
			}
		}

		return requiredPay;
	}

	/**
	 * Same lookup as isChannalPayRequired, but returns the first pay entry's bid type, which
	 * chooses the VIP tip string.
	 */
	private int getChannelBidType(int channel_index) {
		int requiredPay = -1;
		if (mRotateDataLogic.getChannelsData() == null
				|| mRotateDataLogic.getChannelsData().getmChannelList() == null
				|| mRotateDataLogic.getChannelsData().getmChannelList().isEmpty()
				|| mRotateDataLogic.getChannelsData().getmChannelList().size() <= channel_index) {
			return requiredPay;
		}

		RotatePlayerChannelInfo channel = mRotateDataLogic.getChannelsData().getmChannelList().get(channel_index);
		if (channel != null) {
			if (channel.getPayList() != null && channel.getPayList().size() > 0) {
				RotateChannelPayinfo info = channel.getPayList().get(0);
				requiredPay = info.getBidType();
			}
		}

		return requiredPay;
	}

	private void saveDefaultSet(int flag) {
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		share.edit().putInt(ROTATE_SET_DEFAULT, flag).apply();
		TVCommonLog.i(TAG, ("saveDefaultSet flag = " + flag));
	}

	/**
	 * Checks the index again against the current list, because the list can be replaced between
	 * posting and running; an out-of-range index is dropped silently.
	 */
	private Runnable switchChannelRunable = new Runnable() {
		public void run() {
			if (mRotateDataLogic.getChannelsData() != null
					&& mRotateDataLogic.getChannelsData().getmChannelList() != null
					&& !mRotateDataLogic.getChannelsData().getmChannelList().isEmpty()
					&& nextChanneIndex < mRotateDataLogic.getChannelsData().getmChannelList().size()) {
				mRotateDataLogic.switchChannel(nextChanneIndex);
				updateLeftMenuView();
			}
		}

	};

	/**
	 * Index 0 ("是", yes) saves 1 and index 1 ("否", no) saves 0; indexes past the list are ignored.
	 * The list is rebuilt if missing so the lookup works before initDefaultSetList has run.
	 */
	RotatePlayerVideoView.OnSwitchDefaultSetListener onSwitchDefaultSetListener = new RotatePlayerVideoView.OnSwitchDefaultSetListener() {
		@Override
		public void onSwitchDefaultSet(int index) {
			TVCommonLog.i(TAG, ("onSwitchDefaultSet index=" + index));
			if (defaultSet == null) {
				defaultSet = new ArrayList<String>();
				defaultSet.add("是");
				defaultSet.add("否");
			}
			if (index < defaultSet.size()) {
				String str = defaultSet.get(index);
				if ("是".equals(str)) {
					saveDefaultSet(1);
				} else {
					saveDefaultSet(0);
				}
			}
		}
	};

	/**
	 * Buffering start pauses the position count in looping mode and starts the buffering count;
	 * buffering end does the reverse. Info 37 adds the reported ad milliseconds to both totals,
	 * and a non-Long payload counts as zero because the cast failure is caught. Info 36 asks the
	 * data logic for the next video in looping mode; the result returns through
	 * onNextVideoDataChange.
	 */
	OnInfoChangedListener mOnInfoChangedListener = new OnInfoChangedListener() {
		@Override
		public void onInfo(TVK_IMediaPlayer mpImpl, int what, Object obj) {
			switch (what) {
			case 21: // PLAYER_INFO_START_BUFFERING
				TVCommonLog.i(TAG, "RotatePlayController OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_START_BUFFERING");
				if (null != obj) {
					String s = obj.toString();
					TVCommonLog.i(TAG, "MediaPlayer SDK switch to system player" + s);
				}

				if (mIsSupportP2pDw) {
					cancelPostionTask();
				}

				startBufferTask();
				break;
			case 22: // PLAYER_INFO_ENDOF_BUFFERING
				TVCommonLog.i(TAG, " OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_ENDOF_BUFFERING");
				if (mIsSupportP2pDw) {
					startPostionTask();
				}
				cancelBufferTask();
				break;
			case 38: // PLAYER_INFO_LOOP_VIDEO_START
				if (null != obj) {
					mCurVid = (String) obj;
				}
				TVCommonLog.i(TAG, " OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_LOOP_VIDEO_START vid = "
						+ mCurVid);
				break;
			case 37: // PLAYER_INFO_LOOP_AD_START
				long t = 0;
				try {
					if (obj != null) {
						t = (Long) obj;
					}
				} catch (Exception e) {

				}
				mBufferingAndAdTime += t;
				mAdTime += t;
				TVCommonLog.i(TAG, " OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_LOOP_AD_START t=" + t);
				break;
			case 36: // PLAYER_INFO_FETCH_NEXT_VIDEO_INFO
				TVCommonLog.i(TAG, "### OnVideoInfoListener onInfo TVK_PlayerMsg.PLAYER_INFO_FETCH_NEXT_VIDEO_INFO");
				if (mIsSupportP2pDw) {
					mRotateDataLogic.switchNextVideo();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Outside looping mode, the end of a video shows loading and requests the next video, which
	 * player_next then opens.
	 */
	OnVideoCompletionListener mOnVideoCompletionListener = new OnVideoCompletionListener() {
		@Override
		public void onCompletion() {
			startLoading();
			mRotateDataLogic.switchNextVideo();
		}
	};

	/**
	 * Stops the position count in looping mode; returning false leaves further error handling to
	 * the view.
	 */
	OnVideoErrorListener onVideoErrorListener = new OnVideoErrorListener() {
		@Override
		public boolean onError(int what, int model, int extra,
				String detailInfo, Object obj) {
			if (mIsSupportP2pDw) {
				cancelPostionTask();
			}
			return false;
		}
	};

	RotatePlayerVideoView.OnAdListener onPreAdListener = new RotatePlayerVideoView.OnAdListener() {
		public void onAdPrepared() {
		}

		public void onAdPreparing() {
		}
	};

	/**
	 * A definition change saves the new definition as the system setting and pauses counting until
	 * the video is prepared again. When the video is prepared, loading is hidden, the "LOOP_PRE"
	 * info is pushed and counting resumes in looping mode. Each event is also forwarded to the
	 * host listener if one is set.
	 */
	OnVideoPrepareListener onVideoPrepareListener = new OnVideoPrepareListener() {

		@Override
		public void onVideoSwitchDefinition(String definition) {
			AppUtils.setSystemDefinitionSetting(definition, mContext);
			if (mIsSupportP2pDw) {
				cancelPostionTask();
			}
			if (mOnVideoPrepareListener != null) {
				mOnVideoPrepareListener.onVideoSwitchDefinition(definition);
			}
		}

		@Override
		public void onVideoPreparing() {
			if (mOnVideoPrepareListener != null) {
				mOnVideoPrepareListener.onVideoPreparing();
			}
		}

		@Override
		public void onVideoPrepared() {
			endLoading();
			setRotateViewPlayingVideoInfo("LOOP_PRE");
			if (mIsSupportP2pDw) {
				startPostionTask();
			}
			if (mOnVideoPrepareListener != null) {
				mOnVideoPrepareListener.onVideoPrepared();
			}
			TVCommonLog.i(TAG, "onVideoPrepareListener onVideoPrepared");
		}

	};

	/**
	 * Both retry actions reload the channel list, which leads back into onChannelsDataChange and
	 * then into channel switching.
	 */
	View.OnClickListener mRetryChannelLisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TVCommonLog.i(TAG, "### mRetryChannelLisener");
			mRotateDataLogic.requestChannelsData();
			startLoading();
		}
	};

	View.OnClickListener mRetryNextVideoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TVCommonLog.i(TAG, "### mRetryNextVideoListener");
			mRotateDataLogic.requestChannelsData();
			startLoading();
		}
	};

	private View.OnClickListener mFeedbackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TVCommonLog.i(TAG, "mFeedbackClickListener");
			if (mContext == null) {
				return;
			}
		}
	};

	/**
	 * A stored 0, which is also the default, selects index 1 ("否"); any other stored value selects
	 * index 0 ("是"). The list is pushed only when a type-0 view exists.
	 */
	private void initDefaultSetList() {
		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int dt = share.getInt(ROTATE_SET_DEFAULT, 0);
		if (defaultSet == null) {
			defaultSet = new ArrayList<String>();
		}

		defaultSet.clear();
		defaultSet.add("是");
		defaultSet.add("否");
		int defindex = 0;
		if (dt == 0) {
			defindex = 1;
		}
		if (mRotatePlayerVideoView != null) {
			mRotatePlayerVideoView.setDefaultSetList(defindex, defaultSet);
		}
		TVCommonLog.i(TAG, "initDefaultSetList");
	}

	/**
	 * Only the type-0 view has a loading indicator; for the original view nothing happens.
	 */
	private void startLoading() {
		if (mUIType == 0 && mRotatePlayerVideoView != null) {
			mRotatePlayerVideoView.startLoading();
		} else if (mUIType != 0 && mRotatePlayerVideoOriginalView != null) {
			
		}
	}

	private void endLoading() {
		if (mUIType == 0 && mRotatePlayerVideoView != null) {
			mRotatePlayerVideoView.endLoading();
		} else if (mUIType != 0 && mRotatePlayerVideoOriginalView != null) {
			
		}
	}

	/**
	 * Returns null while channel data is missing or the active index is past the list.
	 */
	@Override
	public String getChannelId() {
		String channelId = null;
		RotateDataLogic.ChannelsData data = mRotateDataLogic.getChannelsData();
		if (data != null) {
			List<RotatePlayerChannelInfo> channels = data.getmChannelList();
			if (channels != null && mRotateDataLogic.getmActiveChannelIndex() < channels.size()) {
				channelId = channels.get(
						mRotateDataLogic.getmActiveChannelIndex()).getChannelId();
			}
		}
		TVCommonLog.i(TAG, "getChannelId channelid=" + channelId);
		return channelId;
	}

	/**
	 * Prefers the first pay entry's description and falls back to the first tag's description when
	 * that is empty; null when no channel applies.
	 */
	@Override
	public String getChannelTag() {
		TVCommonLog.i(TAG, "getChannelTag");
		String tag = null;
		RotateDataLogic.ChannelsData data = mRotateDataLogic.getChannelsData();
		if (data != null) {
			List<RotatePlayerChannelInfo> channels = data.getmChannelList();
			if (channels != null && mRotateDataLogic.getmActiveChannelIndex() < channels.size()) {
				RotatePlayerChannelInfo channel = channels.get(mRotateDataLogic.getmActiveChannelIndex());
				List<RotateChannelPayinfo> pays = channel.getPayList();
				if (pays != null && !pays.isEmpty()) {
					RotateChannelPayinfo info = pays.get(0);
					if (info != null) {
						tag = info.getBidDesc();
					}
				}

				if (TextUtils.isEmpty(tag)) {
					List<RotateChannelTag> rotateChannelTagList = channel.getTagList();
					if (rotateChannelTagList != null && rotateChannelTagList.size() > 0) {
						RotateChannelTag t = rotateChannelTagList.get(0);
						if (t != null) {
							tag = t.getTagDesc();
						}
					}
				}
			}
		}

		TVCommonLog.i(TAG, "getChannelTag tag=" + tag);
		return tag;
	}

	@Override
	public String getVideoTitle() {
		String title = (mPlayingRotateVideo == null) ? "" : mPlayingRotateVideo
				.getTitle();
		TVCommonLog.i(TAG, "getVideoTitle title=" + title);
		return title;
	}

	/**
	 * Uses the queued head when there is one; otherwise it uses the entry after the data logic's
	 * start index, and returns "" when that index is the last.
	 */
	@Override
	public String getNextVideoTitle() {
		String title = "";
		if (mToPlayList != null && !mToPlayList.isEmpty()) {
			RotateVideo video = mToPlayList.get(0);
			if (video != null) {
				title = video.getTitle();
			}
		} else {
			RotateDataLogic.NextVideoData data = mRotateDataLogic.getNextVideoData();
			if (data != null) {
				List<RotateVideo> list = data.getVideoList();
				if (list != null && !list.isEmpty()) {
					if (data.getStartIndex() + 1 <= list.size() - 1) {
						title = data.getVideoList().get(data.getStartIndex() + 1).getTitle();
					}
				}
			}
		}
		TVCommonLog.i(TAG, "getNextVideoTitle title=" + title);
		return title;
	}

	/**
	 * Looping mode divides counted seconds by duration seconds; the other mode divides player
	 * milliseconds by duration times 1000. For example, 150 s into a 300 s video gives 0.5. The
	 * result is clamped to the range 0 to 1, so a negative post-ad position gives 0, and a zero
	 * duration also gives 0.
	 */
	@Override
	public double getProcess(long l) {
		double process = 0.0;
		if (mPlayingRotateVideo == null) {
			return process;
		}

		if (mIsSupportP2pDw) {
			if (mPlayingRotateVideo.getDuration() != 0) {
				process = (double) mCurVidPosition
						/ mPlayingRotateVideo.getDuration();
			}
		} else {
			if (mPlayingRotateVideo.getDuration() != 0) {
				process = (double) getCurrentPosition()
						/ (mPlayingRotateVideo.getDuration() * 1000);
			}
		}

		if (process > 1) {
			process = 1.0;
		}

		if (process < 0) {
			process = 0.0;
		}

		return process;
	}

	@Override
	public String getChannelTitle() {
		String title = null;
		RotateDataLogic.ChannelsData data = mRotateDataLogic.getChannelsData();
		if (data != null) {
			List<RotatePlayerChannelInfo> channels = data.getmChannelList();
			if (channels != null && mRotateDataLogic.getmActiveChannelIndex() < channels.size()) {
				title = channels.get(
						mRotateDataLogic.getmActiveChannelIndex())
						.getChannelTitle();
			}
		}
		TVCommonLog.i(TAG, "getChannelTitle title=" + title);
		return title;
	}

	@Override
	public List<String> getChannelTagName() {
		List<String> name = null;
		RotateDataLogic.ChannelsData data = mRotateDataLogic.getChannelsData();
		if (data != null) {
			List<RotatePlayerChannelInfo> channels = data.getmChannelList();
			if (channels != null && !channels.isEmpty()) {
				if (mRotateDataLogic.getmActiveChannelIndex() < channels.size()) {
					RotatePlayerChannelInfo channel = channels.get(mRotateDataLogic.getmActiveChannelIndex());
					if (channel != null) {
						name = new ArrayList<String>();
						List<RotateChannelPayinfo> pays = channel.getPayList();
						if (pays != null && !pays.isEmpty()) {
							for (int i = 0; i < pays.size(); ++i) {
								RotateChannelPayinfo info = pays.get(i);
								if (info != null) {
									name.add(info.getBidDesc());
								}
							}
						}

						List<RotateChannelTag> tags = channels.get(
								mRotateDataLogic.getmActiveChannelIndex()).getTagList();
						if (tags != null && !tags.isEmpty()) {
							for (int i = 0; i < tags.size(); ++i) {
								RotateChannelTag tag = tags.get(i);
								if (tag != null) {
									name.add(tag.getTagDesc());
								}
							}
						}
					}
				}
			}
		}
		TVCommonLog.i(TAG, "getChannelTagName name=" + name);
		return name;
	}

	/**
	 * Takes the next video's play time as epoch seconds, adds the buffering and ad delay, and
	 * formats it as HH:mm in the default time zone. For example, 90000 ms of buffering moves the
	 * shown time 1.5 minutes later.
	 */
	@Override
	public String getNextVideoStartTime() {
		long startTime = 0;
		if (mToPlayList != null && !mToPlayList.isEmpty()) {
			RotateVideo video = mToPlayList.get(0);
			if (video != null) {
				startTime = video.getPlayTime();
			}
		} else {
			RotateDataLogic.NextVideoData data = mRotateDataLogic
					.getNextVideoData();
			if (data != null) {
				List<RotateVideo> list = data.getVideoList();
				if (list != null && !list.isEmpty()) {
					if (data.getStartIndex() + 1 <= list.size() - 1) {
						startTime = data.getVideoList()
								.get(data.getStartIndex() + 1).getPlayTime();
					}
				}
			}
		}

		startTime = startTime * 1000 + mBufferingAndAdTime;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String time = df.format(new Date(startTime));

		TVCommonLog.i(TAG, "getNextVideoStartTime time=" + time);
		return time;
	}

	/**
	 * Looping mode returns the counted seconds times 1000. The other mode polls the type-0 view
	 * (the original view yields 0), copies the result into the counter in whole seconds and runs
	 * checkUpdateCurVideo. In that mode, the tips timing therefore depends on how often callers
	 * poll this method.
	 */
	@Override
	public long getCurrentPosition() {
		long currentPosition = 0;
		if (mIsSupportP2pDw) {
			currentPosition = mCurVidPosition * 1000;
		} else {
			if (mRotatePlayerVideoView != null) {
				currentPosition = mRotatePlayerVideoView.getCurrentVideoPosition();
			}

			if (mPlayingRotateVideo != null && currentPosition > 0) {
				mCurVidPosition = currentPosition / 1000;
				checkUpdateCurVideo();
			}
		}

		TVCommonLog.i(TAG, "getCurrentPosition position=" + currentPosition);
		return currentPosition;
	}

	@Override
	public boolean isVip() {
		return mLoginStatusIml != null ? mLoginStatusIml.isVip() : false;
	}

	@Override
	public String getOpenId() {
		return mLoginStatusIml != null ? mLoginStatusIml.getOpenId() : null;
	}

	@Override
	public String getAccessToken() {
		return mLoginStatusIml != null ? mLoginStatusIml.getAccessToken()
				: null;
	}

	@Override
	public String getGUID() {
		return mLoginStatusIml != null ? mLoginStatusIml.getGUID() : null;
	}

	@Override
	public String getTvAppQUA() {
		return mLoginStatusIml != null ? mLoginStatusIml.getTvAppQUA() : null;
	}

	/**
	 * With no login source, this reports a non-expired login, so player_start and player_next call
	 * setOpenApi with a null id and token.
	 */
	@Override
	public boolean isLoginNotExpired() {
		return mLoginStatusIml != null ? mLoginStatusIml.isLoginNotExpired()
				: true;
	}

	/**
	 * Does nothing before initRotatePlay. The listener replaces any earlier one, and the raw
	 * response string goes to whichever listener is stored when it arrives. The request is posted
	 * to the main thread.
	 */
	public  void getRotateChannelsList(final OnGetRotateDataListener lsn) {
		if (!mIsInit) {
			TVCommonLog.i(TAG,
					"### getRotateChannelsDataList not init return.");
			return;
		}

		mOnGetRotateChannelListener = lsn;
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					requestRotateChannels();
				}
			});
		}
	}

	private OnGetRotateDataListener mOnGetRotateChannelListener;

	private OnGetRotateDataListener mOnGetRotateChannelVidListListener;

	/**
	 * Same flow as getRotateChannelsList but for one channel's video list, with its own stored
	 * listener.
	 */
	public void getRotateChannelVidList(final String channelId,
			final OnGetRotateDataListener lsn) {
		if (!mIsInit) {
			TVCommonLog.i(TAG, "### getRotateChannelVidList not init return.");
			return;
		}

		mOnGetRotateChannelVidListListener = lsn;
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					requestRotateChannelVidList(channelId);
				}
			});
		}
	}

	/**
	 * Sends the channel-list request through the engine manager; RotateChannelsResponse passes the
	 * raw response string to the stored listener, and exceptions during setup are only logged.
	 */
	private void requestRotateChannels() {
		TVCommonLog.i(TAG, "### requestChannelsDataString mRequestChannelsUrl = "
				+ mRequestChannelsUrl);
		if (TextUtils.isEmpty(mRequestChannelsUrl)) {
			return;
		}

		try {
			RotateDataStringRequest vinfoRequest = new RotateDataStringRequest(
					mRequestChannelsUrl);
			vinfoRequest.setRequestMode(3);
			vinfoRequest.setTag(TAG);

			RotateEngineManager mEngineManager;
			mEngineManager = RotateEngineManager
					.getInstance(mContext.getApplicationContext());
			mEngineManager.getAppEngine().get(vinfoRequest,
					new RotateChannelsResponse());
		} catch (Exception e) {
			Log.e(TAG, "### requestChannelsDataString err " + e.getMessage());
		}
	}

	/**
	 * Appends the channel id and page_action=0 to the next-video URL and sends it the same way as
	 * the channel request.
	 */
	private void requestRotateChannelVidList(String channelId) {
		String url = mRequestNextVideoDataUrl + "&channel_id=" + channelId
				+ "&page_action=0";
		TVCommonLog.i(TAG, "### requestRotateChannelVidList mRequestChannelsUrl = "
				+ url);
		if (TextUtils.isEmpty(url)) {
			return;
		}

		try {
			RotateDataStringRequest vinfoRequest = new RotateDataStringRequest(
					url);
			vinfoRequest.setRequestMode(3);
			vinfoRequest.setTag(TAG);

			RotateEngineManager mEngineManager;
			mEngineManager = RotateEngineManager
					.getInstance(mContext.getApplicationContext());
			mEngineManager.getAppEngine().get(vinfoRequest,
					new RotateChannelVidListResponse());
		} catch (Exception e) {
			Log.e(TAG, "### requestRotateChannelVidList err " + e.getMessage());
		}
	}

	/**
	 * Forwards success or failure to the stored listener. A failure without error data is reported
	 * as 65537 with an empty message.
	 */
	private class RotateChannelVidListResponse extends RotateAppResponseHandler<String> {
	
		@Override
		public void onSuccess(String data, boolean isCache) {
			TVCommonLog.i("AppResponseHandler", "### RotateChannelVidListResponse onSuccess");
			if (mOnGetRotateChannelVidListListener != null) {
				mOnGetRotateChannelVidListListener.onSuccess(data);
			}
		}

		@Override
		public void onFailure(RespErrorData errorData) {
			TVCommonLog.i("AppResponseHandler", "### RotateDataStringResponse onFailure");
			int errorCode = 65537;
			String errMsg = "";
			if (errorData != null) {
				errorCode = errorData.errCode;
				errMsg = errorData.errMsg;
			}

			if (mOnGetRotateChannelVidListListener != null) {
				mOnGetRotateChannelVidListListener.onFailure(errorCode, errMsg);
			}
		}

	}

	/**
	 * Same forwarding as RotateChannelVidListResponse, but to the channel-list listener.
	 */
	private class RotateChannelsResponse extends RotateAppResponseHandler<String> {

		@Override
		public void onSuccess(String data, boolean isCache) {
			TVCommonLog.i("AppResponseHandler", "### RotateChannelsResponse onSuccess");
			if (mOnGetRotateChannelListener != null) {
				mOnGetRotateChannelListener.onSuccess(data);
			}
		}

		@Override
		public void onFailure(RespErrorData errorData) {
			TVCommonLog.i("AppResponseHandler", "### RotateDataStringResponse onFailure");
			int errorCode = 65537;
			String errMsg = "";
			if (errorData != null) {
				errorCode = errorData.errCode;
				errMsg = errorData.errMsg;
			}

			if (mOnGetRotateChannelListener != null) {
				mOnGetRotateChannelListener.onFailure(errorCode, errMsg);
			}
		}
	}

	private OnMediaPlayerListener mOnMediaPlayerListener;

	public  void setOnMediaPlayerListener(final OnMediaPlayerListener lsn) {
		mOnMediaPlayerListener = lsn;
	}

	/**
	 * The config map is handed to the original view together with the listener when initListener
	 * runs.
	 */
	public  void setOnMediaPlayerListener(final OnMediaPlayerListener lsn, Map<String, String> configMap){
		mOnMediaPlayerListener = lsn;
		mConfigMap = configMap;
	}

	private OnRotateDataUpdateListener mOnRotateDataUpdateListener;

	public void setOnRotateDataUpdateListener(OnRotateDataUpdateListener lsn) {
		this.mOnRotateDataUpdateListener = lsn;
	}

	public  String getRotateChannelTitle() {
		return getChannelTitle();
	}

	public  String getRotateVideoTitle() {
		return getVideoTitle();
	}

	public  String getRotateNextVideoTitle() {
		return getNextVideoTitle();
	}

	public  String getRotategetNextVideoStartTime() {
		return getNextVideoStartTime();
	}

	/**
	 * Returns -2 before init, for the type-0 view, or when the original view is missing; otherwise
	 * it returns the view's result.
	 */
	public  int switchDefinition(String def) {
		if (!mIsInit) {
			TVCommonLog.e(TAG, "### switchDefinition not init.");
			return -2;
		}

		int ret = -2;
		if ((mUIType == 0)) {

		} else if (mRotatePlayerVideoOriginalView != null) {
			ret = mRotatePlayerVideoOriginalView.switchVideoDefinition(def);
		}

		return ret;
	}

	/**
	 * Finds the channel by id, case-insensitively, skipping null entries. It returns -1 for an
	 * empty id, before init, when not playing, with no channels, or when the id is not found. It
	 * returns 0 once switchChannelDelay has run, even if the pay check then shows the VIP tip
	 * instead of switching.
	 */
	public  int switchChannel(String channelId) {
		if (channelId == null || channelId.length() == 0) {
			TVCommonLog.e(TAG, "### switchChannel channelId null.");
			return -1;
		}

		if (!mIsInit) {
			TVCommonLog.e(TAG, "### switchChannel not init.");
			return -1;
		}

		if (!mIsPlaying || mRotateDataLogic == null
				|| mRotateDataLogic.getChannelsData() == null
				|| mRotateDataLogic.getChannelsData()
						.getmChannelList() == null
				|| mRotateDataLogic.getChannelsData()
						.getmChannelList().size() <= 0) {
			TVCommonLog.e(TAG, "### switchChannel not playing return.");
			return -1;
		}

		int channelListSize = mRotateDataLogic.getChannelsData()
				.getmChannelList().size();
		int i = 0;
		for (; i < channelListSize; ++i) {
			if (mRotateDataLogic.getChannelsData()
					.getmChannelList().get(i) == null) {
				continue;
			}

			String channelTmpId = mRotateDataLogic
					.getChannelsData().getmChannelList().get(i)
					.getChannelId();
			if (channelId.equalsIgnoreCase(channelTmpId)) {
				break;
			}
		}

		if (i >= 0 && i < channelListSize) {
			switchChannelDelay(i, 0);
		} else {
			TVCommonLog.e(TAG, "### switchChannel channelId not found.");
			return -1;
		}

		return 0;
	}

}
