/*
 * Subclasses the music SDK's MusicPlayer and makes a single DeviceMusicPlayer the instance the
 * base class itself holds. It relays events from the SDK's player service to two optional
 * listeners. getInstance creates the object lazily, and each call writes it by reflection into
 * MusicPlayer's static sInstance field; if that field is missing or not accessible, the error is
 * only printed. init registers mEventListener with the bound service and then fires the SDK-init
 * listener. destroy unregisters the callback before running the base teardown.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import android.os.RemoteException;
import android.util.Log;

import com.tencent.qqmusicsdk.player.playlist.PlayEventListener;
import com.tencent.qqmusicsdk.protocol.MusicPlayer;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

import java.lang.reflect.Field;

public class DeviceMusicPlayer extends MusicPlayer {
    public static final String TAG = "DeviceMusicPlayer";

    private static DeviceMusicPlayer sInstance = null;

    private OnCompletionListener onCompletionListener;
    private OnSDKInitCompletionListener onSDKInitCompletionListener;

    public static DeviceMusicPlayer getInstance() {
        if (sInstance == null)
            sInstance = new DeviceMusicPlayer();
        Class<?> clz = MusicPlayer.class;
        try {
            Field filed = clz.getDeclaredField("sInstance");
            filed.setAccessible(true);
            // For a static field the target argument of Field.set is ignored, so passing the Class
            // object still sets the base class's shared sInstance.
            filed.set(clz, sInstance);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return sInstance;
    }

    private PlayEventListener mEventListener = new PlayEventListener.Stub() {

        @Override
        public void notifyStateChanged() throws RemoteException {

        }

        @Override
        public void notifyPlaylistChanged() throws RemoteException {
        }

        @Override
        public void notifyPlaySongChanged() throws RemoteException {
        }

        @Override
        public void notifyPlayModeChanged() throws RemoteException {
        }

        @Override
        public void notifyEvent(int subtype, int param1, int param2)
                throws RemoteException {
            // Only subtype 1 is turned into a completion callback; every subtype, including 1, is
            // still logged below.
            if (subtype == 1) {
                if (onCompletionListener != null)
                    onCompletionListener.onCompletion();
            }
            Log.d(TAG, "notifyEvent" + subtype + " " + param1 + " " + param2);
        }

        @Override
        public void notifyBackEvent(int param1, int param2, String param3)
                throws RemoteException {
        }
    };

    @Override
    public void init() {
        // The base init runs first, and the callback is registered only if the service is already
        // open at that moment; a service that opens later gets no callback from here.
        super.init();
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
                QQMusicServiceBindHelper.sService.registerCallback(mEventListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Fires whether or not registration happened or threw, so "init complete" does not mean
        // events will arrive.
        if (onSDKInitCompletionListener != null)
            onSDKInitCompletionListener.onCompletion();
    }

    @Override
    public void destroy() {

        // Unregistering before super.destroy keeps the callback from outliving this player's
        // teardown.
        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try {
                QQMusicServiceBindHelper.sService.unRegisterCallback(mEventListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.destroy();
    }

    /**
     * One listener slot: a new call replaces the previous listener and null turns completion
     * callbacks off.
     */
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public void setOnSDKInitCompletionListener(OnSDKInitCompletionListener onSDKInitCompletionListener) {
        this.onSDKInitCompletionListener = onSDKInitCompletionListener;
    }

    public interface OnSDKInitCompletionListener {
        void onCompletion();
    }
}
