package com.tencent.qqlive.mediaplayer.video;

/**
 * Stands in for the video player SDK's render settings of the texture VR view: keeps the VR
 * pattern and whether the gyroscope steers the view.
 */
public class RenderSettings {
    private static int sVrPattern;
    private static boolean sGyroEnabled;

    public static void setVrPattern(int pattern) {
        sVrPattern = pattern;
    }

    public static int getVrPattern() {
        return sVrPattern;
    }

    public static void setGyroEnabled(boolean enabled) {
        sGyroEnabled = enabled;
    }

    public static boolean isGyroEnabled() {
        return sGyroEnabled;
    }
}
