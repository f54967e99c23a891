/*
 * Turns headset and media-key broadcasts into player commands, and pauses playback when audio
 * output is about to become noisy. onReceive first lets every registered IIgnoreMediaButton veto
 * the intent and drops key events during a ringing or active call. It then posts messages to
 * mHandler, which calls the bound music service only if it is open. Unrecognised keys use a
 * one-second timer: one release fires a single-click touch, while a second release inside that
 * window skips to the next song. The static ignore set is shared by every receiver instance and is
 * managed through addListener, removeListener and removeAll.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Media Button Event
 * hook media button event
 */

public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonReceiver";
    private final static int KEY_MEDIA_PLAY = 126;
    private final static int KEY_MEDIA_PAUSE = 127;

    /**
     * Only read by the shown code as the name of the inherited abortBroadcast() call; this field
     * itself is never read.
     */
    private boolean abortBroadcast = true;
    private long lastEventTime;
    /**
     * Static, so it is shared across receiver instances. It is true while a one-second
     * single-click window is open, and a second key release seen while it is true counts as a
     * double click.
     */
    private static boolean isTimerStart = false;
    /**
     * The pending single-click task. It is kept so that a double click can cancel it before it
     * posts MSG_MEDIA_BUTTON_ONCE_CLICKED.
     */
    private static MediaButtonTimer mTimer;
    /**
     * A daemon timer, so a pending single-click task does not keep the process alive.
     */
    private Timer timer = new Timer(true);
    private static final int MSG_MEDIA_BUTTON_ONCE_CLICKED = 0;
    private static final int MSG_MEDIA_BUTTON_DOUBLE_CLICKED = 1;
    private static final int MSG_MEDIA_BUTTON_NEXT_CLICKED = 2;
    private static final int MSG_MEDIA_BUTTON_PREV_CLICKED = 3;
    private static final int MSG_MEDIA_BUTTON_STOP_CLICKED = 4;
    private static final int MSG_MEDIA_BUTTON_PAUSE_CLICKED = 5;
    private static final int MSG_MEDIA_BUTTON_PLAY_CLICKED = 6;
    /**
     * A copy-on-write set, so onReceive can iterate it while other threads add or remove
     * listeners. Adding the same listener twice keeps one entry.
     */
    private static Set<IIgnoreMediaButton> mIgnoreSet = new CopyOnWriteArraySet<IIgnoreMediaButton>();

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that builds the receiver, not on the Timer thread that posts the single-click
     * message.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                // The click window is closed even when the service is not open, so the next
                // unrecognised key release starts a fresh one-second window instead of being read
                // as a double click.
                if (msg.what == MSG_MEDIA_BUTTON_ONCE_CLICKED) {
                    isTimerStart = false;
                }
                if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
                    switch (msg.what) {
                        case MSG_MEDIA_BUTTON_ONCE_CLICKED: {
                            PlayStateHelper.touch();
                            isTimerStart = false;
                        }
                        break;
                        case MSG_MEDIA_BUTTON_DOUBLE_CLICKED: {
                            // Cancels the pending single-click task, so a double click moves to
                            // the next song and never also triggers PlayStateHelper.touch().
                            mTimer.cancel();
                            isTimerStart = false;
                            QQMusicServiceBindHelper.sService.gotoNextSong(true);
                        }
                        break;
                        case MSG_MEDIA_BUTTON_NEXT_CLICKED: {
                            QQMusicServiceBindHelper.sService.gotoNextSong(true);
                        }
                        break;
                        case MSG_MEDIA_BUTTON_PREV_CLICKED: {
                            QQMusicServiceBindHelper.sService.gotoNextSong(false);
                        }
                        break;
                        case MSG_MEDIA_BUTTON_PAUSE_CLICKED: {
                            QQMusicServiceBindHelper.sService.pause();
                        }
                        break;
                        case MSG_MEDIA_BUTTON_PLAY_CLICKED: {
                            // Play resumes from the paused position when the UI state is paused;
                            // otherwise it starts playback afresh.
                            if (PlayStateHelper.isPausedForUI()) {
                                QQMusicServiceBindHelper.sService.resume();
                            } else {
                                QQMusicServiceBindHelper.sService.play();
                            }
                        }
                        break;
                        case MSG_MEDIA_BUTTON_STOP_CLICKED: {
                            QQMusicServiceBindHelper.sService.stop();
                        }
                        break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        SDKLog.d(TAG, "onReceive: " + intent);
        if (intent == null)
            return;
        String action = intent.getAction();
        if (action == null)
            return;
        // Any listener returning true stops processing before abortBroadcast, so the broadcast
        // still reaches other receivers.
        Iterator<IIgnoreMediaButton> it = mIgnoreSet.iterator();
        while (it.hasNext()) {
            IIgnoreMediaButton listener = it.next();
            if (listener.needIgnoreMediaButton(context, intent)) {
                SDKLog.e(TAG, "IIgnoreMediaButton!!!!!!!!!!!!");
                return;
            }
        }
        // Sent when audio is about to switch to the loudspeaker, for example when headphones are
        // unplugged. Playback is paused directly rather than through the handler.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            SDKLog.d(TAG, "android.media.AUDIO_BECOMING_NOISY");
            try {
                if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
                    QQMusicServiceBindHelper.sService.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            SDKLog.d(TAG, "android.intent.action.MEDIA_BUTTON");
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null)
                return;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callstate = tm.getCallState();
            // Media keys are ignored while a call is ringing or in progress, so a headset button
            // press during a call does not control playback.
            switch (callstate) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    //通话或来电的时候，不接收这些消息
                    return;
                }
            }

            int keycode = event.getKeyCode();
            int action1 = event.getAction();
            long eventtime = event.getEventTime();
            SDKLog.d(TAG, "action = " + action1 + " keycode = " + keycode);
            // Explicit transport keys act on ACTION_DOWN only, so each press sends exactly one
            // command and the matching ACTION_UP is ignored.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    if (action1 == KeyEvent.ACTION_DOWN)
                        mHandler.sendEmptyMessage(MSG_MEDIA_BUTTON_NEXT_CLICKED);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (action1 == KeyEvent.ACTION_DOWN)
                        mHandler.sendEmptyMessage(MSG_MEDIA_BUTTON_PREV_CLICKED);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (action1 == KeyEvent.ACTION_DOWN)
                        mHandler.sendEmptyMessage(MSG_MEDIA_BUTTON_STOP_CLICKED);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    if (action1 == KeyEvent.ACTION_DOWN)
                        mHandler.sendEmptyMessage(MSG_MEDIA_BUTTON_PLAY_CLICKED);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (action1 == KeyEvent.ACTION_DOWN)
                        mHandler.sendEmptyMessage(MSG_MEDIA_BUTTON_PAUSE_CLICKED);
                    break;

            }
            //非上面几个几个按键，上报一次点击
            switch (action1) {
                case KeyEvent.ACTION_UP:
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            break;
                        default: {
                            if (isTimerStart) {
                                mHandler.sendEmptyMessage(MSG_MEDIA_BUTTON_DOUBLE_CLICKED);
                            } else {
                                mTimer = new MediaButtonTimer();
                                timer.schedule(mTimer, 1000);
                                isTimerStart = true;
                            }
                        }
                        break;
                    }

                    break;
            }
        }
        // Ordered media-button broadcasts are consumed here, so lower-priority receivers do not
        // get them. Early returns above skip this step.
        if (isOrderedBroadcast())
            abortBroadcast();
    }

    /**
     * Runs on the Timer thread. It only posts to mHandler, so the service call and the flag reset
     * happen on the handler's thread.
     */
    class MediaButtonTimer extends TimerTask {
        public void run() {
            try {
                mHandler.sendEmptyMessage(MSG_MEDIA_BUTTON_ONCE_CLICKED);
            } catch (Exception e) {
            }
        }
    }

    public interface IIgnoreMediaButton {
        public boolean needIgnoreMediaButton(Context context, Intent intent);
    }

    public static void addListener(IIgnoreMediaButton listener) {
        if (listener != null) {
            mIgnoreSet.add(listener);
        }
    }

    public static void removeListener(IIgnoreMediaButton listener) {
        // A null listener, or one that was never added, leaves the set unchanged.
        if (listener != null && mIgnoreSet.contains(listener)) {
            mIgnoreSet.remove(listener);
        }
    }

    public static void removeAll() {
        SDKLog.d(TAG, "removeAll");
        mIgnoreSet.clear();
    }
}
