/*
 * Drives the music service's play state through the system inputs it listens to: media button and
 * headset-hook broadcasts, the audio-becoming-noisy broadcast, the telephony call state, audio
 * focus changes, the notification actions and the headset plug. Each test starts one long WAV song
 * with playALongSong. After each input, waitForState polls helper.getPlayState until the expected
 * number shows, so the order of inputs and waits is itself part of every check.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tencent.qqconnect.tv.host.ShadowRealTimeAudioTrack;
import com.tencent.qqmusicsdk.player.listener.MediaButtonReceiver;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealTimeAudioTrack.class)
public class PlayStateListenersTest extends MusicServiceTestBase {

    /**
     * Queues one song, id 5, backed by a file named long.wav, and starts it at index 0. It returns
     * only once the play state is 4, which every test below takes as its starting point.
     */
    private void playALongSong() throws Exception {
        helper.playSongs(list(song(5, file("long.wav", wav(20)))), 0);
        waitForState(4);
    }

    /**
     * Passes an anonymous Callable to waitFor, which re-evaluates it until it yields true; state
     * is final so the anonymous class can capture it.
     */
    private void waitForState(final int state) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return helper.getPlayState() == state;
            }
        });
    }

    /**
     * The key event is addressed to MediaButtonReceiver by component rather than relying on a
     * matching filter. Idling the main looper afterwards lets onReceive run before the caller
     * starts waiting on the state.
     */
    private void mediaButton(int action, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaButtonsAndNoisyOutputControlThePlayer() throws Exception {
        playALongSong();
        // The pause key must take the player from state 4 to 5, and the play key must bring it
        // back to 4.
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        waitForState(5);
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        waitForState(4);
        // a single click of the headset button toggles, once a second has passed without another
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        // The 1100 ms sleep lets the one-second window pass with no further key event before the
        // state is polled.
        Thread.sleep(1100);
        waitForState(5);
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        waitForState(4);
        // unplugged headphones pause
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                .setComponent(new ComponentName(app, MediaButtonReceiver.class)));
        // Starting from state 4 after the play key above, the noisy broadcast alone must bring the
        // player back to 5.
        waitForState(5);
    }

    @Test
    public void mediaButtonsAreIgnoredDuringACall() throws Exception {
        playALongSong();
        // Only the shadow call state changes here, yet the player must move to state 5, so the
        // service reacts to the telephony call state itself.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        waitForState(5);
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        // After 300 ms the play key must still have had no effect: state stays 5 while the call is
        // off-hook.
        Thread.sleep(300);
        assertEquals(5, helper.getPlayState());
        // the call ends: playing resumes
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Setting the call state back to idle must restore state 4 without any key press.
        waitForState(4);
    }

    @Test
    public void audioFocusLossPausesAndItsReturnResumes() throws Exception {
        playALongSong();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The listener comes from the last focus request the shadow AudioManager recorded, so
        // starting the song must have requested audio focus.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // A transient loss must give state 5 and a gain state 4; the permanent loss below starts
        // again from 4.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitForState(5);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForState(4);
        // a permanent loss pauses too
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitForState(5);
    }

    @Test
    public void theNotificationsActionsControlThePlayer() throws Exception {
        playALongSong();
        // The taskbar actions are broadcast without a component. Two toggles must go to 5 and then
        // back to 4, and the close action must end in state 6.
        app.sendBroadcast(new Intent("com.tencent.qqmusicsdk.ACTION_SERVICE_TOGGLEPAUSE_TASKBAR"));
        waitForState(5);
        app.sendBroadcast(new Intent("com.tencent.qqmusicsdk.ACTION_SERVICE_TOGGLEPAUSE_TASKBAR"));
        waitForState(4);
        app.sendBroadcast(new Intent("com.tencent.qqmusicsdk.ACTION_SERVICE_CLOSE_TASKBAR"));
        waitForState(6);
    }

    @Test
    public void theServiceTracksTheHeadset() throws Exception {
        // start is taken before the plug-in broadcast, so the elapsed time covers both the
        // receiver's work and the looper idle.
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is read from the static service instance: a plug broadcast with state extra 1
        // must set it, and state 0 must clear it.
        assertTrue(QQMusicServiceBindHelper.sService.isHeadsetPlauged());
        // the plug-in does not hold the main thread while the media buttons wait to register again
        assertTrue(System.currentTimeMillis() - start < 1000);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(QQMusicServiceBindHelper.sService.isHeadsetPlauged());
    }
}
