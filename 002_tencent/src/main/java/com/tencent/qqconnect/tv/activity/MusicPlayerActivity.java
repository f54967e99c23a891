/*
 * Plays audio in an Android activity, either a QQ music message of type 9 from the intent's MSG
 * extra or a single FMInfo from its DATA extra. Every playback command goes through the
 * MusicPlayerHelper singleton, and player events come back through a registered listener that
 * posts them to mHandler for receiveBroadcast. A self-rescheduling 200 ms task refreshes the seek
 * bar, time labels and current lyric line. For messages, QQMusicInfoListInflater requests pages of
 * type-9 messages from DBUtil into data, locates the opening message's index and fetches further
 * pages as playback nears the end. data, mCurrentPosition, hadFrontData and lastId are shared
 * between the navigation methods and that inflater.
 */
package com.tencent.qqconnect.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.device.aio.JsonUtil;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.device.info.TXQQMusicInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.info.AudioInfo;
import com.tencent.qqconnect.tv.info.FMInfo;
import com.tencent.qqconnect.tv.qqmusicplayer.EqualizerManager;
import com.tencent.qqconnect.tv.qqmusicplayer.MusicEventHandleInterface;
import com.tencent.qqconnect.tv.qqmusicplayer.MusicPlayerHelper;
import com.tencent.qqconnect.tv.utils.BlurUtil;
import com.tencent.qqconnect.tv.utils.LyricUtils;
import com.tencent.qqconnect.tv.utils.NetUtils;
import com.tencent.qqconnect.tv.utils.UIUtils;
import com.tencent.qqconnect.tv.view.RoundImageView;
import com.tencent.qqconnect.tv.view.util.ImageLoader;
import com.tencent.qqmusicsdk.protocol.PlayEvent;
import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

import java.util.ArrayList;

public class MusicPlayerActivity extends BaseActivity {
    /**
     * Intent extra key for a TXMessageInfo; when it is present, getData ignores DATA.
     */
    public static final String MSG = "AudioPlayerMsg";
    /**
     * Intent extra key for an FMInfo, read only when MSG is absent.
     */
    public static final String DATA = "AudioPlayerData";
	private AudioInfo mCurrentAudioInfo;
	private TextView tvTitle;
	private TextView tvSubTitle;
	private TextView tvAuthor;
	private RoundImageView ivCover;

	private ImageButton ib;
	private LyricUtils.LyricInfo mLyricInfo;
	private TextView tvProgress;
	private TextView tvMaxProgress;
	private SeekBar mSeekBar;

	private ImageButton ibFront;
	private ImageButton ibNext;
	private View vLayer;
	/**
	 * Step used by seek bar keys and by each user-driven progress change, in the unit of
	 * getCurrTime, which getFormatText treats as milliseconds.
	 */
	private static final int KeyProgressIncrement = 5000;
	/**
	 * While true, the play button restarts the current item through playUrl instead of toggling
	 * pause; a playing state event clears it.
	 */
	private boolean isPlayed;
	/**
	 * Set in onStop only when playback was not already paused by the user, so onResume resumes
	 * just what onStop paused.
	 */
	private boolean isPausedOnStop;
	/**
	 * Playlist filled only by the inflater's DB pages; the FM path leaves it empty.
	 */
	private ArrayList<AudioInfo> data = new ArrayList<>();
	/**
	 * Index of mCurrentAudioInfo in data, or -1 while the opening message's index is still
	 * unknown.
	 */
	private int mCurrentPosition = -1;
	/**
	 * Cleared once a DB page returns fewer than PAGING_COUNT messages; stops both prefetching in
	 * playNext and the inflater's repeated paging.
	 */
	private boolean hadFrontData = true;
	private AudioDataInflater mDataInflater;
	/**
	 * Paging cursor holding msg.time of the last type-9 message processed, passed back to the
	 * inflater as the next page's starting point.
	 */
	private long lastId;

