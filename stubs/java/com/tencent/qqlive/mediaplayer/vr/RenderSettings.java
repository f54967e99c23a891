package com.tencent.qqlive.mediaplayer.vr;

/**
 * Stands in for the video player SDK's render settings of the surface VR view: keeps the view
 * pattern and whether the gyroscope sensor steers the view.
 */
public class RenderSettings {
    private static int sViewPattern;
    private static boolean sGyroSensorEnabled;

    public static void setViewPattern(int pattern) {
        sViewPattern = pattern;
    }

    public static int getViewPattern() {
        return sViewPattern;
    }

    public static void setGyroSensorEnabled(boolean enabled) {
        sGyroSensorEnabled = enabled;
    }

    public static boolean isGyroSensorEnabled() {
        return sGyroSensorEnabled;
    }
}
