package com.tencent.qqlive.mediaplayer.video;

/**
 * Stands in for the video player SDK's render settings of the texture VR view: the VR pattern and
 * whether the gyroscope steers the view are set here; with no GL, nothing reads them.
 */
public class RenderSettings {

    public static void setVrPattern(int pattern) {
    }

    public static void setGyroEnabled(boolean enabled) {
    }
}
