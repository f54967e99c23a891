/*
 * Keeps the current play list, the focused index and the current song, and drives an audio player
 * manager built in the constructor, which reports back through the PlayerListener callbacks.
 * Public calls change mPlayList and mPlayFocus under mListLock, then reach playLogic, which asks
 * the service's URL handler for playability and URL before handing the song to the player. A
 * half-second safeAnchor flag gates play, skip, seek, list start and quality replay: a call that
 * passes clears it and schedules a timer task that sets it again, so a second call within 500 ms
 * gets code 10. Player events feed the auto-advance paths and are forwarded to registered
 * PlayEventListener objects. Modes 104 and 105 move through the list's shuffle order; other modes
 * step by index.
 */
package com.tencent.qqmusicsdk.player.playlist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.qqmusicsdk.player.PlayerListener;
import com.tencent.qqmusicsdk.player.playermanager.PlayerManagerInterface;
import com.tencent.qqmusicsdk.protocol.PlayDefine;
import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放列表管理类, 使用播放模式处理 使用播放器模式处理
 */
public class PlayListManager implements PlayDefine.PlayMode, PlayerListener, PlayDefine.PlayError {

	private static final String TAG = "MusicListManager";

	/**
	 * Static, so each construction overwrites it with that instance's context.
	 */
	private static Context mContext;

	public static long mCurrPlaySongID = 0;

	/**
	 * Index into mPlayList of the song to play; set to -1 when the list is cleared or emptied by
	 * erase.
	 */
	private int mPlayFocus = -1;

	private SongInfomation mCurSong;

	/**
	 * Chunks gathered by setPlayListPartially; taken and reset to null by initPlayList when it is
	 * given null, and always reset in initListThenPlay's finally block.
	 */
	private PlayListInfo mMusicPlayListSetPartially = null;

	private final ArrayList<PlayEventListener> mPlaylistListeners = new ArrayList<PlayEventListener>();

	/**
	 * 1003 makes getPlayState ask the player manager; setStopState overrides it with 6 until the
	 * next playLogic resets it.
	 */
	private int mPlayState = 1003;// 1003时由播放器返回状态

	private boolean isPlay = false;// 控件的播放状态

	private boolean safeAnchor = true;// 保证list在播放过程中不会因为其他线程进行操作而导致其播放异常

	private final static int SAFE_ANCHOR_TIME = 500;// 锚

	private int mPlayMode;

	private PlayerManagerInterface mAudioPlayerManger;

	private final PlayListInfo mPlayList;

	/**
	 * Positions that failed in the current pass; when its size reaches the list size, every song
	 * has failed and playback ends. Cleared when the list is replaced or a song is erased.
	 */
	private Set<Integer> mPlayErrSongList = new HashSet<Integer>();

	/**
	 * Monitor for every read and write of mPlayList; Java monitors are reentrant, so helpers that
	 * lock again while it is held do not block.
	 */
	private final Object mListLock = new Object();

	private Thread mSetListThread;

	/**
	 * True while the background thread copies a full list; initListThenPlay refuses a new list in
	 * that window.
	 */
	private boolean isSetLIstThreadStart = false;

	public boolean isNullPlayList() {
		synchronized (mListLock) {
			return mPlayList == null || mPlayList.size() <= 0;
		}
	}

	/**
	 * A listener is rejected when it or its binder is null; a second registration of an equal
	 * listener is ignored through contains.
	 */
	public void registerListener(PlayEventListener playlistListener) {
		if (playlistListener == null
				|| playlistListener.asBinder() == null
				|| mPlaylistListeners == null) {
			SDKLog.e(TAG, "[registerListener] listener==null?"
					+ (playlistListener == null));
			return;
		}
		if (!mPlaylistListeners.contains(playlistListener))
			mPlaylistListeners.add(playlistListener);
	}

