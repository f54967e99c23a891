/*
 * Runs the music player as an Android service and exposes its controls to clients through a binder
 * stub, which passes nearly every call to one PlayListManager. onCreate builds that manager,
 * registers an in-process callback on it and starts the helpers, the listeners and the
 * sound-effect module. When playback state changes, the callback shows, refreshes or removes the
 * foreground notification. Static fields hold the client-registered interfaces, the service
 * context and the start id, so code outside this instance can reach them through static getters
 * once onCreate has run. onStartCommand records the start id, and onUnbind or onTaskRemoved stop
 * the service and reset that id.
 */
package com.tencent.qqmusicsdk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.mediaplayer.AudioRecognition;
import com.tencent.mediaplayer.BaseDecoder;
import com.tencent.qqmusicsdk.player.listener.AudioFocusListener;
import com.tencent.qqmusicsdk.player.listener.CallStateListener;
import com.tencent.qqmusicsdk.player.listener.HeadSetPlugListener;
import com.tencent.qqmusicsdk.player.listener.ProgressInterface;
import com.tencent.qqmusicsdk.player.listener.ProgressListener;
import com.tencent.qqmusicsdk.player.playermanager.APlayer;
import com.tencent.qqmusicsdk.player.playermanager.AudioFirstPieceManager;
import com.tencent.qqmusicsdk.player.playermanager.CacheSongManager;
import com.tencent.qqmusicsdk.player.playlist.IHandleUrlInterface;
import com.tencent.qqmusicsdk.player.playlist.PlayEventListener;
import com.tencent.qqmusicsdk.player.playlist.PlayListInfo;
import com.tencent.qqmusicsdk.player.playlist.PlayListManager;
import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.protocol.SongInfomation;
import com.tencent.qqmusicsdk.sdklog.ILogInterface;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.soundeffect.protocol.SoundEffectInterface;
import com.tencent.qqmusicsdk.soundeffect.supersound.SuperSoundManager;
import com.tencent.qqmusicsdk.utils.ApnManager;
import com.tencent.qqmusicsdk.utils.Util4File;
import com.tencent.qqmusicsdk.utils.storage.StorageHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The service is both started and bound; several fields are static so other classes can reach this
 * instance's state without holding a reference to it.
 */
public class QQMusicService extends Service {
    private static final String TAG = "QQPlayerServiceNew";
    /**
     * Stays -1 until onStartCommand stores the latest start id; onUnbind and onTaskRemoved put it
     * back to -1 after calling stopSelf with it.
     */
    private static int mServiceStartId = -1;
    /**
     * Set to this service's own binder stub in onCreate.
     */
    private static IQQMusicServiceInterface sService;
    /**
     * Set by cancelNotification and cleared only when the state becomes playing-for-UI; while it
     * is set, other state changes do not bring the notification back.
     */
    private static boolean mNotiCanceled = false;

    /**
     * The three interfaces below are filled in by clients through the binder and stay null until
     * then; the matching getters throw instead of returning null.
     */
    private static ILogInterface mILogInterface = null;
    private static IHandleUrlInterface mIHandleUrlInterface = null;
    private static ISpecialNeedInterface mISpecialNeedInterface = null;
    private static SoundEffectInterface mSoundEffectInterface = null;
    private CallStateListener mCallStateListener;
    private AudioFocusListener mAudioFocusListener;
    private HeadSetPlugListener mHeadSetPlugListener;
    /**
     * The running service instance, set first in onCreate; getContext returns null before the
     * service has been created.
     */
    private static Service mContext;

