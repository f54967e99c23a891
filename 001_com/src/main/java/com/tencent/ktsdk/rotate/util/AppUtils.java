/*
 * Reads and writes one string preference under a fixed key in the default shared preferences. A
 * read falls back to "shd" when no context is given or nothing has been stored.
 */
package com.tencent.ktsdk.rotate.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The definition the user last chose for the carousel, kept in the default preferences.
 */
public class AppUtils {
    private static final String KEY_DEFINITION = "rotate_system_definition";
    private static final String DEFAULT_DEFINITION = "shd";

    public static String getSystemDefinitionSetting(Context context) {
        if (context == null) {
            return DEFAULT_DEFINITION;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DEFINITION, DEFAULT_DEFINITION);
    }

    public static void setSystemDefinitionSetting(String definition, Context context) {
        // A null context or definition writes nothing, so a stored value is never replaced by
        // null.
        if (context == null || definition == null) {
            return;
        }
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_DEFINITION, definition).apply();
    }
}
