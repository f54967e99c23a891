package com.tencent.sharp.jni;

/**
 * Stands in for the TRAE audio device of the video engine. It exists while a call is connected
 * (the engine opens and closes it); in local mode the call's sound is the device's own mic, else
 * the LAN camera's audio. No audio dumps are written, so the dump path is not kept.
 */
public class AudioDeviceInterface {

    /** Mode of the audio device; kept across calls. */
    public static boolean isLocalMode = true;

    private static AudioDeviceInterface sInstance;

    /** The open audio device, or null outside a call. */
    public static AudioDeviceInterface getInstance() {
        return sInstance;
    }

    public static void changeDumpFilePath(String path) {
    }

    public void setLocalMode(boolean localMode) {
        isLocalMode = localMode;
    }

    /** The engine opens the audio device when a call connects. */
    public static void open() {
        if (sInstance == null) {
            sInstance = new AudioDeviceInterface();
        }
    }

    /** The engine closes the audio device when the call ends. */
    public static void close() {
        sInstance = null;
    }
}
