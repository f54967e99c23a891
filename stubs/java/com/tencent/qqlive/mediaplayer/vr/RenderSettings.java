package com.tencent.qqlive.mediaplayer.vr;

/**
 * Stands in for the video player SDK's render settings of the surface VR view: the view pattern
 * and whether the gyroscope sensor steers the view are set here; with no GL, nothing reads them.
 */
public class RenderSettings {

    public static void setViewPattern(int pattern) {
    }

    public static void setGyroSensorEnabled(boolean enabled) {
    }
}