	/**
	 * Opens the equalizer on the session id from the broadcast, falling back to the player's own
	 * session id when the extra is absent, and releases it on close.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)) {
				int sessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION,
						MusicPlayerHelper.getInstance().getAudioSessionId());
				EqualizerManager.getInstance().init(sessionId);
			} else if (action.equals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {
				EqualizerManager.getInstance().deinit();
			}
		}
	};
	private static final String TAG = "AudioPlayerActivity";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing before setContentView leaves ivCover null, which onDestroy checks to skip
		// unregistering what was never registered.
		if(CommonApplication.mStoragePath == null){
			CommonApplication.showToastMessage("找不到可用存储，一些功能将无法正常使用，插入U盘试试",true);
			finish();
			return;
		}
		setContentView(R.layout.activity_audio_player);
		initViews();
		initFilter();
		getData(getIntent());
		// The task reschedules itself before doing any work, so it ticks every 200 ms until
		// onDestroy removes all mHandler callbacks.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(this, 200);
				// Skips the refresh during a drag, while isSeek is set.
				if (MusicPlayerHelper.getInstance().isPlaying() && !isSeek) {
					mSeekBar.setProgress((int) MusicPlayerHelper.getInstance().getCurrTime());
					mSeekBar.setMax((int) MusicPlayerHelper.getInstance().getDuration());
					tvProgress.setText(getFormatText(MusicPlayerHelper.getInstance().getCurrTime()));
					tvMaxProgress.setText(getFormatText(MusicPlayerHelper.getInstance().getDuration()));
					// A null lyric result leaves the subtitle as it is.
					String current = getLyricText(MusicPlayerHelper.getInstance().getCurrTime());
					if (current != null) {
						tvSubTitle.setText(current);
					}
				}
			}
		}, 200);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getData(intent);
	}

	/**
	 * Loads the item to play from the intent, resets the playlist state for that source, then
	 * starts playback and fills the views.
	 */
	private void getData(Intent intent) {
		TXMessageInfo msg = (TXMessageInfo) intent.getSerializableExtra(MSG);
		if(msg!=null){
			if(msg.type!=9){
				finish();
				return;
			}
			// The message content is JSON; type 1 marks the item as one whose lyricUrl playUrl
			// should fetch.
			TXQQMusicInfo musicInfo = JsonUtil.getObject(msg.content,TXQQMusicInfo.class);
			AudioInfo info = new AudioInfo();
			info.title = musicInfo.title;
			info.subtitle = "";
			info.author = musicInfo.summary;
			info.cover_url = musicInfo.cover;
			info.play_url = musicInfo.src;
			info.lyricUrl = musicInfo.lyricUrl;
			info.type = 1;
			mCurrentAudioInfo = info;
			// -1 until the paged query finds this message's index.
			mCurrentPosition = -1;
			data.clear();
			hadFrontData = true;
			ibFront.setVisibility(View.VISIBLE);
			ibNext.setVisibility(View.VISIBLE);
			// A fresh inflater per message starts with its loading guard cleared and remembers
			// msg.id for locating the position.
			mDataInflater = new QQMusicInfoListInflater();
			mDataInflater.fetchAndPushData(msg.id);
		}else{
			// FM playback is a single item: data stays empty and position 0, so playNext's size
			// check fails, and the prev/next buttons are hidden.
			AudioInfo fmInfo = (FMInfo) intent.getSerializableExtra(DATA);
			if(fmInfo==null){
				ibFront.setVisibility(View.VISIBLE);
				ibNext.setVisibility(View.VISIBLE);
				finish();
				return;
			}
			data.clear();
			mCurrentAudioInfo = fmInfo;
			mCurrentPosition = 0;
			ibFront.setVisibility(View.GONE);
			ibNext.setVisibility(View.GONE);
			ib.setImageResource(R.drawable.btn_pause);
		}
		playUrl(mCurrentAudioInfo);
		initView(mCurrentAudioInfo);
	}


	/**
	 * Both registrations are undone in onDestroy, guarded by ivCover being non-null.
	 */
	private void initFilter() {
		MusicPlayerHelper.getInstance().registerInterface(mMusicEventListener);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		intentFilter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
		registerReceiver(mReceiver, intentFilter);
	}

