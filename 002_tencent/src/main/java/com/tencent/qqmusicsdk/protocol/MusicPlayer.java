/*
 * Client-side facade over a bound remote player service, kept as one lazily created instance.
 * Commands such as play, pause, seek or playlist edits go through
 * QQMusicServiceBindHelper.sService. Each is skipped when the service is not open, and remote
 * failures are printed rather than thrown. The service reports back through a callback stub.
 * Error, seek and start events go straight to registered listeners. State, song, playlist and mode
 * changes are posted to a Handler, which first refreshes a local cache of those values and then
 * notifies event listeners. The getters for position, state, mode, song and playlist read that
 * cache, so init must run after the service is bound for callbacks and cached values to exist.
 */
package com.tencent.qqmusicsdk.protocol;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.qqmusicsdk.player.listener.ProgressInterface;
import com.tencent.qqmusicsdk.player.playlist.IHandleUrlInterface;
import com.tencent.qqmusicsdk.player.playlist.PlayEventListener;
import com.tencent.qqmusicsdk.player.playlist.PlayListInfo;
import com.tencent.qqmusicsdk.sdklog.ILogInterface;
import com.tencent.qqmusicsdk.service.ISpecialNeedInterface;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicPlayer {

	private static final String TAG = "MusicPlayer";

	/**
	 * Message codes for the background handler; each one selects which cached value is refreshed
	 * before listeners hear of the change.
	 */
	private static final int MSG_PLAY_STATE_CHANGE = 100;
	private static final int MSG_PLAY_SONG_CHANGE = 101;
	private static final int MSG_PLAY_LIST_CHANGE = 102;
	private static final int MSG_PLAY_MODE_CHANGE = 103;

	/**
	 * Lazily created by getInstance and cleared by programExit. After that, the next getInstance
	 * builds a fresh player whose callbacks are not registered until init runs again.
	 */
	private static MusicPlayer sInstance = null;
	/**
	 * Stored by programStart and set back to null by programExit.
	 */
	private static Context mContext = null;
	/**
	 * Set to true only inside updateAll, when the state read from the service equals 4.
	 */
	private boolean mHaveEverPlaySongs = false;

	/**
	 * Cached copy of the service's state. It is written only by the update methods on the
	 * handler's thread and by updateAll, and read by the plain getters below. Until one of them
	 * runs it holds 0 or null.
	 */
	private int mCurrPlayPosition;
	private SongInfomation mCurrPlaySong;
	private PlayListInfo mCurrPlaylist;
	private int mCurrPlayState;
	private int mCurrPlayMode;
	/**
	 * Guards mProgressMainInterfaces, which is a plain ArrayList, so adds, removes and the
	 * dispatch loop all take this lock to see a consistent list.
	 */
	private final Object mProgressMainListenerLock = new Object();
	// Copy-on-write: listeners are added and removed on the main thread while service events
	// iterate them on a binder thread.
	private CopyOnWriteArrayList<EventListener> mEventListener = new CopyOnWriteArrayList<EventListener>();
	private CopyOnWriteArrayList<ErrorListener> mErrorListener = new CopyOnWriteArrayList<ErrorListener>();
	private ArrayList<ProgressMainInterface> mProgressMainInterfaces = new ArrayList<ProgressMainInterface>();

	/**
	 * Only records the context in a static field; nothing else happens here.
	 */
	public static void programStart(Context c) {
		mContext = c;
	}

	/**
	 * 应用进程退出时掉用。用于释放资源
	 */
	public static void programExit() {
		// Unregisters callbacks from the service through destroy, then drops both statics so the
		// next getInstance starts from an empty cache.
		sInstance.destroy();
		mContext = null;
		sInstance = null;
	}
	
	/**
	 * 获取MusicPlayer的单例
	 * @return
	 */
	public static MusicPlayer getInstance() {
		// The Handler field is built while the instance is constructed. The first caller's thread
		// therefore needs a Looper, and it becomes the thread on which cached state is refreshed
		// and listeners are told of changes.
		if (sInstance == null) {
			sInstance = new MusicPlayer();
		}
		return sInstance;
	}

	/**
	 * Forwards each log call to whatever QQMusicManager.getLogListener returns; this class also
	 * calls the stub directly for its own messages.
	 */
	private ILogInterface mLogInterface = new ILogInterface.Stub() {

		@Override
		public void i(String tag, String logStr)
				throws RemoteException {
			QQMusicManager.getLogListener().i(tag, logStr);
		}

		@Override
		public void w(String tag, String logStr)
				throws RemoteException {
			QQMusicManager.getLogListener().w(tag, logStr);
		}

		@Override
		public void d(String tag, String logStr)
				throws RemoteException {
			QQMusicManager.getLogListener().d(tag, logStr);
		}

		@Override
		public void e(String tag, String logStr)
				throws RemoteException {
			QQMusicManager.getLogListener().e(tag, logStr);
		}

		@Override
		public void v(String tag, String logStr)
				throws RemoteException {
			QQMusicManager.getLogListener().v(tag, logStr);
		}
	};

	/**
	 * Callback stub handed to the service in init and withdrawn in destroy.
	 */
	private PlayEventListener mPlayEventListener = new PlayEventListener.Stub() {

		@Override
		public void notifyEvent(int event, int what, int extra)
				throws RemoteException {

			// 2、3 为错误事件，10 为 seek 完成，13 为开始播放
			if (event == 2 || event == 3) {
				// Error, seek and start events are delivered on the thread the service calls this
				// stub on, not through the handler, and no cache refresh happens for them. Any
				// other event code is dropped. For errors the int extra is turned into text, so an
				// extra of 7 reaches onError as "7".
				for (ErrorListener iface : mErrorListener) {
					iface.onError(event, what, String.valueOf(extra));
				}
			} else if (event == 10) {
				for (EventListener iface : mEventListener) {
					iface.onSeekChange();
				}
			} else if (event == 13) {
				for (EventListener iface : mEventListener) {
					iface.onPlayStart();
				}
			}
		}

		@Override
		public void notifyBackEvent(int event, int what, String extra)
				throws RemoteException {
			// Unlike notifyEvent, every event code here is treated as an error and passed on with
			// its string unchanged.
			for (ErrorListener iface : mErrorListener) {
				iface.onError(event, what, extra);
			}
		}

		@Override
		public void notifyStateChanged() throws RemoteException {
			// Only a message is posted here. The cache refresh and listener calls happen later in
			// handleMessage on the handler's thread, so this callback makes no remote calls of its
			// own.
			Message msg = mBackgroundHandler
					.obtainMessage(MSG_PLAY_STATE_CHANGE);
			mBackgroundHandler.sendMessage(msg);
		}

		@Override
		public void notifyPlaylistChanged() throws RemoteException {
			Message msg = mBackgroundHandler
					.obtainMessage(MSG_PLAY_LIST_CHANGE);
			mBackgroundHandler.sendMessage(msg);
		}

		@Override
		public void notifyPlaySongChanged() throws RemoteException {
			Message msg = mBackgroundHandler
					.obtainMessage(MSG_PLAY_SONG_CHANGE);
			mBackgroundHandler.sendMessage(msg);
		}

		@Override
		public void notifyPlayModeChanged() throws RemoteException {
			Message msg = mBackgroundHandler
					.obtainMessage(MSG_PLAY_MODE_CHANGE);
			mBackgroundHandler.sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that created
	 * the singleton.
	 */
	private Handler mBackgroundHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PLAY_STATE_CHANGE:
				// The cache is refreshed before listeners run, so a listener that calls
				// getPlayState inside onPlayStateChange sees the new value. Swapping these two
				// steps would hand listeners stale data.
				updatePlayState();

				for (EventListener iface : mEventListener) {
					iface.onPlayStateChange();
				}
				break;
			case MSG_PLAY_SONG_CHANGE:
				// Refreshes position and song, and the whole playlist only when its size has
				// changed.
				updatePlaySong();

				for (EventListener iface : mEventListener) {
					iface.onPlaySongChange();
				}
				break;
			case MSG_PLAY_LIST_CHANGE:
				// Playlist changes re-read the position and current song as well as the list
				// itself.
				updatePlaylist();

				for (EventListener iface : mEventListener) {
					iface.onPlayListChange();
				}
				break;
			case MSG_PLAY_MODE_CHANGE:
				updatePlayMode();

				for (EventListener iface : mEventListener) {
					iface.onPlayModeChange();
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * True once the service has accepted the progress stub; destroy resets it so the next
	 * registration is sent again.
	 */
	private boolean interfaceSet = false;
	private ProgressInterface mProgressInterface = new ProgressInterface.Stub() {

		@Override
		public void progressChanged() throws RemoteException {
			// The lock is held for the whole loop, so adds and removes on other threads wait until
			// dispatch ends. Each listener's exception is caught so one failing listener does not
			// stop the rest.
			synchronized (mProgressMainListenerLock) {
				for (int i = 0; i < mProgressMainInterfaces.size(); i++) {
					try {
						mProgressMainInterfaces.get(i).progressChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * 初始化播放器，获取播放状态
	 */
	public void init() {
		// When the service is not yet open, nothing is registered and this call must be repeated
		// after binding, or no callbacks arrive. In that case updateAll only logs an error.
		if(QQMusicServiceBindHelper.isPlayerServiceOpen()){
			// 服务启动后调用
			try {
				// 把日志接口设置到服务里面
				QQMusicServiceBindHelper.sService
						.registerLogInterface(mLogInterface);
				// 把回调实现注册到服务
				QQMusicServiceBindHelper.sService
						.registerCallback(mPlayEventListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// 更新获取播放器的一系列状态
		updateAll();
	}

	/**
	 * 注册播放器事件监听
	 * 
	 * @param iface
	 */
	public void registerEventListener(EventListener iface) {
		if (mEventListener != null) {
			// There is no duplicate check. Adding the same listener twice makes it receive each
			// event twice, and one unregister call removes only one of the entries.
			mEventListener.add(iface);
		}
	}

	/**
	 * 反注册注册播放器事件监听
	 * 
	 * @param iface
	 */
	public void unregisterEventListener(EventListener iface) {
		if (mEventListener != null && mEventListener.contains(iface)) {
			mEventListener.remove(iface);
		}
	}

	/**
	 * 注册播放器错误相应监听
	 * 
	 * @param iface
	 */
	public void registerErrorListener(ErrorListener iface) {
		if (mErrorListener != null) {
			mErrorListener.add(iface);
		}
	}

	/**
	 * 反注册播放器错误相应监听
	 * 
	 * @param iface
	 */
	public void unregisterErrorListener(ErrorListener iface) {
		if (mErrorListener != null && mErrorListener.contains(iface)) {
			mErrorListener.remove(iface);
		}
	}

	public void registerProgressInterface(boolean isReset) {
		// With isReset false the stub is sent at most once until destroy. interfaceSet turns true
		// only after the remote call succeeds, so a closed service or a failed call leaves it
		// false and the next call tries again.
		if (!interfaceSet || isReset) {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				try {
					QQMusicServiceBindHelper.sService
							.setProgressInterface(mProgressInterface);
					interfaceSet = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addProgressInterface(ProgressMainInterface progressInterface) {
		// Passing true re-sends the progress stub to the service on every add, whether or not it
		// was already set.
		registerProgressInterface(true);
		synchronized (mProgressMainListenerLock) {
			// Null and already-present listeners are ignored, so each listener appears at most
			// once.
			if (progressInterface != null
					&& !mProgressMainInterfaces.contains(progressInterface)) {
				mProgressMainInterfaces.add(progressInterface);
			}
		}
	}
	
	public void removeProgressInterface(ProgressMainInterface progressInterface) {
		synchronized (mProgressMainListenerLock) {
			if (progressInterface != null
					&& mProgressMainInterfaces.contains(progressInterface)) {
				mProgressMainInterfaces.remove(progressInterface);
			}
		}
	}
	
	/**
	 * Passed straight to the service with nothing kept locally; when the service is not open the
	 * call is silently dropped.
	 */
	public void setHandleUrlinterface(IHandleUrlInterface handleUrlinterface) {
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.sethandleUrlinterface(handleUrlinterface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pass-through as setHandleUrlinterface; nothing is stored here.
	 */
	public void setSpecialNeedInterface(ISpecialNeedInterface specialNeedInterface) {
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.setSpecialNeedInterface(specialNeedInterface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从服务反注册回调和进度接口
	 */
	public void destroy() {

		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService
						.unRegisterCallback(mPlayEventListener);
				QQMusicServiceBindHelper.sService
						.removeProgressInterface(mProgressInterface);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Cleared even if the service is closed or the remote call throws, so the next
		// registerProgressInterface call always sends the stub again.
		interfaceSet = false;
	}

	/**
	 * Wraps the songs in a new PlayListInfo and starts playback at pos with the given mode through
	 * MusicPlayerUtil.
	 */
	public void playSongList(List<SongInfomation> playSongs, int pos,
			int playMode) {

		PlayListInfo list = new PlayListInfo();
		list.setPlayList(playSongs);
		
		MusicPlayerUtil.initPlayListAndPlayUsePos(list, pos, playMode);
	}
	
	/**
	 * Same as the three-argument form with the mode fixed at 103, the value the other overloads
	 * here also pass.
	 */
	public void playSongList(List<SongInfomation> playSongs, int pos) {

		PlayListInfo list = new PlayListInfo();
		list.setPlayList(playSongs);
		
		MusicPlayerUtil.initPlayListAndPlayUsePos(list, pos, 103);
	}
	
	
	/*
	 * 歌单播放到指定歌曲
	 */
	public void playSongList(PlayListInfo playList, int songPos){
		// Uses the caller's PlayListInfo as given instead of wrapping a song list.
		MusicPlayerUtil.initPlayListAndPlayUsePos(playList,songPos,103);
	}
	
	
	

	/**
	 * Starts from index 0 with mode 103.
	 */
	public void playSongList(List<SongInfomation> playSongs) {
		PlayListInfo list = new PlayListInfo();
		list.setPlayList(playSongs);
		MusicPlayerUtil.initPlayListAndPlayUsePos(list, 0, 103);
	}

	/**
	 * Builds a one-song playlist and plays it from index 0.
	 */
	public void playSong(SongInfomation song) {
		PlayListInfo list = new PlayListInfo();
		list.setPlayList(song);
		MusicPlayerUtil.initPlayListAndPlayUsePos(list, 0, 103);
	}
	
	public void initPlayListAndPos(List<SongInfomation> playSongs,SongInfomation playSong){
		// Only delegates to MusicPlayerUtil.initPlayList with the list and the chosen song.
		MusicPlayerUtil.initPlayList(playSongs,playSong);
	}

	public void gotoNextSong(boolean force) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.gotoNextSong(force);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Divides the service's current time by 1000 with integer truncation, so 65999 becomes 65;
	 * getCurrTime below returns the undivided value. Returns 0 when the service is closed or the
	 * call fails.
	 */
	public long getCursongTime() {
		long time = 0L;
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				time = QQMusicServiceBindHelper.sService.getCurrTime() / 1000L;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Returns true unless a non-null playlist with at least one song is found, so a missing
	 * playlist or any exception counts as empty. It reads the cached playlist through getPlaylist
	 * rather than asking the service.
	 */
	public boolean isPlaylistSizeZero() {
		boolean result = true;
		try {
			PlayListInfo musicPlayList = MusicPlayer.getInstance().getPlaylist();
			if (musicPlayList != null && musicPlayList.size() > 0) {
				result = false;
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public SongInfomation getCurSong(){
		// Asks the service directly, unlike getPlaySong, which returns the cached song. Returns
		// null when the service is closed or the call fails.
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				return QQMusicServiceBindHelper.sService.getCurSong();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Same remote call as deleteSong(ArrayList), but without the error log when the service is
	 * closed.
	 */
	public void delSongs(ArrayList<SongInfomation> delSongs){
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.eraseMutilSongs(delSongs);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void deleteNotification() {
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.deleteNotification();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void refreshNotification(Notification noti){
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.refreshNotification(noti);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setNeedSaveLastPlayTime(boolean flag){
		if(QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.setNeedSaveLastPlayTime(flag);
			} catch(RemoteException e) {
				e.printStackTrace(); 
			}
		}
	}

	/**
	 * 获取当前播放列表
	 * 
	 * @return
	 */
	public PlayListInfo getCurPlayList() {

		// Goes through the singleton rather than this instance; both are the same object whenever
		// this player came from getInstance.
		return MusicPlayer.getInstance().getPlaylist();
	}

	/**
	 * 获取当前播放的歌曲在当前播放列表的位置
	 * 
	 * @return
	 */
	public int getPlayPosition() {

		// Cached value from the last refresh, not a remote query.
		return mCurrPlayPosition;
	}

	/**
	 * 获取当前播放状态
	 * 
	 * @return
	 */
	public int getPlayState() {
		return mCurrPlayState;
	}

	/**
	 * 获取当前播放模式
	 * 
	 * @return
	 */
	public int getPlayMode() {

		return mCurrPlayMode;
	}

	/**
	 * Only sends the mode to the service. getPlayMode keeps returning the old value until a
	 * mode-change message is handled or updateAll runs.
	 */
	public void setPlayMode(int playMode) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.setPlayMode(playMode);
			} else {
				mLogInterface.e(TAG, "setPlayMode: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前播放的歌曲
	 * 
	 * @return
	 */
	public SongInfomation getPlaySong() {
		// Returns a new object built from the cached song's id and filled by copyFrom, so callers
		// get a distinct instance rather than the cached one. Returns null when nothing is cached.
		SongInfomation infomation = null;
		if (mCurrPlaySong != null) {
			infomation = new SongInfomation(mCurrPlaySong.getId());
			infomation.copyFrom(mCurrPlaySong);
		}
		return infomation;
	}

	/**
	 * Remote lookup by index in the service's list; null when the service is closed or the call
	 * fails.
	 */
	public SongInfomation getSongByPos(int pos) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				return QQMusicServiceBindHelper.sService.getSongByPos(pos);
			} else {
				mLogInterface.e(TAG, "setPlayMode: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取当前播放歌曲的列表信息
	 * 
	 * @return
	 */
	public PlayListInfo getPlaylist() {

		PlayListInfo info = null;

		// Same pattern as getPlaySong: a new PlayListInfo filled by copyPlayList from the cache,
		// or null.
		if (mCurrPlaylist != null) {

			info = new PlayListInfo();
			info.copyPlayList(mCurrPlaylist);
		}

		return info;
	}

	/**
	 * 获取当前播放列表的歌曲列表，尽量不要修改列表里面的歌曲
	 * 
	 * @return
	 */
	public List<SongInfomation> getPlaySongList() {

		List<SongInfomation> songList = null;

		// Unlike getPlaylist, no new PlayListInfo is built; the result comes straight from the
		// cached playlist's getPlayList.
		if (mCurrPlaylist != null) {
			songList = mCurrPlaylist.getPlayList();
		}

		return songList;
	}

	public boolean isPlaying(){
		// Answers from PlayStateHelper, not from the cached mCurrPlayState.
		return PlayStateHelper.isPlayingForUI();
		
	}

	/**
	 * 播放当前歌曲
	 */
	public void play() {
		// Each command below calls the service when it is open and logs an error through
		// mLogInterface when it is not. Any exception is printed instead of being passed to the
		// caller, so callers cannot tell whether a command took effect.
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.play();
			} else {
				mLogInterface.e(TAG, "play: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	

	/**
	 * 恢复播放当前歌曲
	 */
	public void resume() {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.resume();
			} else {
				mLogInterface.e(TAG, "Exception on resume is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停当前歌曲
	 */
	public void pause() {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.pause();
			} else {
				mLogInterface.e(TAG, "pause: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止当前歌曲
	 */
	public void stop() {

		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.stop();
			} else {
				mLogInterface.e(TAG, "stop: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放播放列表指定位置歌曲
	 * 
	 * @param pos
	 */
	public void playPos(int pos) {

		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.playPos(pos);
			} else {
				mLogInterface.e(TAG, "playPos: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放下一首
	 */
	public void playNext() {

		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.next();
			} else {
				mLogInterface.e(TAG, "playNext: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放上一首
	 */
	public void playPrev() {

		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.prev();
			} else {
				mLogInterface.e(TAG, "playPrev: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSoundEffect(int effecType) {

		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.setSoundEffect(effecType);
			} else {
				mLogInterface
						.e(TAG, "setSoundEffect: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSoundEffectIntensity(int effecType, float intensity) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.setSoundEffectIntensity(effecType, intensity);
			} else {
				mLogInterface.e(TAG, "setSoundEffect: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The songs are wrapped in a new PlayListInfo because addToList takes a playlist. The cached
	 * list is not touched here and changes only when a refresh runs.
	 */
	public void addSongList(ArrayList<SongInfomation> songList) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				PlayListInfo playList = new PlayListInfo();
				playList.setPlayList(songList);
				QQMusicServiceBindHelper.sService.addToList(playList);
			} else {
				mLogInterface
						.e(TAG, "addSongList: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one song in a PlayListInfo for the same addToList call.
	 */
	public void addSong(SongInfomation song) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				PlayListInfo playList = new PlayListInfo();
				playList.setPlayList(song);
				QQMusicServiceBindHelper.sService.addToList(playList);
			} else {
				mLogInterface.e(TAG, "addSong: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addToNext(SongInfomation songInfomation) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.addToNext(songInfomation);
			} else {
				mLogInterface.e(TAG, "addSong: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteSong(SongInfomation song) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.deleteSong(song);
			} else {
				mLogInterface.e(TAG, "deleteSong: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteSong(ArrayList<SongInfomation> songList) {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.eraseMutilSongs(songList);
			} else {
				mLogInterface.e(TAG, "deleteSong: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearPlaylist() {
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				QQMusicServiceBindHelper.sService.clearPlayList();
			} else {
				mLogInterface
						.e(TAG, "clearPlaylist: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remote length queries return 0 when the service is closed or the call fails, which callers
	 * cannot tell apart from a real zero.
	 */
	public long getBufferLength() {
		long len = 0L;
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				len = QQMusicServiceBindHelper.sService.getBufferLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	public long getTotalLength() {
		long len = 0L;
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				len = QQMusicServiceBindHelper.sService.getTotalLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * Undivided value from the service; getCursongTime returns it divided by 1000.
	 */
	public long getCurrTime() {
		long time = 0L;
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				time = QQMusicServiceBindHelper.sService.getCurrTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Read from the service's getDuration; 0 when unavailable.
	 */
	public long getTotalTime() {
		long time = 0L;
		try {
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				time = QQMusicServiceBindHelper.sService.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * The position is passed unchanged. Any seek event the service sends afterwards reaches
	 * listeners through notifyEvent, not through this method.
	 */
	public void seek(long position) {
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.seek(position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取下一首歌曲
	 * 
	 * @return
	 */
	public SongInfomation getNextSong() {
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				return QQMusicServiceBindHelper.sService.getNextSong();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 获取上一首歌曲
	 * 
	 * @return
	 */
	public SongInfomation getPreSong() {
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				return QQMusicServiceBindHelper.sService.getPreSong();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public void setPlayQuality(int newQuality) {
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				QQMusicServiceBindHelper.sService.setSongQuality(newQuality);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns 0 when the service is closed or the call fails.
	 */
	public int getAudioSessionId(){
		int sessionId = 0;
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				sessionId = QQMusicServiceBindHelper.sService.getSessionId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return sessionId;
	}
	
	/**
	 * Forwards the path to the service and returns its answer, or null.
	 */
	public AudioInformation getAudioInformation(String sourcePath){
		AudioInformation audioInformation = null;
		if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
			try {
				audioInformation = QQMusicServiceBindHelper.sService.getAudioInformation(sourcePath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return audioInformation;
	}

	/**
	 * Called only from handleMessage; errors and a closed service leave the previous cached value
	 * in place.
	 */
	private void updatePlayState() {
		try {
			mLogInterface.d(TAG, "updatePlayState");
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				mCurrPlayState = QQMusicServiceBindHelper.sService
						.getPlayState();
				mLogInterface.d(TAG, "mCurrPlayStat: " + mCurrPlayState);
			} else {
				mLogInterface.e(TAG, "updatePlayState: QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updatePlaySong() {
		try {
			mLogInterface.d(TAG, "updatePlaySong");
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				mCurrPlayPosition = QQMusicServiceBindHelper.sService
						.getCurPlayPos();
				mCurrPlaySong = QQMusicServiceBindHelper.sService.getPlaySong();

				if (mCurrPlaySong != null) {
					mLogInterface.d(TAG, "mCurrPlayPosition: "
							+ mCurrPlayPosition);
					mLogInterface.d(TAG, "mCurrPlaySong: "
							+ mCurrPlaySong.getName() + ", id:"
							+ mCurrPlaySong.getId());
				} else {
					mLogInterface.d(TAG, "mCurrPlaySong is null!");
				}

				// Refetches the whole playlist only when the cached one exists and its size
				// differs from the service's. For example, a cached list of 10 with a reported
				// size of 11 triggers the fetch, while a same-size change or a null cache does
				// not.
				int songListSize = QQMusicServiceBindHelper.sService
						.getPlayListSize();

				if (mCurrPlaylist != null
						&& songListSize != mCurrPlaylist.size()) {
					mLogInterface.i(TAG, "playlist change!");

					PlayListInfo newPlaylist = QQMusicServiceBindHelper.sService
							.getPlayList();
					mCurrPlaylist = newPlaylist;

				}
			} else {
				mLogInterface.e(TAG, "updatePlaySong QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always replaces the cached playlist, which may become null if the service returns null.
	 */
	private void updatePlaylist() {
		try {
			mLogInterface.d(TAG, "updatePlaylist");
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				mCurrPlayPosition = QQMusicServiceBindHelper.sService
						.getCurPlayPos();
				mCurrPlaySong = QQMusicServiceBindHelper.sService.getPlaySong();

				PlayListInfo newPlaylist = QQMusicServiceBindHelper.sService
						.getPlayList();
				mLogInterface.d(TAG, "mCurrPlayPosition: " + mCurrPlayPosition);
				if (mCurrPlaySong != null) {
					mLogInterface.d(TAG, "mCurrPlaySong: "
							+ mCurrPlaySong.getName() + ", id:"
							+ mCurrPlaySong.getId());
				}

				mCurrPlaylist = newPlaylist;
				if (mCurrPlaylist == null) {
					mLogInterface.d(TAG, "mCurrPlaylist is null!");
				}
			} else {
				mLogInterface.e(TAG, "updatePlaylist QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updatePlayMode() {
		try {
			mLogInterface.d(TAG, "updatePlayMode");
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				mCurrPlayMode = QQMusicServiceBindHelper.sService
						.getPlayMode();

				mLogInterface.d(TAG, "mCurrPlayMode: " + mCurrPlayMode);
			} else {
				mLogInterface.e(TAG, "updatePlayMode QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads all five cached values in one pass; init runs it so getters have data before any
	 * change callback arrives.
	 */
	private void updateAll() {

		try {
			mLogInterface.d(TAG, "updateAll");
			if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
				mCurrPlaySong = QQMusicServiceBindHelper.sService.getPlaySong();
				mCurrPlaylist = QQMusicServiceBindHelper.sService.getPlayList();
				mCurrPlayMode = QQMusicServiceBindHelper.sService.getPlayMode();
				mCurrPlayState = QQMusicServiceBindHelper.sService
						.getPlayState();
				mCurrPlayPosition = QQMusicServiceBindHelper.sService
						.getCurPlayPos();

				// 4 为正在播放状态
				if (mCurrPlayState == 4)
					mHaveEverPlaySongs = true;
			} else {
				mLogInterface.e(TAG, "updateAll QQMusicService is not open!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks for player changes. Song, list, state and mode calls come from the background
	 * handler after the cache refresh, while seek and start calls come straight from the service
	 * callback thread.
	 */
	public interface EventListener {

		/**
		 * 当前播放歌曲改变。
		 */
		public void onPlaySongChange();

		/**
		 * 播放列表改变。
		 */
		public void onPlayListChange();

		/**
		 * 播放状态改变。
		 */
		public void onPlayStateChange();

		/**
		 * 播放模式改变。
		 */
		public void onPlayModeChange();

		/**
		 * 播放进度改变。
		 */
		public void onSeekChange();

		/**
		 * 开始播放 。
		 */
		public void onPlayStart();
	}

	/**
	 * Receives error events. From notifyEvent the detail is the int extra as text; from
	 * notifyBackEvent it is the service's own string.
	 */
	public interface ErrorListener {
		/**
		 * 出现错误
		 * 
		 * @param event
		 * @param what
		 * @param detailMsg
		 */
		void onError(int event, int what, String detailMsg);
	}

	/**
	 * Progress callback fanned out from the service's progress stub; an exception thrown here is
	 * caught and printed, not passed on.
	 */
	public interface ProgressMainInterface {
		public void progressChanged();
	}
}
