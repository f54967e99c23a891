package com.tencent.tads.splash;

/**
 * The window animations the app gives for leaving the splash ad to its landing page and back.
 */
public class SplashAnimation {
    public static int activityOut;
    public static int activityIn;
    public static int splashOut;
    public static int splashIn;

    public static void setSplashLPAnimIDs(int actout, int actin, int splashout, int splashin) {
        activityOut = actout;
        activityIn = actin;
        splashOut = splashout;
        splashIn = splashin;
    }
}