	public void unregisterListener(PlayEventListener playlistListener) {
		if (playlistListener == null || mPlaylistListeners == null
				|| !mPlaylistListeners.contains(playlistListener)) {
			return;
		}
		mPlaylistListeners.remove(playlistListener);
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	/**
	 * Mode 0 and the current mode are ignored. Entering 104 or 105 from any other mode rebuilds
	 * the shuffle order around mCurSong. Returns the mode in force afterwards.
	 */
	public int setPlayMode(int playMode) {
		if (mPlayMode != playMode && playMode != 0) {
			// 切换到随机模式时重建随机列表
			if (mPlayMode != 104
					&& mPlayMode != 105 && 
					(playMode == 104 || playMode == 105)) {
				synchronized (mListLock) {
					mPlayList.rebuildShufflePlayList(mCurSong);
				}
			}
			mPlayMode = playMode;
			notifyPlayModeChanged();
			// The focus is read back from the list so that it matches mCurSong after the mode
			// change.
			synchronized (mListLock) {
				mPlayFocus = mPlayList.getSongPos(mCurSong);
			}
		}
		return mPlayMode;
	}

	/**
	 * 切换到下一个播放模式
	 */
	public int nextPlayMode() {
		// Cycles 103 to 101 to 105 and back to 103. A mode not in the array leaves the loop with i
		// at 3, which becomes 4 and wraps to 0, so 104 goes to 103.
		int[] playOrder = new int[]{103, 101, 105};
		int playMode = getPlayMode();
		int i = 0;
		for (; i < playOrder.length; i++) {
			if (playOrder[i] == playMode) {
				break;
			}
		}
		i++;
		if (i >= playOrder.length) {
			i = 0;
		}
		return setPlayMode(playOrder[i]);
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return 当前播放位置
	 */
	public int getPlayFocus() {
		return mPlayFocus;
	}

	/**
	 * 获取当前播放的歌曲
	 * 
	 * @return 获取当前播放的歌曲
	 */
	public SongInfomation getPlaySong() {
		return mCurSong;
	}

	private Timer timer = new Timer(true);
	private NextSafeTimer mNextSafeTimer;

	/**
	 * Each call schedules a fresh one-shot task on the daemon timer, which sets safeAnchor back to
	 * true after SAFE_ANCHOR_TIME ms.
	 */
	private void enableNextSafeAnchor() {
		mNextSafeTimer = new NextSafeTimer();
		timer.schedule(mNextSafeTimer, SAFE_ANCHOR_TIME);
	}

	class NextSafeTimer extends TimerTask {
		@Override
		public void run() {
			try {
				SDKLog.d(TAG, "Handler-->safeAnchor = true");
				safeAnchor = true;
				mNextSafeTimer.cancel();
			} catch (Exception e) {
				SDKLog.e(TAG, e);
			}
		}
	}

	/**
	 * 切换上一首或下一首
	 * 
	 * @param isNext
	 *            true为下一首，false为上一首
	 * @return
	 */
	public int gotoNextSong(boolean isNext) {
		// Returns 10 when gated, when no song exists at the new focus, or on an exception;
		// listeners get a back event for any non-zero rst.
		int rst = 0;
		try {
			if (safeAnchor) {// 保证在半秒内以完整的歌单播放
				safeAnchor = false;
				SDKLog.e(TAG, "gotoNextSong-->safeAnchor = false");
				enableNextSafeAnchor();
			} else {
				rst = 10;
				return rst;
			}

			// Shuffle modes ask the list for the neighbour in shuffle order; other modes step the
			// index with wrap-around.
			switch (mPlayMode) {
			case 104:
			case 105:
				// 当是该状态的时候重新获取mPlayFocus
				rebuildPlayFocus(true, isNext);
				break;
			default:
				rebuildPlayFocus(false, isNext);
				break;
			}
			SongInfomation song = null;
			synchronized (mListLock) {
				try {
					song = mPlayList.getSongByPos(mPlayFocus);
				} catch (ArrayIndexOutOfBoundsException outbound) {
					outbound.printStackTrace();
					rst = 10;
				}
			}
			if (null == song) {
				rst = 10;
				return rst;
			}
			rst = playLogic(song);
		} catch (Exception e) {
			e.printStackTrace();
			return 10;
		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "gotoNextSong PLAY_ERR_CANNT_PLAY_OTHER");// 如果失败
			}
		}

		return rst;
	}

	/**
	 * Stops the player and sends event 7 through notifyEventChanged; 7 is not 2, so this never
	 * triggers auto-advance.
	 */
	private void playListEnd() {
		stop();
		notifyEventChanged(7, 0, 0);
	}

	/**
	 * 在播放器组件出错时进行自动播放处理
	 **/
	private void autoNext(boolean needCheck) {
		
		if(needCheck){
			if (mPlayMode == 101
					|| mPlayMode == 100) {
				stop();// 该播放模式下不自动播放
				return;
			}
				
			mPlayErrSongList.add(mPlayFocus);
		}
		// 如果播放的歌曲个数和出错的歌曲个数一致则停止播放
		if ((mPlayMode == 104 || mPlayMode == 105)
				&& mPlayList.checkShuffleListEnd()
				|| mPlayMode == 103
				&& mPlayFocus == mPlayList.size() - 1) {
			if (mPlayErrSongList.size() == mPlayList.size()) {
				mPlayErrSongList.clear();
				playListEnd();
				return;
			} else {
				mPlayErrSongList.clear();
			}
		}

		switch (mPlayMode) {
		case 103:// 顺序
			rebuildPlayFocus(false, true);
			break;
		case 101:
			// In mode 101 the next item is taken only when addToNext flagged it; otherwise the
			// current song plays again.
			SongInfomation nextSong = getSongByPos(mPlayFocus + 1);
			if (nextSong != null && nextSong.isNextSong()) {
				rebuildPlayFocus(false, true);
			} else {
				playLogic(mCurSong);
				return;
			}
			break;
		// Mode 104 ends at the last index, while 105 keeps going through the shuffle order.
		case 104:// 智能
			synchronized (mListLock) {
				if (mPlayFocus == mPlayList.size() - 1) {
					playListEnd();
					return;
				}
			}
			rebuildPlayFocus(true, true);
			break;
		case 105:// 智能循环
			rebuildPlayFocus(true, true);
			break;
		default:
			playListEnd();
			return;
		}

		SongInfomation song = mPlayList.getSongByPos(mPlayFocus);
		playLogic(song);
	}

