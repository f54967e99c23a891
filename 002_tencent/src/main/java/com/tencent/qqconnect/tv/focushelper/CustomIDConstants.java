/*
 * Hands out consecutive int IDs from a static counter; the first call returns CUSTOM_ID_FIRST,
 * which is 1.
 */
package com.tencent.qqconnect.tv.focushelper;

public class CustomIDConstants {
    public static final int CUSTOM_ID_FIRST = 1;
    private static int CUSTOM_ID_STEP = CUSTOM_ID_FIRST - 1;

    public static int getCustomID() {
        ++ CUSTOM_ID_STEP;
        return CUSTOM_ID_STEP;
    }
}
