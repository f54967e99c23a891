/*
 * Static helpers that write plugin state into the private preferences file PREFS_NAME and return
 * the shell's version name; a write does nothing when no Context is given.
 */
package com.tencent.ktsdk.main.plugupdate;

import android.content.Context;

/**
 * Plugin state kept in the shell's own preferences.
 */
public class PluginUtils {
    public static final String PREFS_NAME = "unisdk_plugin_pref";

    public static void saveIntForModule(Context ctx, String module, String key, int value) {
        if (ctx == null) {
            return;
        }
        // Keys join the module and the key with an underscore, so "core" and "state" give
        // "core_state"; commit writes synchronously.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(module + "_" + key, value).commit();
    }

    public static void saveString(Context ctx, String key, String value) {
        if (ctx == null) {
            return;
        }
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getShellVersName() {
        return ShellVersionMng.Shell_Version_name;
    }
}