	/**
	 * Bound to the looper of the thread that built the manager; plays whatever song sits at
	 * mPlayFocus when the delayed message arrives.
	 */
	private Handler mAutoNextHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				synchronized (mListLock) {
					SongInfomation song = mPlayList.getSongByPos(mPlayFocus);
					playLogic(song);
				}
			} catch (Exception e) {
				SDKLog.e(TAG, e);
			}
		}
	};

	/**
	 * 如果播放错误时是否进行自动播放
	 * 
	 * @return
	 */
	private boolean isAutoNext() {
		if (mPlayMode == 101 || mPlayMode == 100) {// 该播放模式下不自动播放
			stop();
			return false;
		}
		mPlayErrSongList.add(mPlayFocus);

		// 如果播放的歌曲个数和出错的歌曲个数一致则停止播放
		synchronized (mListLock) {
			if (mPlayErrSongList.size() == mPlayList.size()) {
				playListEnd();
				return false;
			}
		}

		// 获取下一首播放歌曲位置
		switch (mPlayMode) {
		case 103:
			rebuildPlayFocus(false, true);
			break;
		case 104:
		case 105:
			rebuildPlayFocus(true, true);
			break;
		default:
			playListEnd();
			return false;
		}

		// 延迟100ms后由mAutoNextHandler播放
		mAutoNextHandler.sendEmptyMessageDelayed(0, 100);
		return true;
	}

	/**
	 * 播放顺序改变
	 * 
	 * @param shuffle
	 * @param next
	 */
	private void rebuildPlayFocus(boolean shuffle, boolean next) {
		synchronized (mListLock) {
			if (shuffle) {
				mPlayFocus = mPlayList.getNextShufflePlayPos(mCurSong, next);
			} else {
				if (next) {
					mPlayFocus++;
					if (mPlayFocus >= mPlayList.size() || mPlayFocus < 0) {
						mPlayFocus = 0;
					}
				} else {
					mPlayFocus--;
					if (mPlayFocus >= mPlayList.size() || mPlayFocus < 0) {
						mPlayFocus = mPlayList.size() - 1;
					}
				}
			}
		}

	}

	private int getNextShufflePlayPos() {
		return mPlayList.getNextShufflePlayPos(mCurSong, true, false);
	}

	/**
	 * 获取当前播放列表 在使用时要进行同步
	 * 
	 * @return 播放列表
	 */
	public PlayListInfo getPlayList() {
		synchronized (mListLock) {
			return mPlayList;
		}
	}

	/**
	 * start is inclusive and end exclusive, as List.subList defines; a range outside 0..size
	 * throws IndexOutOfBoundsException.
	 */
	public List<SongInfomation> getPlayListPartially(int start, int end) {
		synchronized (mListLock) {
			List<SongInfomation> songList = mPlayList.getPlayList();
			return songList.subList(start, end);
		}
	}

	/**
	 * 获取当前播放列表长度
	 * 
	 * @return 播放列表长度
	 */
	public int getPlayListSize() {
		synchronized (mListLock) {
			return mPlayList.size();
		}
	}

	/**
	 * 获取前一首歌曲
	 * 
	 * @return 前一首歌曲
	 */
	public SongInfomation getPreSong() {
		if (mPlayMode == 105
				|| mPlayMode == 104) {// 智能播放时从随机列表获取
			return getNextSongByShuffle(false);
		} else {
			synchronized (mListLock) {
				if (mPlayFocus == 0) {
					return mPlayList.getSongByPos(mPlayList.size() - 1);
				} else {
					return mPlayList.getSongByPos(mPlayFocus - 1);
				}
			}
		}
	}

	/**
	 * 获取下一首歌曲
	 * 
	 * @return 下一首歌曲
	 */
	public SongInfomation getNextSong() {
		if (mPlayMode == 105
				|| mPlayMode == 104) {// 智能播放时从随机列表获取
			return getNextSongByShuffle(true);
		} else {
			synchronized (mListLock) {
				if (mPlayFocus == mPlayList.size() - 1) {
					return mPlayList.getSongByPos(0);
				} else {
					return mPlayList.getSongByPos(mPlayFocus + 1);
				}
			}
		}
	}

	/**
	 * 获取下一首歌曲, 用于智能播放
	 * 
	 * @param next
	 * @return
	 */
	private SongInfomation getNextSongByShuffle(boolean next) {
		synchronized (mListLock) {
			return mPlayList.getNextShufflePlaySongInfo(mCurSong, next);
		}
	}

	/**
	 * Size threshold that chooses code 28 rather than 10 when a background copy is still running.
	 */
	private static final int SAFE_MAX_COUNT = 500;

	/**
	 * 初始化歌单
	 * 
	 * @param playList
	 * @param song
	 *            可为空
	 * @return
	 */
	public int initPlayList(PlayListInfo playList, SongInfomation song,
			boolean isMustSamePlayList) {
		int rst = 0;
		/* 保证在半秒内以完整的歌单播放 */
		if (!safeAnchor) {
			rst = 10;
			notifyBackEventChanged(rst, "initPlayList PLAY_ERR_CANNT_PLAY_OTHER");// 如果失败
			return rst;
		}

		// A null list falls back to the chunks cached by setPlayListPartially, and takes them.
		if (null == playList) {
			playList = mMusicPlayListSetPartially;
			mMusicPlayListSetPartially = null;
		}

		if (null == playList) {
			rst = 7;
			notifyBackEventChanged(rst, "initPlayList playList == null");// 如果失败
			return rst;
		}

		synchronized (mListLock) {
			if (mPlayList.equals(playList)) {
				if (listSimpleCompare(mPlayList.getPlayList(),
						playList.getPlayList(), false)) {
					rst = 9;
					// 所点击播放的列表与当前播放列表一致时
					notifyBackEventChanged(rst,
							"initPlayList PLAY_ERR_NONE_AND_NOPLAY");
					return rst;
				}
			}
		}

		// With the flag set, it continues only when the lists are equal and the new list contains
		// every current song; otherwise it returns 9 without notifying.
		if (isMustSamePlayList) {
			// 判断设置的播放列表与当前播放列表的歌曲是否相同
			synchronized (mListLock) {
				if (!mPlayList.equals(playList)
						|| !listSimpleCompare(playList.getPlayList(), mPlayList.getPlayList(),
								true)) {
					return 9;
				}
			}
		}

		rst = initList(playList, song);
		if (rst == 0) {
			notifyPlaySongChanged();
		}
		return rst;
	}

	/**
	 * 缓存整个歌单
	 * 
	 * @param playList
	 */
	public void setPlayListPartially(PlayListInfo playList) {
		if (null == mMusicPlayListSetPartially) {
			mMusicPlayListSetPartially = playList;
		} else {
			mMusicPlayListSetPartially.appendPlayList(playList);
		}
	}

	/**
	 * 初始化歌单并播放指定序号的歌曲。
	 * 
	 * @param playList
	 *            歌单被复制。songPos 歌曲在歌单中的序号
	 * @param songPos
	 *            播放的歌曲序号
	 * @param playMode
	 *            播放模式
	 * @return
	 */
	public int initPlayListAndPlay(PlayListInfo playList, int songPos,
			int playMode) {
		if (null == playList) {
			playList = mMusicPlayListSetPartially;
		}
		return initListThenPlay(null, songPos, playList, playMode);
	}

	/**
	 * songPos -1 is never in range, so the first song of the list is chosen; mode 103 is applied.
	 */
	public int initPlayListAndPlay(PlayListInfo playList) {
		return initListThenPlay(null, -1, playList, 103);
	}

	/**
	 * 初始化歌单并播放指定歌曲。
	 * 
	 * @param playList
	 *            歌单被复制。song 播放的歌曲 （必须参数）
	 * @return
	 */
	public int initPlayListAndPlay(PlayListInfo playList, SongInfomation song) {

		return initListThenPlay(song, 0, null == playList ? mMusicPlayListSetPartially
				: playList, 0);
	}

	/**
	 * 复制歌单并播放指定歌曲
	 * 
	 * @param playList
	 * @param song
	 *            可为空，为空则按songPos或歌单第一首歌曲播放
	 * @return 0为成功，其它为错误码
	 */
	private int initListThenPlay(SongInfomation song, int songPos,
			PlayListInfo playList, int playMode) {
		SDKLog.w(TAG, "initList------------------>1");
		int rst = 0;
		try {
			if (safeAnchor) {// 保证在半秒内以完整的歌单播放
				safeAnchor = false;
				SDKLog.e(TAG, "initList-->safeAnchor = false");
				enableNextSafeAnchor();
			} else {
				rst = 10;
				return rst;
			}

			SDKLog.w(TAG, "initList------------------>2");
			if(null == playList){
				rst = 7;
				return 7;
			}

			// While a copy runs, lists above SAFE_MAX_COUNT get 28 and smaller lists get 10.
			if (isSetLIstThreadStart) {
				int size = playList.size();
				if (size > SAFE_MAX_COUNT) {
					rst = 28;
				} else {
					rst = 10;
				}
				return rst;
			}

			SDKLog.w(TAG, "initList------------------>3");
			SongInfomation songInfo;
			if (song == null && songPos >= 0 && songPos < playList.size()) {
				songInfo = playList.getSongByPos(songPos);
			} else if (song != null) {
				songInfo = song;
			} else if (playList.size() > 0) {
				songInfo = playList.getSongByPos(0);
			} else {
				songInfo = null;
			}

			SDKLog.w(TAG, "initList------------------>4");
			boolean samePlayList = false;

			synchronized (mListLock) {
				samePlayList = mPlayList.equals(playList);
				if (samePlayList) {
					songPos = mPlayList.getSongPos(songInfo);
					// 同一歌单
					setPlayMode(playMode);

				} else {
					// 不同的歌单
					if (playList.size() > 0 && songInfo != null) {
						mCurSong = null;
						setPlayMode(playMode);

						mPlayList.setNeedCopyList(true);
						mPlayList.setBeforeCopyListSize(playList.size());
						mPlayList.setOneSong(songInfo);
					}
				}
			}

			isPlay = true;

			if (samePlayList) {
				rst = playPosSafe(songPos, true);
				isPlay = false;
				return rst;
			}

			if (playList.size() > 0 && songInfo != null) {
				// The focus is taken from the incoming list, because mPlayList holds only the
				// seeded song at this point.
				mPlayFocus = playList.getSongPos(songInfo);
				rst = playLogic(songInfo);
				isPlay = false;
			} else {
				// Code 25 covers an empty list or no song to start from.
				rst = 25;
			}

			SDKLog.w(TAG, "initList------------------>5");
			final SongInfomation infomation = songInfo;
			if (playList.size() > 1) {
				mSetListThread = new Thread(new Runnable() {

					@Override
					public void run() {
						isSetLIstThreadStart = true;
						synchronized (mListLock) {
							// The whole copy holds mListLock; it prefers mCurSong if playLogic set
							// it, else the chosen song.
							initList(playList, null != mCurSong ? mCurSong : infomation);
						}
						isSetLIstThreadStart = false;
						mPlayList.setNeedCopyList(false);
					}
				});
				mSetListThread.start();

			} else {
				// With at most one song, no background copy starts and listeners are told at once.
				mPlayList.setNeedCopyList(false);
				notifyPlaylistChanged();
				mPlayErrSongList.clear();
			}

		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "initListThenPlay " + rst);
				// 如果失败
			}
			mMusicPlayListSetPartially = null;
		}
		return rst;
	}

	/**
	 * Returns 7 for an empty input or a failed copy, and 9 when the song sets match and the lists
	 * are equal. Then it places the focus: a requested song in the list becomes current, except
	 * when it is already current after a same-set copy, in which case only the focus is refreshed.
	 * An absent or null song falls back to index 0; an absent song that was requested also raises
	 * event 6.
	 */
	private int initList(PlayListInfo playList, SongInfomation song) {
		SDKLog.w(TAG, "initList load2------------------>1");
		int rst = 0;
		boolean findList = false;
		try {
			SDKLog.w(TAG, "initList load2------------------>2");
			if (playList.size() == 0) {
				SDKLog.w(TAG, "initList load2------------------>4");
				rst = 7;
				return rst;
			}

			synchronized (mListLock) {
				// 进入和存储的歌单大致相同
				if (listSimpleCompare(mPlayList.getPlayList(),
						playList.getPlayList(), false)) {

					if (playList.equals(mPlayList)) {
						return 9;
					} else {
						SDKLog.w(TAG, "initList load2------------------>6");
						findList = true;
						mPlayList.copyPlayList(playList);
					}
				} else {
					SDKLog.w(TAG, "initList load2------------------>7");
					try {
						if (!mPlayList.copyPlayList(playList)) {
							rst = 7;
							return rst;
						}

					} catch (NullPointerException e) {
						rst = 7;
						return rst;
					}
				}
			}
			notifyPlaylistChanged();
			mPlayErrSongList.clear();

			synchronized (mListLock) {
				SDKLog.w(TAG, "initList load2------------------>8");
				if (song != null && mPlayList.containsSong(song)) {// 保证歌曲在歌单之内

					if (findList && song != null && song.equals(mCurSong)) {
						// 如果该歌单已经存储并且当前播放歌曲在该新歌单中存在
						if (mPlayMode == 105
								|| mPlayMode == 104) {
							mPlayList.rebuildShufflePlayList(song);
						}
						mPlayFocus = mPlayList.getSongPos(mCurSong);
					} else {
						if (mPlayMode == 105
								|| mPlayMode == 104) {
							mPlayList.rebuildShufflePlayList(song);
						}
						mCurSong = song;
						mPlayFocus = mPlayList.getSongPos(mCurSong);
					}

				} else {// 定位歌曲不存在
					if (mPlayMode == 105
							|| mPlayMode == 104) {
						mPlayList.rebuildShufflePlayList(null);
					}
					if (song != null) {
						notifyEventChanged(6, 0, 0);
					}
					mPlayFocus = 0;
					mCurSong = mPlayList.getSongByPos(mPlayFocus);
				}
			}

		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "initList " + rst);
				// 如果失败
			}
		}
		return rst;
	}

	/**
	 * 播放
	 * 
	 * @return 0 成功，其它为错误码
	 */
	public int play() {
		int rst = 0;

		try {
			if (safeAnchor) {// 保证在半秒内以完整的歌单播放
				safeAnchor = false;
				SDKLog.e(TAG, "play-->safeAnchor = false");
				enableNextSafeAnchor();
			} else {
				SDKLog.e(TAG, "play failed:safeAnchor = false");
				rst = 10;
				return rst;
			}
			rst = safePlay();
		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "play" + rst);
				// 如果失败
			}
		}

		return rst;
	}

	/**
	 * 播放
	 * 
	 * @return 0 成功，其它为错误码
	 */
	private int safePlay() {
		int rst = 0;
		SongInfomation song;
		SDKLog.w(TAG, "safePlay------------------>1");
		synchronized (mListLock) {
			if (mPlayList.size() == 0) {
				rst = 7;
				notifyEventChanged(2, 10, 0);
				return rst;
			}
			SDKLog.w(TAG, "safePlay------------------>2");
			song = mPlayList.getSongByPos(mPlayFocus);
		}
		rst = playLogic(song);
		SDKLog.w(TAG, "safePlay ret = " + rst);
		return rst;
	}

	/**
	 * 播放
	 */
	private int playLogic(SongInfomation song) {
		int playState;
		if (song == null) {
			playState = 6;
			return playState;
		}
		mPlayState = 1003;

		try {
			song.setCanPlay(QQMusicService.getHandleUrlInterface().canPlay(
					song));
			song.setUrl(QQMusicService.getHandleUrlInterface().onHandleUrl(
					song));
		} catch (Exception e) {
			e.printStackTrace();
		}

		playState = mAudioPlayerManger.play(song);
		SDKLog.w(TAG, "playLogic playState = " + playState);
		// Clears the flag set by addToNext so that mode 101's autoNext treats the song as a normal
		// item again.
		song.setNextSong(false);
		if (playState == 22) {
			SDKLog.e(TAG, "Stop fail");
			playState = 0;
		} else {
			if (mCurSong == null || !mCurSong.equals(song)) {
				mCurSong = song;
			}
			notifyPlaySongChanged();
			if (playState != 0) {
				setStopState();
			}
		}
		return playState;
	}

	/**
	 * 继续播放
	 * 
	 * @return 0 成功，其它为错误码
	 */
	public int resume() {
		int rst = 0;
		try {
			if (getPlayState() != 5
					&& getPlayState() != 501) {
				rst = 21;
				return rst;
			}
			synchronized (mListLock) {
				if (mPlayList.size() == 0) {
					rst = 7;
					return rst;
				}
			}
			if (mCurSong == null) {
				rst = 6;
				return rst;
			}
			mAudioPlayerManger.resume(true);
			rst = 0;
		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "resume" + rst);
				// 如果失败
			}
		}
		return rst;
	}

	/**
	 * mPlayMode starts at 0 until setPlayMode is called, and with 0 both auto-advance paths end
	 * the list. The Handler fields are created before this body runs, on the constructing thread.
	 */
	public PlayListManager(Context context) {
		mContext = context;
		mPlayList = new PlayListInfo();
		mAudioPlayerManger = PlayerManagerFactory
				.createPlayerManager(context, this);
	}

	@Override
	public void notifyEvent(int what, int subWhat, Object ex) {

		SDKLog.w(TAG, "notifyEvent what = " + what + ",subWhat = " + subWhat
				+ ",ex = " + ex);
		if (what == 4 && mPlayMode != 101) {
			// prepare下一首
			SongInfomation song = getNextSong();
			try {
				song.setCanPlay(QQMusicService.getHandleUrlInterface()
						.canPlay(song));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mAudioPlayerManger.preLoad(song);
		}

		if (what == 1) {// 如果播放事件
			autoNext(false);
		}

		if ((Integer) ex == 12) {
			SDKLog.e(TAG, "playState == PLAY_ERR_SONGINFO_CANNOT_PLAY");
			isAutoNext();
		}

		notifyEventChanged(what, subWhat, (Integer) ex);
	}

	@Override
	public void stateChange(int newState) {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void bufferStateChange(int newState) {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			notifyStateChanged();
		};
	};

	private void notifyStateChanged() {
		if (mPlaylistListeners != null) {
			for (PlayEventListener listener : mPlaylistListeners) {
				try {
					listener.notifyStateChanged();
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(TAG, "[notifyStateChanged] " + e.toString());
				}
			}
		}
	}

	/**
	 * For what 2: subWhat 4 with ex 4, or subWhat 3 with ex -4, advances with error tracking;
	 * subWhat 4 with any other ex stops; other subWhat 1, 2 or 3 cases do nothing; any other
	 * subWhat stops. Listeners always receive the event, and an exception in one listener does not
	 * skip the rest.
	 */
	private void notifyEventChanged(int what, int subWhat, int ex) {
		SDKLog.w(TAG, "notifyEventChanged what = " + what + ",subWhat = "
				+ subWhat + ",ex = " + ex);

		if (what == 2) {// 如果播放失败，进行播放下一首
			if (subWhat == 4) { // 跳下一首出错
				if (ex == 4) {
					autoNext(true);
				} else { // 其它情况停止播放
					setStopState();
				}
			} else if (subWhat == 3
					|| subWhat == 1
					|| subWhat == 2) {
				if (subWhat == 3
						&& ex == -4) {
					autoNext(true);
				}
			}else{
				setStopState();
			}
		}

		if (mPlaylistListeners != null) {
			for (PlayEventListener listener : mPlaylistListeners) {

				try {
					listener.notifyEvent(what, subWhat, ex);
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(TAG, "[notifyEventChanged] " + e.toString());
				}
			}
		}
	}

	private void notifyPlayModeChanged() {
		if (mPlaylistListeners != null) {
			for (PlayEventListener listener : mPlaylistListeners) {
				try {
					listener.notifyPlayModeChanged();
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(TAG, "[notifyPlayModeChanged] " + e.toString());
				}
			}
		}
	}

	/**
	 * Reports an error code as what, with subWhat 0 and a text tag.
	 */
	private void notifyBackEventChanged(int what, String ex) {
		if (mPlaylistListeners != null) {
			for (PlayEventListener listener : mPlaylistListeners) {
				try {
					listener.notifyBackEvent(what, 0, ex);
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(TAG, "[notifyBackEventChanged] " + e.toString());
				}
			}
		}
	}

	private void notifyPlaylistChanged() {
		if (mPlaylistListeners != null) {
			for (PlayEventListener listener : mPlaylistListeners) {
				try {
					listener.notifyPlaylistChanged();
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(TAG, "[notifyPlaylistChanged] " + e.toString());
				}
			}
		}
	}

	private void notifyPlaySongChanged() {
		if (mPlaylistListeners != null) {
			for (PlayEventListener listener : mPlaylistListeners) {
				try {
					listener.notifyPlaySongChanged();
				} catch (Exception e) {
					e.printStackTrace();
					SDKLog.e(TAG, "[notifyPlaySongChanged] " + e.toString());
				}
			}
		}
	}

	/**
	 * stopLogic always returns 0, so this returns 0 after forcing state 6 and posting a state
	 * change.
	 */
	public int stop(boolean needFade) {
		int r = stopLogic(needFade);
		setStopState();
		return r;
	}

	/**
	 * 停止播放
	 * 
	 * @return
	 */
	private int stop() {
		return stop(false);
	}

	/**
	 * 停止播放
	 */
	private void setStopState() {
		mPlayState = 6;
		stateChange(mPlayState);// 设置停止播放状态
	}

	private int stopLogic(boolean needFade) {
		mAudioPlayerManger.stop(needFade);
		return 0;
	}

	public void handleExit() {
		mAudioPlayerManger.handleExit();
	}

	/**
	 * 暂停播放
	 * 
	 * @return
	 */
	public int pause() {
		// Allowed only while the helper reports playing or buffering, otherwise 21.
		int rst = 0;
		try {
			if (!PlayStateHelper.isPlayingForUI() && !PlayStateHelper.isBufferingForUI()) {
				rst = 21;
				return rst;
			}
			mAudioPlayerManger.pause(true);
			rst = 0;
		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "pause");
				// 如果失败
			}
		}
		return rst;
	}

	/**
	 * seek播放
	 * 
	 * @return
	 */
	public long seek(long s) {
		if (safeAnchor) {// 保证在半秒内以完整的歌单播放
			safeAnchor = false;
			enableNextSafeAnchor();
		} else {
			SDKLog.e(TAG, "play-->safeAnchor = false when seek");
			return getCurrTime();
		}

		return mAudioPlayerManger.seek((int) s);
	}

	/**
	 * 播放指定位置的歌曲
	 * 
	 * @param pos
	 *            指定位置
	 * @return
	 */
	public int playPos(int pos) {
		return playPosSafe(pos, false);
	}

	/**
	 * Out-of-range positions return 11. For the focused position it resumes if paused, then
	 * replays only when the player is not playing, else returns 19. Another position moves the
	 * focus, and the list's shuffle focus too in modes 104 and 105.
	 */
	private int playPosSafe(int pos, boolean safePlay) {
		int rst = 11;
		SDKLog.w(TAG, "playPosSafe------------------>1");
		synchronized (mListLock) {
			if (pos < 0 || pos >= mPlayList.size()) {
				// 播放位置不正确
				notifyBackEventChanged(rst, "playPosSafe PLAY_ERR_PLAYPOS_ERR");
				return rst;
			}
		}
		SDKLog.w(TAG, "playPosSafe------------------>2");
		if (pos == mPlayFocus) {

			if (getPlayState() == 5
					|| getPlayState() == 501) {// 如果处于暂停状态
				resume();// 恢复播放
			}
			if (!mAudioPlayerManger.isPlaying()) {
				rst = safePlay();
			} else {
				rst = 19;
			}

		} else {
			SDKLog.w(TAG, "playPosSafe------------------>3");
			if (mPlayMode == 105
					|| mPlayMode == 104) {
				mPlayList.setPlayFocus(pos);
			}
			mPlayFocus = pos;

			if (safePlay) {
				SDKLog.w(TAG, "playPosSafe------------------>4");
				rst = safePlay();
			} else {
				SDKLog.w(TAG, "playPosSafe------------------>5");
				rst = play();
			}
		}
		return rst;
	}

	/**
	 * 播放状态
	 * 
	 * @return
	 */
	public int getPlayState() {
		return mPlayState == 1003 ? mAudioPlayerManger
				.getPlayState() : mPlayState;
	}

	/**
	 * 总长度
	 * 
	 * @return
	 */
	public long getTotalLength() {
		return PlayStateHelper.isStopedForUI(getPlayState()) ? 0 : mAudioPlayerManger
				.getTotalLen();
	}

	/**
	 * 当前缓冲长度
	 * 
	 * @return
	 */
	public long getBufferLength() {
		return PlayStateHelper.isStopedForUI(getPlayState()) ? 0 : mAudioPlayerManger
				.getBufferLen();
	}

	/**
	 * 当前缓冲百分比
	 * 
	 * @return
	 */
	public int getBufferPercent() {
		return 0;
	}

	/**
	 * 执行播放的时间
	 * 
	 * @return
	 */
	public long getCurrTime() {
		return mAudioPlayerManger.getCurrTime();
	}

	/**
	 * 当前歌曲长度
	 * 
	 * @return
	 */
	public long getDuration() {
		return PlayStateHelper.isStopedForUI(getPlayState()) ? 0 : mAudioPlayerManger
				.getDuration();
	}

	/**
	 * 获取下一首歌曲播放位置
	 * 
	 * @return -1 无下一首
	 */
	@SuppressWarnings("unused")
	private int getNextPlayPos() {
		int nextPos = mPlayFocus;
		switch (mPlayMode) {
		case 101:
			nextPos++;
			break;
		case 103:
			nextPos++;
			if (nextPos > mPlayList.size() || nextPos < 0) {
				nextPos = 0;
			}
			break;
		case 104:
			synchronized (mListLock) {
				if (mPlayFocus == mPlayList.size() - 1) {
					nextPos = mPlayList.size();
				} else {
					nextPos = mPlayList.calculateNextShufflePlayPos(mCurSong);
				}
			}
			break;
		case 105:
			synchronized (mListLock) {
				nextPos = mPlayList.calculateNextShufflePlayPos(mCurSong);
			}
			break;
		default:// 未知类型不执行播放
			nextPos = -1;
			break;
		}
		return nextPos;
	}

	/**
	 * 退出播放程序
	 */
	public void exit() {
		handleExit();
		stop();
	}

	/**
	 * 清空播放列表
	 * 
	 * @return
	 */
	public int clearPlayList() {
		int rst = 0;
		try {
			playListEnd();
			synchronized (mListLock) {
				mPlayList.clearList();
			}
			mPlayFocus = -1;
			mCurSong = null;
			notifyPlaylistChanged();
			rst = 0;
		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "\u5a13\u546f\u608a");// 如果失败
			}
		}
		return rst;
	}

	/**
	 * 播放停止下的删除列表
	 * 
	 * @param mMutilChoiceSongList
	 */
	public void eraseMutilSongs(ArrayList<SongInfomation> mMutilChoiceSongList) {
		if (null != mMutilChoiceSongList && mMutilChoiceSongList.size() > 0) {
			for (int i = mMutilChoiceSongList.size(); i > 0; i--) {
				SongInfomation song = mMutilChoiceSongList.get(i - 1);
				erase(song);
			}
		}
	}

	/**
	 * 获取播放文件码率
	 * 
	 * @return
	 */
	public int getSongBitRate() {
		return mAudioPlayerManger.getSongBitRate();
	}

	public void setSongBitRate(int bitRate) {
		mAudioPlayerManger.setSongBitRate(bitRate);
	}

	/**
	 * 从列表中删除指定歌曲
	 * 
	 * @param song
	 */
	public void erase(SongInfomation song) {
		mPlayErrSongList.clear();
		int pos = getSongPos(song);
		if (pos >= 0) {
			if (song != null && song.equals(mCurSong)) {// 删除正在播放的歌曲

				boolean isErase = false;

				int p = -1;
				synchronized (mListLock) {
					isErase = mPlayList.erase(pos);
				}
				if (isErase) {
					if (PlayStateHelper.isPlayingForUI(getPlayState())) {
						stop();
						int size;
						synchronized (mListLock) {
							size = mPlayList.size();
						}
						if (size <= 0) {
							mPlayFocus = -1;
							mCurSong = null;
							notifyPlaySongChanged();
							notifyPlaylistChanged();
							return;
						} else {
							synchronized (mListLock) {
								if (getPlayMode() == 103
										|| getPlayMode() == 101) {
									p = pos % mPlayList.size();
								} else {
									p = getNextShufflePlayPos();
								}
							}
						}
						// playPos goes through the anchor, so this replay can get code 10.
						playPos(p);
					} else {
						int size;
						synchronized (mListLock) {
							size = mPlayList.size();
						}
						if (size > 0) {
							synchronized (mListLock) {
								p = pos % mPlayList.size();
							}
						}
						mPlayFocus = p;
						if (mPlayFocus != -1) {
							synchronized (mListLock) {
								mCurSong = mPlayList.getSongByPos(mPlayFocus);
							}
						} else {
							mCurSong = null;
						}
						stop();
						notifyPlaySongChanged();
					}
				}
			} else {
				synchronized (mListLock) {
					mPlayList.erase(pos);
					mPlayFocus = getSongPos(mCurSong);
				}
			}
			notifyPlaylistChanged();
		}
	}

	/**
	 * 切换高音质
	 * 
	 * @param quality
	 *            音质
	 * @return
	 */
	public int playHigherQuality(int quality) {
		int rst = 0;
		try {
			if (safeAnchor) {
				SDKLog.e(TAG, "playHQ-->safeAnchor = false");
				safeAnchor = false;
				enableNextSafeAnchor();
				rst = playLogic(mCurSong);
			} else {
				rst = 10;
			}
		} finally {
			if (rst != 0) {
				notifyBackEventChanged(rst, "\u93be\ue15f\u6581HQ");// 如果失败
			}
		}
		return rst;
	}

	/**
	 * 获取指定歌曲位置
	 * 
	 * @param song
	 * @return
	 */
	public int getSongPos(SongInfomation song) {
		synchronized (mListLock) {
			return mPlayList.getSongPos(song);
		}
	}

	/**
	 * 获取指定位置的歌曲
	 * 
	 * @param pos
	 * @return
	 */
	public SongInfomation getSongByPos(int pos) {
		synchronized (mListLock) {
			return mPlayList.getSongByPos(pos);
		}
	}

	/**
	 * 追加歌单
	 * 
	 * @param playList
	 */
	public void addToList(PlayListInfo playList) {
		if (null == playList || playList.size() <= 0) {
			return;
		}
		synchronized (mListLock) {// 需要同步列表
			// 插入列
			mPlayList
					.addToPlayList(
							playList.getPlayList(),
							mPlayList.size(),
							mPlayMode == 105
									|| mPlayMode == 104);

			notifyPlaylistChanged();
		}

	}

	/**
	 * 把当前歌曲下一首歌曲
	 * 
	 * @param song
	 */
	public void addToNext(SongInfomation song) {

		ArrayList<SongInfomation> songList = new ArrayList<SongInfomation>();
		songList.add(song);

		synchronized (mListLock) {
			if (mPlayMode == 105
					|| mPlayMode == 104) {
				mPlayList.addToPlayList(songList, mPlayList.size(), true);

				int next = getNextShufflePlayPos();
				mPlayList.exchangeSong(next, getSongPos(song));
			} else {
				song.setNextSong(true);
				mPlayList.addToPlayList(songList, mPlayFocus + 1, false);
			}
		}
		notifyPlaylistChanged();
	}

	/**
	 * 判断歌单是否是正在播放歌单
	 * 
	 * @param playList
	 * @return
	 */
	public boolean isSongInfoInSamePlayList(PlayListInfo playList) {
		boolean isSamePlayList = false;
		if (null != playList) {
			synchronized (mListLock) {
				isSamePlayList = playList.equals(mPlayList);
			}
		}
		return isSamePlayList;
	}

	/**
	 * 大约判定歌单是否相等
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	private boolean listSimpleCompare(ArrayList<SongInfomation> list1,
			ArrayList<SongInfomation> list2, boolean weakcompare) {
		if (list1 == null || list2 == null) {
			return false;
		}
		if (list1.size() > 0 && list2.size() > 0 && list1.get(0) != null) {
			if (!list1.get(0).equals(list2.get(0))) {
				return false;
			}
		}

		boolean rst;
		if (weakcompare) {
			rst = list1.containsAll(list2);
		} else {
			rst = list1.containsAll(list2) && list2.containsAll(list1);
		}
		return rst;
	}

	/**
	 * 删除操作，只删除一首歌曲
	 * 
	 * @param list
	 */
	public void deleteSong(PlayListInfo list) {
		if (null == list || list.size() <= 0) {
			return;
		}
		SongInfomation songInfo = list.getSongByPos(0);
		if (null != songInfo) {
			erase(songInfo);
		}
	}

	/**
	 * Exceptions from the player are ignored.
	 */
	public void setVolume(float vol) {
		try {
			mAudioPlayerManger.setVolume(vol);
		} catch (Exception e) {
		}
	}

	public int getSessionId() {
		return null != mAudioPlayerManger ? mAudioPlayerManger.getSessionId()
				: 0;
	}

	public AudioInformation getCurrentAudioInformation() {

		return null != mAudioPlayerManger ? mAudioPlayerManger
				.getCurrentAudioInformation() : null;
	}

}
