/*
 * Holds one shared set of audio effects, an equalizer, a bass boost and a preset reverb, attached
 * to an audio session, together with getters for them. init builds all three effects with priority
 * 0 on the given session id and enables them. deinit releases whichever effect objects exist.
 */
package com.tencent.qqconnect.tv.qqmusicplayer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;

/**
 * 音效管理
 */

public class EqualizerManager {
    private static EqualizerManager mInstance = null;
    private Visualizer mVisualizer;
    private Equalizer mEqualizer;
    private BassBoost mBass;
    private PresetReverb mPresetReverb;
    private int mSeesionId;

    public static EqualizerManager getInstance() {
        if (mInstance == null) {
            mInstance = new EqualizerManager();
        }
        return mInstance;
    }

    private EqualizerManager() {
    }

    public void init(int audioSeesionId) {
        mSeesionId = audioSeesionId;
        // In Android's audiofx constructors the first argument is the priority and the second is
        // the session; a session id of 0 attaches the effect to the global output mix.
        mEqualizer = new Equalizer(0, mSeesionId);
        mEqualizer.setEnabled(true);
        mBass = new BassBoost(0, mSeesionId);
        mBass.setEnabled(true);
        mPresetReverb = new PresetReverb(0, mSeesionId);
        mPresetReverb.setEnabled(true);
    }

    public void deinit() {
        if (mVisualizer != null)
            mVisualizer.release();
        if (mEqualizer != null)
            mEqualizer.release();
        if (mPresetReverb != null)
            mPresetReverb.release();
        if (mBass != null)
            mBass.release();
    }

    public Visualizer getVisualizer() {
        return mVisualizer;
    }

    public Equalizer getEqualizer() {
        return mEqualizer;
    }

    public BassBoost getBass() {
        return mBass;
    }

    public PresetReverb getPresetReverb() {
        return mPresetReverb;
    }
}
