package com.tencent.sharp.jni;

import android.content.Context;
import android.os.Vibrator;

/**
 * Stands in for the TRAE audio engine helper of the video engine: its instance per process and
 * the ring vibration (through the system Vibrator).
 */
public class TraeHelper {

    private static final long[] SHAKE_PATTERN = {1000, 1000};

    private final Context mContext;
    private boolean mReleased;

    private TraeHelper(Context context) {
        mContext = context;
    }

    public static TraeHelper createInstanse(Context context) {
        return new TraeHelper(context);
    }

    public void releaseTRAE() {
        mReleased = true;
    }

    /** Vibrates one second on, one second off; repeated until stopShake when repeat is true. */
    public static void startShake(Context context, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(SHAKE_PATTERN, repeat ? 0 : -1);
        }
    }

    public static void stopShake(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
