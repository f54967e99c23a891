/*
 * Puts the DeviceMusicPlayer singleton behind one shared helper that starts the music SDK,
 * forwards player controls and sends player events to registered MusicEventHandleInterface
 * listeners as int codes. programStart must store a Context before the first getInstance, because
 * the constructor passes that static context to QQMusicManager.init. The constructor wires the
 * log, event and error listeners at once. The URL handler and the progress relay are attached only
 * when the service connects. A disconnect removes the relay and calls destroy, which exits the SDK
 * and clears the singleton, so the next getInstance builds a new helper.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qqmusicsdk.player.playlist.IHandleUrlInterface;
import com.tencent.qqmusicsdk.protocol.MusicPlayer;
import com.tencent.qqmusicsdk.protocol.PlayEvent;
import com.tencent.qqmusicsdk.protocol.QQMusicManager;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicPlayerHelper {

    private static final String TAG = "MusicPlayerHelper";
    private static MusicPlayerHelper sInstance = null;
    /**
     * Copy-on-write: each delivery loop walks a snapshot, so listeners may register or unregister
     * from inside updateMusicPlayEvent without breaking the loop.
     */
    private CopyOnWriteArrayList<MusicEventHandleInterface> mMusicEventHandleInterface =
            new CopyOnWriteArrayList<MusicEventHandleInterface>();

    private DeviceMusicPlayer mMusicPlayer;

    /**
     * Static and set only by programStart; it stays null if programStart was never called.
     */
    private static Context mContext;
    /**
     * Set only by playSongs(list, pos, shuffle) and read only by getPlaySong as a gate.
     */
    private ArrayList<SongInfomation> mCurrPlaylist;
    private Handler mHandler;

    /**
     * The helper's own codes, sent through the same updateMusicPlayEvent call as the SDK's
     * PlayEvent codes.
     */
    public static final int EVENT_PROGRESS_UPDATE = 100;
    public static final int EVENT_SONG_START_PLAY = 101;
    public static final int EVENT_SONG_PLAY_COMPLETE = 102;
    public static final int EVENT_SDK_INIT_COMPLETE = 103;


    public MusicPlayerHelper() {
        mMusicPlayer = DeviceMusicPlayer.getInstance();
        initPlayerLog();
        initEventListener();
        initErrorlistener();
        QQMusicManager.init(mContext, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                initUrlHandler();
                // Registers changeInterface on the player, so each progress tick from the SDK
                // reaches the listeners as EVENT_PROGRESS_UPDATE.
                MusicPlayerHelper.getInstance().addProgressInterface(changeInterface);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MusicPlayerHelper.getInstance().removeProgressInterface(changeInterface);
                // Ends the SDK and drops the singleton, so a reconnect needs a fresh getInstance.
                destroy();
            }
        });
    }

    public static void programStart(Context context) {
        mContext = context;
    }

    /**
     * The first call runs the constructor, which starts SDK initialisation and binding.
     */
    public static MusicPlayerHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MusicPlayerHelper();
        }
        return sInstance;
    }

    public void setHandler(Handler handle) {
        mHandler = handle;
    }

    private void initPlayerLog() {
        // Forwards SDK log lines to android.util.Log at the same level and tag.
        QQMusicManager.registerLogListener(new QQMusicManager.LogListener() {

            @Override
            public void i(String tag, String msg) {
                Log.i(tag, msg);

            }

            @Override
            public void d(String tag, String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void v(String tag, String msg) {
                Log.v(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Log.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Log.e(tag, msg);
            }

        });
    }

    /**
     * An instance field initializer runs before the constructor body, so this object already
     * exists when the connection callbacks hand it to the player.
     */
    MusicPlayer.ProgressMainInterface changeInterface = new MusicPlayer.ProgressMainInterface() {

        @Override
        public void progressChanged() {
            for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                mehi.updateMusicPlayEvent(EVENT_PROGRESS_UPDATE);
            }
        }
    };

    //初始化播放监听器
    private void initEventListener() {
        // The five *Change callbacks are passed on as the SDK's PlayEvent codes.
        mMusicPlayer.registerEventListener(new MusicPlayer.EventListener() {

            @Override
            public void onSeekChange() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(PlayEvent.EVENT_SEEK_CHANGE);
                }
            }

            @Override
            public void onPlaySongChange() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(PlayEvent.EVENT_PLAY_SONG_CHANGE);
                }
            }

            // Play start is reported with the helper's own EVENT_SONG_START_PLAY rather than a
            // PlayEvent code.
            @Override
            public void onPlayStart() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(EVENT_SONG_START_PLAY);
                }
            }

            @Override
            public void onPlayStateChange() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(PlayEvent.EVENT_PLAY_STATE_CHANGE);
                }
            }

            @Override
            public void onPlayModeChange() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(PlayEvent.EVENT_PLAY_MODE_CHANGE);
                }
            }

            @Override
            public void onPlayListChange() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(PlayEvent.EVENT_PLAY_LIST_CHANGE);
                }
            }
        });

        // Reached through DeviceMusicPlayer.notifyEvent when the service sends subtype 1.
        mMusicPlayer.setOnCompletionListener(new DeviceMusicPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(EVENT_SONG_PLAY_COMPLETE);
                }
            }
        });

        // Runs at the end of DeviceMusicPlayer.init, after the event callback registration was
        // attempted.
        mMusicPlayer.setOnSDKInitCompletionListener(new DeviceMusicPlayer.OnSDKInitCompletionListener() {
            @Override
            public void onCompletion() {
                for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
                    mehi.updateMusicPlayEvent(EVENT_SDK_INIT_COMPLETE);
                }
            }
        });
    }

    private void initErrorlistener() {
        // Player errors are received here and not passed on to any listener.
        mMusicPlayer.registerErrorListener(new MusicPlayer.ErrorListener() {

            @Override
            public void onError(int what, int extra, String msg) {
            }
        });
    }

    private void initUrlHandler() {
        // Every song is allowed, and the URL played is the one the SongInfomation already holds;
        // both fallback hooks return null.
        mMusicPlayer.setHandleUrlinterface(new IHandleUrlInterface.Stub() {
            @Override
            public boolean canPlay(SongInfomation songInfomation)
                    throws RemoteException {
                return true;
            }

            @Override
            public String onChangeHost(int respCode, int songRate,
                                       SongInfomation songInfomation, String playUrl)
                    throws RemoteException {
                return null;
            }

            @Override
            public String onHandleUrl(SongInfomation songInfo) throws RemoteException {
                String url = songInfo.getUrl();
                return url;
            }

            @Override
            public String onLowdownQuality(int songRate, SongInfomation songInfomation)
                    throws RemoteException {
                return null;
            }
        });
    }

    //注册监听音乐状态回调接口，业务层实现
    public void registerInterface(MusicEventHandleInterface in) {
        // There is no duplicate check: an object registered twice receives every event twice and
        // needs two unregister calls.
        if (mMusicEventHandleInterface != null) {
            mMusicEventHandleInterface.add(in);
        }
    }

    //解注册播放回调
    public void unregisterInterface(MusicEventHandleInterface in) {
        if (mMusicEventHandleInterface != null) {
            // Removing a listener that was never added does nothing. remove(Object)
            // drops only the first match, so one call undoes one registration.
            if (mMusicEventHandleInterface.contains(in)) {
                mMusicEventHandleInterface.remove(in);
            }
        }
    }

    /**
     * Passes straight through to the player's own progress listener list.
     */
    public void addProgressInterface(MusicPlayer.ProgressMainInterface changeInterface) {
        mMusicPlayer.addProgressInterface(changeInterface);
    }

    public void removeProgressInterface(MusicPlayer.ProgressMainInterface changeInterface) {
        mMusicPlayer.removeProgressInterface(changeInterface);
    }

    /**
     * Uses EVENT_PLAY_LIST_CHANGE, the same code onPlayListChange sends.
     */
    public void notifyPlaylistChange() {
        for (MusicEventHandleInterface mehi : mMusicEventHandleInterface) {
            mehi.updateMusicPlayEvent(PlayEvent.EVENT_PLAY_LIST_CHANGE);
        }
    }
    //结束播放
    public void destroy() {
        // Only the helper singleton is cleared; DeviceMusicPlayer keeps its own instance, so a new
        // helper reuses the same player.
        QQMusicManager.exit();
        sInstance = null;
    }

    public int getPlayPosition() {
        return mMusicPlayer.getPlayPosition();
    }

    public int getPlayState() {
        return mMusicPlayer.getPlayState();
    }

    public int getPlayMode() {
        return mMusicPlayer.getPlayMode();
    }

    public void setPlayMode(int mode) {
        mMusicPlayer.setPlayMode(mode);
    }

    public SongInfomation getPlaySong() {
        // Returns null until playSongs has stored a non-empty list, even if playSong has already
        // started a single track.
        if (mCurrPlaylist == null || mCurrPlaylist.size() == 0) {
            return null;
        }
        return mMusicPlayer.getPlaySong();
    }

    public boolean isPlaying() {
        return mMusicPlayer.isPlaying();
    }

    public void playSongs(ArrayList<SongInfomation> songList, int playPos, boolean shuffle) {
        // Acts as a bounds check: a playPos outside 0..size-1 throws IndexOutOfBoundsException
        // before the playlist field is replaced.
        SongInfomation songInfo = songList.get(playPos);
        // The list is kept by reference, so later changes the caller makes to it also show up
        // here.
        mCurrPlaylist = songList;
        mMusicPlayer.playSongList(songList, playPos, shuffle ? 104 : 103);

    }

    public void playSongs(ArrayList<SongInfomation> songList, int playPos) {
        playSongs(songList, playPos, false);
    }

    /**
     * Does not touch mCurrPlaylist, so getPlaySong keeps answering from the last playSongs list or
     * returns null.
     */
    public void playSong(SongInfomation songInfo) {
        mMusicPlayer.playSong(songInfo);
    }

    public void play() {
        mMusicPlayer.play();
    }

    public void playPos(int pos) {
        mMusicPlayer.playPos(pos);
    }

    public void resume() {
        mMusicPlayer.resume();
    }

    public void pause() {
        mMusicPlayer.pause();
    }

    public void stop() {
        mMusicPlayer.stop();
    }

    public void playNext() {
        mMusicPlayer.playNext();
    }

    public void playPrev() {
        mMusicPlayer.playPrev();
    }

    public void setSoundEffect(int seq) {
        mMusicPlayer.setSoundEffect(seq);
    }

    public long getBufferLength() {
        return mMusicPlayer.getBufferLength();
    }

    public long getTotalLength() {
        return mMusicPlayer.getTotalLength();
    }

    public long getCurrTime() {
        return mMusicPlayer.getCurrTime();
    }

    public long getTotalTime() {
        return mMusicPlayer.getTotalTime();
    }

    public void seek(long ms) {
        mMusicPlayer.seek(ms);
    }

    public int getAudioSessionId() {
        return mMusicPlayer.getAudioSessionId();
    }

    public float getBufferPercent() {
        // Float division, for example 300 buffered of 1200 gives 0.25. A total length of 0 gives
        // Infinity, or NaN when both values are 0.
        return (float) mMusicPlayer.getBufferLength() / mMusicPlayer.getTotalLength();
    }
    /**
     * Returns the same value as getTotalTime.
     */
    public long getDuration(){
        return mMusicPlayer.getTotalTime();
    }
}
