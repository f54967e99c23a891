package com.tencent.moduleupdate;

import android.content.Context;

import java.io.File;

/**
 * Stands in for the module updater SDK's library helper: native modules (such as the P2P proxy
 * "p2p") are kept in the app's "modules" folder, one sub-folder per module, and loaded from there.
 * Nothing is downloaded, so no module update reaches the listener.
 */
public class UpdateLibHelper {

    private static UpdateLibHelper instance;
    private static Context applicationContext;

    public interface ModuleUpdateListener {
        void onModuleUpdateFinished(String moduleName, String version, int code);
    }

    public static synchronized UpdateLibHelper getInstance() {
        if (instance == null) {
            instance = new UpdateLibHelper();
        }
        return instance;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public void setModuleUpdateListener(ModuleUpdateListener listener) {
    }

    /** Path of a module's file in the modules folder; null before the context is set. */
    public static String GetLocalFilePath(String module, String fileName) {
        if (applicationContext == null) {
            return null;
        }
        File dir = new File(applicationContext.getDir("modules", Context.MODE_PRIVATE), module);
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Loads the module's library, from the modules folder when it is there; false if it fails. */
    public boolean LoadLibrary(String module, String soName) {
        try {
            String path = GetLocalFilePath(module, soName);
            if (path != null && new File(path).isFile()) {
                System.load(path);
            } else {
                System.loadLibrary(soName.replaceFirst("^lib", "").replaceFirst("\\.so$", ""));
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