	private MusicEventHandleInterface mMusicEventListener = new MusicEventHandleInterface() {
		@Override
		public void updateMusicPlayEvent(final int event) {
			// Posting to mHandler makes receiveBroadcast run on the handler's thread rather than
			// on whichever thread the player reports from.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					receiveBroadcast(event);
				}
			});
		}
	};

	/**
	 * Maps player events to UI changes; on completion it advances only when a next entry exists,
	 * so no end-of-list toast is shown.
	 */
	public void receiveBroadcast(int action) {
		Log.e(TAG, "receiveBroadcast" + action);
		if (action == PlayEvent.EVENT_PLAY_STATE_CHANGE) {
			if (PlayStateHelper.isPausedForUI()) {
				ib.setImageResource(R.drawable.btn_play);
				ivCover.rotatePause();
			} else if (PlayStateHelper.isDoNothingState()) {
				ib.setImageResource(R.drawable.btn_play);
			} else if (PlayStateHelper.isPlayingForUI()) {
				ib.setImageResource(R.drawable.btn_pause);
				ivCover.rotateStart();
				isPlayed = false;
			}
		} else if (action == MusicPlayerHelper.EVENT_PROGRESS_UPDATE) {
			mSeekBar.setMax((int) MusicPlayerHelper.getInstance().getDuration());
			tvMaxProgress.setText(getFormatText(MusicPlayerHelper.getInstance().getDuration()));
		} else if (action == MusicPlayerHelper.EVENT_SONG_START_PLAY) {
			showToastMessage("开始播放");
		} else if (action == MusicPlayerHelper.EVENT_SONG_PLAY_COMPLETE) {
			if (data.size() > mCurrentPosition + 1) {
				playNext();
			}
		} else if (action == MusicPlayerHelper.EVENT_SDK_INIT_COMPLETE) {
			// Plays the current item again once the SDK reports it is ready.
			playUrl(mCurrentAudioInfo);
			showToastMessage("初始化sdk完毕", true);
		}
	}

	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch, so the periodic refresh does not
	 * move the thumb during a drag.
	 */
	private boolean isSeek;

	/**
	 * Returns the album text before the first line starts, otherwise the content of the last line
	 * whose start is not after currentPosition, and null without lyric info. With lines starting
	 * at 0, 5000 and 12000 and a position of 8000, the line at 5000 wins. The loop keeps
	 * overwriting, so it assumes lines ordered by start.
	 */
	private String getLyricText(long currentPosition) {
		String mCurrent = null;
		if (mLyricInfo != null) {
			mCurrent = mLyricInfo.album;
			if (mLyricInfo.lines != null) {
				for (LyricUtils.LineInfo line : mLyricInfo.lines) {
					if (line.start <= currentPosition) mCurrent = line.content;
				}
			}
		}
		return mCurrent;
	}

	private void initViews() {
		vLayer = findViewById(R.id.v_layer);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvAuthor = (TextView) findViewById(R.id.tv_author);
		tvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		ivCover = (RoundImageView) findViewById(R.id.iv_cover);
		ivCover.setBorderWidth((int) getResources().getDimension(R.dimen.activity_fm_cover_border));
		ivCover.setBorderColor(Color.parseColor("#88000000"));
		tvProgress = (TextView) findViewById(R.id.tv_current_progress);
		tvMaxProgress = (TextView) findViewById(R.id.tv_max_progress);

		mSeekBar = (SeekBar) findViewById(R.id.sb);
		mSeekBar.setKeyProgressIncrement(KeyProgressIncrement);
		// User changes do not jump to the new progress: each one moves the player one
		// KeyProgressIncrement toward it, clamped to 0 and the duration. At 30000 of 200000, a key
		// press that raises progress seeks to 35000. A drag ends with a seek to the last recorded
		// progress.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				this.progress = seekBar.getProgress();
				if (fromUser && MusicPlayerHelper.getInstance().getDuration() > 0) {
					if (progress > MusicPlayerHelper.getInstance().getCurrTime()) {
						MusicPlayerHelper.getInstance().seek(Math.min(MusicPlayerHelper.getInstance().getCurrTime() + KeyProgressIncrement, MusicPlayerHelper.getInstance().getDuration()));
						tvProgress.setText(getFormatText(MusicPlayerHelper.getInstance().getCurrTime()));
					} else if (progress < MusicPlayerHelper.getInstance().getCurrTime()) {
						MusicPlayerHelper.getInstance().seek(Math.max(MusicPlayerHelper.getInstance().getCurrTime() - KeyProgressIncrement, 0));
						tvProgress.setText(getFormatText(MusicPlayerHelper.getInstance().getCurrTime()));
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isSeek = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (MusicPlayerHelper.getInstance().getDuration() > 0) {
					MusicPlayerHelper.getInstance().seek(progress);
					tvProgress.setText(getFormatText(MusicPlayerHelper.getInstance().getCurrTime()));
				}
				isSeek = false;
			}
		});

		ib = (ImageButton) findViewById(R.id.ib_play);
		ib.requestFocus();
		// Toggles pause and resume through the player; the icon and cover rotation change later,
		// when the state event reaches receiveBroadcast.
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlayed) {
					playUrl(mCurrentAudioInfo);
					ib.setImageResource(R.drawable.btn_pause);

					ivCover.rotateStart();
				} else {
					if (!MusicPlayerHelper.getInstance().isPlaying()) {
						MusicPlayerHelper.getInstance().resume();
					} else {
						MusicPlayerHelper.getInstance().pause();
					}
				}
			}

		});

		ibFront = (ImageButton) findViewById(R.id.ib_front);
		ibFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playFront();
			}
		});

		ibNext = (ImageButton) findViewById(R.id.ib_next);
		ibNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNext();
			}
		});
	}

	/**
	 * Resets the cover rotation and labels for a newly chosen item and shows the pause icon before
	 * the play event arrives.
	 */
	private void initView(AudioInfo info) {
		ivCover.resetRotate();
		tvTitle.setText(info.title);
		tvSubTitle.setText(info.subtitle);
		tvAuthor.setText(info.author);
		ib.setImageResource(R.drawable.btn_pause);
		loadPicture(info);
	}

	/**
	 * Loads the cover twice: once directly into ivCover, and once as a bitmap that is blurred and
	 * cut to screen size for the background; a null bitmap leaves the background as it is.
	 */
	private void loadPicture(AudioInfo info) {
		ImageLoader.getInstance().loadImages(info.cover_url, ivCover);
		ImageLoader.getInstance().loadImages(info.cover_url, this, new ImageLoader.IImageLoadCallback() {
			@Override
			public void onComplete(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				bitmap = BlurUtil.blurBitmapWithCut(bitmap, UIUtils.getScreenWidth(MusicPlayerActivity.this),
						(int) (UIUtils.getScreenHeight(MusicPlayerActivity.this)), 20);
				setBackground(bitmap);
			}
		});
	}


	/**
	 * Cross-fades from the root view's current background to the new bitmap over 300 ms.
	 */
	public void setBackground(Bitmap bitmap) {
		vLayer.setVisibility(View.VISIBLE);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		TransitionDrawable draw = new TransitionDrawable(new Drawable[]{mRootView.getBackground(), drawable});
		mRootView.setBackgroundDrawable(draw);
		draw.startTransition(300);
	}

	/**
	 * Formats milliseconds as zero-padded minutes and seconds, for example 125000 becomes 125 s
	 * and "02:05"; minutes above 99 print with more digits.
	 */
	private String getFormatText(long duration) {
		duration = duration / 1000;
		StringBuffer sb = new StringBuffer();
		long min = duration / 60;
		if (min < 10) {
			sb.append("0");
		}
		sb.append(min);
		sb.append(":");
		long sec = duration % 60;
		if (sec < 10) {
			sb.append("0");
		}
		sb.append(sec);
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		// Skipped when onCreate finished early; unregisterReceiver on a receiver that was never
		// registered throws IllegalArgumentException.
		if (ivCover != null) {
			ivCover.resetRotate();
			unregisterReceiver(mReceiver);
			MusicPlayerHelper.getInstance().stop();
			MusicPlayerHelper.getInstance().unregisterInterface(mMusicEventListener);
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	/**
	 * Builds a SongInfomation keyed by the hash of the play URL, drops the previous lyrics and,
	 * for type 1 items with a lyric URL, fetches and parses new lyrics.
	 */
	public void playUrl(final AudioInfo audio) {
		SongInfomation song = new SongInfomation(audio.play_url.hashCode());
		song.setName(audio.title);
		song.setUrl(audio.play_url);
		MusicPlayerHelper.getInstance().playSong(song);
		if (mLyricInfo != null) {
			mLyricInfo = null;
		}
		if (audio.type == 1 && !TextUtils.isEmpty(audio.lyricUrl)) {
			NetUtils.getStringData(audio.lyricUrl, new NetUtils.GetStringDataListener() {
				@Override
				public void onResult(final String data) {
					Log.d(TAG, "歌词：" + data);
					if (!TextUtils.isEmpty(data)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Identity check against the current item, so a late lyric
								// response for an item the user has already left is dropped.
								if (audio == mCurrentAudioInfo) {
									mLyricInfo = LyricUtils.getLyricInfo(data);
									Log.d(TAG, "" + String.valueOf(mLyricInfo));
									tvSubTitle.setText(mLyricInfo.album);
								}
							}
						});

					}
				}
			});
		}

	}

	/**
	 * Steps back one entry in data; at index 0 or below it only shows a toast.
	 */
	private void playFront() {
		if (mCurrentPosition > 0) {
			mCurrentPosition--;
			mCurrentAudioInfo = data.get(mCurrentPosition);
			playUrl(mCurrentAudioInfo);
			initView(mCurrentAudioInfo);
		} else {
			showToastMessage("已经在第一个音乐了", true);
		}
	}

	private void playNext() {
		if (data.size() > mCurrentPosition + 1) {
			mCurrentPosition++;
			mCurrentAudioInfo = data.get(mCurrentPosition);
			playUrl(mCurrentAudioInfo);
			initView(mCurrentAudioInfo);
			// Prefetches the next DB page once the new position is within the last 3 entries and
			// more pages may exist. With 5 entries, moving to index 2 triggers a fetch from
			// lastId.
			if (mCurrentPosition >= data.size() - 3 && hadFrontData) {
				mDataInflater.fetchAndPushDataByLastItem(lastId);
			}
		} else {
			showToastMessage("已经在最后一个音乐了", true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPausedOnStop) {
			isPausedOnStop = false;
			MusicPlayerHelper.getInstance().resume();
		}
	}

	@Override
	protected void onStop() {
		// Playback pauses whenever the activity is no longer visible and resumes in onResume,
		// unless the user had already paused it.
		isPausedOnStop = !PlayStateHelper.isPausedForUI();
		MusicPlayerHelper.getInstance().pause();
		super.onStop();
	}

	/**
	 * fetchAndPushData starts the list for a message id; fetchAndPushDataByLastItem continues from
	 * a cursor, which the callers pass as lastId.
	 */
	interface AudioDataInflater {
		void fetchAndPushData(long msgId);

		void fetchAndPushDataByLastItem(long lastTime);
	}

	/**
	 * Appends type-9 messages with a non-empty play URL to the activity's data, page by page, and
	 * sets mCurrentPosition when it meets the message that opened the activity.
	 */
	private class QQMusicInfoListInflater implements AudioDataInflater {
		/**
		 * Page size; a page shorter than this ends paging.
		 */
		private static final int PAGING_COUNT = 5;
		/**
		 * Guards against overlapping queries; calls made while a query runs are dropped, not
		 * queued.
		 */
		private boolean isLoadingData;
		private long msgId;

		@Override
		public void fetchAndPushData(long msgId) {
			this.msgId = msgId;
			// Passes -1 as the cursor for the first page.
			getDBData(-1);
		}

		@Override
		public void fetchAndPushDataByLastItem(long lastTime) {
			getDBData(lastTime);
		}

		private void getDBData(long lastMsgTime) {
			if (!isLoadingData) {
				isLoadingData = true;
				// The int array limits the query to type 9 messages.
				DBUtil.getInstance().getReceivedMessagesWithPagingAndType(null, lastMsgTime, PAGING_COUNT, new int[]{9}, new DBUtil.OnGetMessagesByUinListener() {
					@Override
					public void onResult(ArrayList<TXMessageInfo> data, int error) {
						if (data != null) {
							if (data.size() < PAGING_COUNT) {
								hadFrontData = false;
							}
							for (int i = 0; i < data.size(); i++) {
								TXMessageInfo msg = data.get(i);
								if (msg.type == 9) {
									TXQQMusicInfo musicInfo = JsonUtil.getObject(msg.content, TXQQMusicInfo.class);
									AudioInfo info = new AudioInfo();
									info.title = musicInfo.title;
									info.subtitle = "";
									info.author = musicInfo.summary;
									info.cover_url = musicInfo.cover;
									info.play_url = musicInfo.src;
									info.lyricUrl = musicInfo.lyricUrl;
									info.type = 1;
									// Entries without a play URL are skipped, so indices in data
									// may not match positions in the page.
									if (!TextUtils.isEmpty(info.play_url)) {
										MusicPlayerActivity.this.data.add(info);
									}
									if (msgId == msg.id) {
										// Points mCurrentPosition at the list index of the message
										// that opened the activity, replacing the -1 set in
										// getData.
										mCurrentPosition = MusicPlayerActivity.this.data.size() - 1;
										Log.d(TAG, "找到了position " + mCurrentPosition + " " + msgId);
									}
									// Updated for every type-9 message, including skipped ones, so
									// the next page starts after all of them.
									lastId = msg.time;
								}
							}
							// Keep paging while the message to play has not been found yet or sits
							// within the last 3 loaded tracks, and stop once a short page has
							// cleared hadFrontData. isLoadingData is reset only now, once the page
							// is appended, so the guard does not block this call.
							isLoadingData = false;
							if ((mCurrentPosition == -1 || mCurrentPosition >= MusicPlayerActivity.this.data.size() - 3) && hadFrontData) {
								getDBData(lastId);
							}
						} else {
							// A null result only clears the guard; no retry is scheduled.
							isLoadingData = false;
						}
					}
				});
			}
		}
	}
}
