package com.tencent.moduleupdate;

import android.content.Context;

/**
 * Stand-in for the module update library (UpdateLibHelper of the closed moduleupdate SDK): keeps
 * the application context and the listener that module updates are reported to. Nothing is
 * downloaded; {@link #moduleUpdated} plays the update server delivering a module.
 */
public class UpdateLibHelper {
    private static Context sContext;
    private static UpdateLibHelper sInstance;
    private ModuleUpdateListener mListener;

    public interface ModuleUpdateListener {
        void onModuleUpdateFinished(String moduleName, String version, int code);
    }

    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    public static synchronized UpdateLibHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateLibHelper();
        }
        return sInstance;
    }

    public void setModuleUpdateListener(ModuleUpdateListener listener) {
        mListener = listener;
    }

    /** Plays the update server: a module arrives in the given version with the given result. */
    public static void moduleUpdated(String moduleName, String version, int code) {
        ModuleUpdateListener listener = getInstance().mListener;
        if (listener != null) {
            listener.onModuleUpdateFinished(moduleName, version, code);
        }
    }
}