    /**
     * Loads the sound-effect class by name through reflection and calls its static no-argument
     * getDefault, then caches the result. If either step fails, it returns null and leaves the
     * cache empty, so the next call tries again; every caller checks for null.
     */
    public static SoundEffectInterface getSoundEffect() {
        if (mSoundEffectInterface == null) {
            Class<?> soundEffect = null;
            try {
                soundEffect = Class.forName("com.tencent.qqmusicsdk.soundeffect.supersound.SuperSoundManager");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                Method get = soundEffect.getMethod("getDefault");
                mSoundEffectInterface = (SoundEffectInterface) get.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mSoundEffectInterface;
    }

    /**
     * Throws a checked Exception rather than returning null when no client has registered, so
     * callers must handle the exception; refreshNotification relies on this to skip the
     * notification.
     */
    public static ILogInterface getLogInterface() throws Exception {
        if (mILogInterface == null) {
            throw new Exception("ILogInterface not registered");
        }
        return mILogInterface;
    }

    public static IHandleUrlInterface getHandleUrlInterface() throws Exception {
        if (mIHandleUrlInterface == null) {
            throw new Exception("ILogInterface not registered");
        }
        return mIHandleUrlInterface;
    }

    /**
     * refreshNotification uses this to get the notification for the current song.
     */
    public static ISpecialNeedInterface getSpecialNeedInterface() throws Exception {
        if (mISpecialNeedInterface == null) {
            throw new Exception("ILogInterface not registered");
        }
        return mISpecialNeedInterface;
    }

    /**
     * Created in onCreate; the binder methods, the state callback and onDestroy all work through
     * this single manager.
     */
    private PlayListManager mMusicListManager;

    /**
     * True only between onStartCommand and the next onUnbind or onTaskRemoved; a service that is
     * only bound and never started reports false.
     */
    public static boolean isServiceRunnning() {
        return mServiceStartId != -1;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKLog.d(TAG, "onCreate");
        mContext = this;
        sService = mBinder;
        Util4File.programStart(mContext);
        ApnManager.programStart(mContext);
        StorageHelper.init(mContext);
        mMusicListManager = new PlayListManager(mContext);
        mMusicListManager.registerListener(mPlayerCallback);
        mCallStateListener = new CallStateListener(this);
        mAudioFocusListener = new AudioFocusListener(this);
        mHeadSetPlugListener = new HeadSetPlugListener(this);
        mHeadSetPlugListener.register();
        // The sound-effect module is initialised only if reflection found it; otherwise the
        // service runs without effects.
        if (getSoundEffect() != null) {
            getSoundEffect().init(mContext);
        }
        ProgressListener.getInstance().startProgressEventHandler();
        MainBroadcastReceiver.getInstance().register(mContext);

        // The service binds to itself with a connection whose callbacks do nothing; the binding
        // keeps it alive while bound, and onTaskRemoved undoes it.
        QQMusicServiceBindHelper.programStart(mContext);
        QQMusicServiceBindHelper.bindToService(mContext, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the start id is
        // stored so that a later stopSelf refers to this start.
        mServiceStartId = startId;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the sound effects and broadcasts the end of the audio-effect session before
        // mMusicListManager.exit, because that broadcast reads the session id from the manager;
        // System.exit then ends the whole process after the service has been torn down.
        SDKLog.d(TAG, "onDestroy");
        if (getSoundEffect() != null) {
            getSoundEffect().deinit();
        }
        closeAudioEffectSession();
        mMusicListManager.exit();
        cancelNotification();
        MainBroadcastReceiver.getInstance().unregister();
        super.onDestroy();
        try {
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on a later bind instead of onBind.
        SDKLog.d(TAG, "onUnbind");
        stopSelf(mServiceStartId);
        mServiceStartId = -1;
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removes the self-binding made in onCreate before stopping, because the service is not
        // destroyed while that binding is held.
        SDKLog.d(TAG, "onTaskRemoved");
        QQMusicServiceBindHelper.unbindFromService(mContext);
        stopSelf(mServiceStartId);
        mServiceStartId = -1;
    }

    /**
     * The binder handed to every client in onBind; almost every method forwards to
     * mMusicListManager and returns its result unchanged.
     */
    private final IQQMusicServiceInterface.Stub mBinder = new IQQMusicServiceInterface.Stub() {

        @Override
        public void registerLogInterface(ILogInterface iLog) throws RemoteException {
            // A null interface, or one without a binder, is ignored, so a registered logger cannot
            // be cleared here; the two setters below accept null, which makes their getters throw
            // again.
            if (iLog != null && iLog.asBinder() != null) {
                mILogInterface = iLog;
            }
        }

        @Override
        public void sethandleUrlinterface(IHandleUrlInterface iHandleUrlInterface) throws RemoteException {
            mIHandleUrlInterface = iHandleUrlInterface;
        }

        @Override
        public void setSpecialNeedInterface(ISpecialNeedInterface iSpecialNeedInterface) throws RemoteException {
            mISpecialNeedInterface = iSpecialNeedInterface;
        }

        @Override
        public void setProgressInterface(ProgressInterface progressInterface) throws RemoteException {
            ProgressListener.getInstance().setProgressInterface(progressInterface);
        }

        @Override
        public void removeProgressInterface(ProgressInterface progressInterface) throws RemoteException {
            ProgressListener.getInstance().removeProgressInterface(progressInterface);
        }

        @Override
        public void registerCallback(PlayEventListener cb) throws RemoteException {
            mMusicListManager.registerListener(cb);
        }

        @Override
        public void unRegisterCallback(PlayEventListener cb) throws RemoteException {
            mMusicListManager.unregisterListener(cb);
        }

        @Override
        public int play() throws RemoteException {
            return mMusicListManager.play();
        }

        @Override
        public int stop() throws RemoteException {
            return mMusicListManager.stop(true);
        }

        @Override
        public int pause() throws RemoteException {
            return mMusicListManager.pause();
        }

        @Override
        public int resume() throws RemoteException {
            return mMusicListManager.resume();
        }

        // prev and next both go through gotoNextSong, passing false for prev and true for next,
        // the same flag that gotoNextSong below forwards as is.
        @Override
        public int prev() throws RemoteException {
            return mMusicListManager.gotoNextSong(false);
        }

        @Override
        public int next() throws RemoteException {
            return mMusicListManager.gotoNextSong(true);
        }

        @Override
        public long seek(long vInc) throws RemoteException {
            return mMusicListManager.seek(vInc);
        }

        @Override
        public int playPos(int posFocus) throws RemoteException {
            return mMusicListManager.playPos(posFocus);
        }

        // Same call as initPlayListAndPlay below.
        @Override
        public int setPlayList(PlayListInfo PlayListInfo, SongInfomation firstPlaySong) throws RemoteException {
            return mMusicListManager.initPlayListAndPlay(PlayListInfo, firstPlaySong);
        }

        @Override
        public int setPlayMode(int mode) throws RemoteException {
            return mMusicListManager.setPlayMode(mode);
        }

        @Override
        public int getCurPlayPos() throws RemoteException {
            return mMusicListManager.getPlayFocus();
        }

        @Override
        public SongInfomation getCurSong() throws RemoteException {
            return mMusicListManager.getPlaySong();
        }

        @Override
        public SongInfomation getPreSong() throws RemoteException {
            return mMusicListManager.getPreSong();
        }

        @Override
        public SongInfomation getNextSong() throws RemoteException {
            // Any exception from the manager is printed and the caller gets null, just as if there
            // were no next song.
            SongInfomation nextSong = null;
            try {
                nextSong = mMusicListManager.getNextSong();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return nextSong;
        }

        @Override
        public int getPlayState() throws RemoteException {
            return mMusicListManager.getPlayState();
        }

        @Override
        public long getTotalLength() throws RemoteException {
            return mMusicListManager.getTotalLength();
        }

        @Override
        public long getBufferLength() throws RemoteException {
            return mMusicListManager.getBufferLength();
        }

        @Override
        public int getBufferPercent() throws RemoteException {
            return mMusicListManager.getBufferPercent();
        }

        @Override
        public long getCurrTime() throws RemoteException {
            return mMusicListManager.getCurrTime();
        }

        @Override
        public long getDuration() throws RemoteException {
            return mMusicListManager.getDuration();
        }

        @Override
        public int getPlayMode() throws RemoteException {
            return mMusicListManager.getPlayMode();
        }

        @Override
        public int gotoNextSong(boolean isAutoGotoNext) throws RemoteException {
            return mMusicListManager.gotoNextSong(isAutoGotoNext);
        }

        @Override
        public SongInfomation getPlaySong() throws RemoteException {
            return mMusicListManager.getPlaySong();
        }

        @Override
        public SongInfomation getSongByPos(int rowOffSet) throws RemoteException {
            return mMusicListManager.getSongByPos(rowOffSet);
        }

        @Override
        public int initPlayList(PlayListInfo PlayListInfo, SongInfomation foucusSong) throws RemoteException {
            // Passes false as the third argument; the AndPlay variants below call separate manager
            // overloads instead.
            return mMusicListManager.initPlayList(PlayListInfo, foucusSong, false);
        }

        @Override
        public int initPlayListAndPlay(PlayListInfo PlayListInfo, SongInfomation playSong) throws RemoteException {
            return mMusicListManager.initPlayListAndPlay(PlayListInfo, playSong);
        }

        @Override
        public int initPlayListAndPlayUsePos(PlayListInfo PlayListInfo, int playPos, int playMode)
                throws RemoteException {
            return mMusicListManager.initPlayListAndPlay(PlayListInfo, playPos, playMode);
        }

        @Override
        public int getSongPos(SongInfomation playSong) throws RemoteException {
            return mMusicListManager.getSongPos(playSong);
        }

        @Override
        public PlayListInfo getPlayList() throws RemoteException {
            return mMusicListManager.getPlayList();
        }

        @Override
        public void deleteSong(SongInfomation delSong) throws RemoteException {
            mMusicListManager.erase(delSong);
        }

        @Override
        public void addToList(PlayListInfo PlayListInfo) throws RemoteException {
            mMusicListManager.addToList(PlayListInfo);
        }

        @Override
        public void addToNext(SongInfomation nextSong) throws RemoteException {
            mMusicListManager.addToNext(nextSong);
        }

        @Override
        public int getSongBitRate() throws RemoteException {
            return mMusicListManager.getSongBitRate();
        }

        @Override
        public void setSongQuality(int quality) throws RemoteException {
            mMusicListManager.setSongBitRate(quality);
        }

        @Override
        public int clearPlayList() throws RemoteException {
            return mMusicListManager.clearPlayList();
        }

        @Override
        public void eraseMutilSongs(List<SongInfomation> queryList) throws RemoteException {
            mMusicListManager.eraseMutilSongs((ArrayList<SongInfomation>) queryList);
        }

        @Override
        public int getPlayListSize() throws RemoteException {
            return mMusicListManager.getPlayListSize();
        }

        @Override
        public void setPlayListPartially(PlayListInfo pl) throws RemoteException {
            mMusicListManager.setPlayListPartially(pl);
        }

        @Override
        public List<SongInfomation> getPlayListPartially(int from, int to) throws RemoteException {
            return mMusicListManager.getPlayListPartially(from, to);
        }

        @Override
        public void clearCache() throws RemoteException {
            // Clears both the first-piece audio cache and the cached-song store.
            AudioFirstPieceManager.getInstance().clearCache();
            CacheSongManager.getInstance().clear();
        }

        @Override
        public void setVolume(float vol) throws RemoteException {
            mMusicListManager.setVolume(vol);
        }

        @Override
        public boolean isHeadsetPlauged() throws RemoteException {
            // Answered by the headset listener that onCreate registered.
            return mHeadSetPlugListener.isHeadsetPluged();
        }

        @Override
        public int getSessionId() throws RemoteException {
            return mMusicListManager.getSessionId();
        }

        @Override
        public int setSoundEffect(int vId) throws RemoteException {
            // Returns -1 when the sound-effect module could not be loaded; otherwise returns the
            // module's own result.
            if (getSoundEffect() != null) {
                return getSoundEffect().setSoundEffect(vId);
            }
            return -1;
        }

        @Override
        public int setSoundEffectIntensity(int eType, float value) throws RemoteException {
            if (getSoundEffect() != null) {
                return getSoundEffect().setSoundEffectIntensity(eType, value);
            }
            return -1;
        }

        @Override
        public void deleteNotification() throws RemoteException {
            cancelNotification();
        }

        @Override
        public void refreshNotification(Notification noti) throws RemoteException {
            // The client supplies the notification; null is replaced by an empty Notification. The
            // id 1000 matches the one in the private refreshNotification, so each call replaces
            // the same foreground notification, and failures are only printed.
            SDKLog.d(TAG, "refreshNotification2!");
            try {
                if (noti == null) {
                    noti = new Notification();
                }
                mContext.startForeground(1000, noti);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public AudioInformation getAudioInformation(String filePath) throws RemoteException {
            AudioInformation audioFormation = null;
            BaseDecoder decoder = null;
            try {
                decoder = AudioRecognition.getDecoderFormFile(filePath);
                if (decoder != null) {
                    audioFormation = decoder.getAudioInformation();
                    audioFormation.setFormat(decoder.getFormatType());
                    int bitDept = AudioRecognition.getAudioBitDept(decoder, audioFormation);
                    audioFormation.setBitDept(bitDept);
                }
            } catch (Throwable e) {
                SDKLog.e(TAG, e);
            } finally {
                if (decoder != null) {
                    decoder.release();
                }
            }
            // Logged only when information was found and the path is not null.
            if (audioFormation != null && filePath != null)
                SDKLog.e(TAG, "getAudioInformation filePath = " + filePath + ",AudioInformation = " + audioFormation.toString());
            return audioFormation;
        }
        
        @Override
        public void setNeedSaveLastPlayTime(boolean value) throws RemoteException {
            // Static setting on APlayer, so it affects every player rather than just the current
            // song.
            APlayer.setSaveLastPlayTime(value);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub.
        SDKLog.d(TAG, "onBind: " + intent.getAction());
        return mBinder;
    }

    @SuppressLint("NewApi")
    private void refreshNotification() {
        // Asks the registered ISpecialNeedInterface for a notification for the current song; if
        // none is registered the getter throws, the exception is printed and no foreground call is
        // made, while a null notification is replaced by a blank one.
        SDKLog.d(TAG, "refreshNotification!");
        try {
            Notification notification = getSpecialNeedInterface().getNotification(mMusicListManager.getPlaySong());
            if (notification == null) {
                notification = new Notification();
            }
            mContext.startForeground(1000, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void cancelNotification() {
        // Cancels all of this app's notifications, records the cancel in mNotiCanceled and leaves
        // the foreground state while removing its notification; it does nothing before onCreate
        // has set mContext.
        SDKLog.d(TAG, "Delete Notification!");

        if (mContext != null) {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            mNotiCanceled = true;

            mContext.stopForeground(true);
        }

    }

    /**
     * In-process listener registered on the manager in onCreate; only state and song changes are
     * handled, and the other callbacks are empty.
     */
    private PlayEventListener mPlayerCallback = new PlayEventListener.Stub() {

        @Override
        public void notifyEvent(int arg1, int arg2, int arg3) throws RemoteException {

        }

        @Override
        public void notifyBackEvent(int arg1, int arg2, String arg3) throws RemoteException {

        }

        @Override
        public void notifyStateChanged() throws RemoteException {
            // States that PlayStateHelper marks as ignored change nothing. Otherwise, unless it is
            // a do-nothing state, a playing state clears the cancel flag and the notification is
            // refreshed when the flag is clear, so after cancelNotification a pause does not bring
            // the notification back but playing again does. An empty playlist always removes the
            // notification.
            if (!PlayStateHelper.ignoreStateChanged(mMusicListManager.getPlayState())) {
                SDKLog.e(TAG, "cur state = " + mMusicListManager.getPlayState());
                if (!PlayStateHelper.isDoNothingState()) {
                    if (PlayStateHelper.isPlayingForUI()) {
                        mNotiCanceled = false;
                    }
                    if (!mNotiCanceled) {
                        refreshNotification();
                    }
                }
                if (mMusicListManager.isNullPlayList()) {
                    cancelNotification();
                }
            }

        }

        @Override
        public void notifyPlaylistChanged() throws RemoteException {

        }

        @Override
        public void notifyPlaySongChanged() throws RemoteException {
            // Creates a new sound-effect instance for each new song; this goes through the
            // concrete SuperSoundManager returned by getSoundEffect.
            SDKLog.d(TAG, "notifyPlaySongChanged");
            ((SuperSoundManager) getSoundEffect()).createInst();
        }

        @Override
        public void notifyPlayModeChanged() throws RemoteException {

        }

    };

    /**
     * Broadcasts Android's standard close-audio-effect-session action with the player's session id
     * and this package name, so that apps controlling effects on that session can release it.
     */
    private void closeAudioEffectSession() {
        // close audio effect session
        Intent localIntent = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
        // Reads the session id from the manager, so in onDestroy this must run before
        // mMusicListManager.exit.
        localIntent.putExtra("android.media.extra.AUDIO_SESSION", mMusicListManager.getSessionId());
        localIntent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
        sendBroadcast(localIntent);
    }

}
