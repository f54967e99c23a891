package com.tencent.av.audio;

import android.content.Context;

import com.tencent.av.core.VcControllerImpl;

/**
 * Stands in for the audio/video engine's audio manager: it opens the engine's audio device
 * (InitAudio) and starts it (StartAudio); no sound is captured or played.
 */
public class VcAudioManager {

    private final VcControllerImpl mController;
    private boolean mInited;
    private boolean mStarted;

    public VcAudioManager(VcControllerImpl controller) {
        mController = controller;
    }

    public int InitAudio(Context context, boolean speakerOn, int mode) {
        mInited = true;
        return 0;
    }

    public int StartAudio() {
        if (!mInited) {
            return -1;
        }
        mStarted = true;
        return 0;
    }
}
