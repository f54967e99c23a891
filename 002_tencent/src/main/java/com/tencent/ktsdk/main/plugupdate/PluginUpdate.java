package com.tencent.ktsdk.main.plugupdate;

import android.util.Log;

import com.tencent.ktsdk.common.common.SDKVersionMng;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.UniSDKShell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Plugin install and upgrade. Every module of the SDK is built into the app, so an install finds
 * the module in place and an upgrade has nothing to fetch.
 */
public class PluginUpdate {
    private static final String TAG = "PluginUpdate";
    /** Install result: the module is in place and can be loaded. */
    public static final int INSTALL_CODE_LOADED = 109;
    /** Install type of a module that ships inside the app. */
    public static final int INSTALL_TYPE_BUILTIN = 0;

    private static PluginUpdate mInstance = null;
    private final List<PluginReportInfo> mReportList = new ArrayList<PluginReportInfo>();

    public interface InstallListener {
        void onInstallFinished(String modulename, int installtype, int code);
    }

    public interface DynamicLibsUpgradeCallBack {
        void libsUpgradeFinished();
    }

    private PluginUpdate() {
    }

    public static synchronized PluginUpdate getInstance() {
        if (mInstance == null) {
            mInstance = new PluginUpdate();
        }
        return mInstance;
    }

    public void installPlugin(InstallListener listener) {
        Log.i(TAG, "installPlugin, module: " + SDKVersionMng.UniSdk_Plugin_Name + " is built in");
        if (listener != null) {
            listener.onInstallFinished(SDKVersionMng.UniSdk_Plugin_Name, INSTALL_TYPE_BUILTIN, INSTALL_CODE_LOADED);
        }
    }

    public PluginInfo getPluginInfo(String module) {
        if (SDKVersionMng.UniSdk_Plugin_Name.equals(module)) {
            return new PluginInfo(module, PluginUtils.getShellVersName());
        }
        return null;
    }

    public List<PluginReportInfo> getReportList() {
        return mReportList;
    }

    public synchronized void saveReportList() {
        JSONArray array = new JSONArray();
        try {
            for (PluginReportInfo info : mReportList) {
                JSONObject item = new JSONObject();
                item.put("code", info.getCode());
                item.put("message", info.getMessage());
                if (info.getPluginInfo() != null) {
                    item.put("plugin", info.getPluginInfo().getName());
                }
                array.put(item);
            }
        } catch (JSONException e) {
            Log.e(TAG, "saveReportList, ex: " + e.toString());
        }
        PluginUtils.saveString(UniSDKShell.getmInstance().getContext(), "plugin_report_list", array.toString());
    }

    public void update(DynamicLibsUpgradeCallBack callBack) {
        Log.i(TAG, "update, all modules are built in");
        if (callBack != null) {
            callBack.libsUpgradeFinished();
        }
    }

    /**
     * Reports each entry of the report list as a plugin upgrade event and empties the list.
     */
    public synchronized void reportException() {
        for (PluginReportInfo info : mReportList) {
            Properties properties = new Properties();
            properties.setProperty("code", String.valueOf(info.getCode()));
            properties.setProperty("message", String.valueOf(info.getMessage()));
            TvTencentSdk.getmInstance().reportPluginUpgrade(properties);
        }
        mReportList.clear();
        saveReportList();
    }
}
