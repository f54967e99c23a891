/*
 * Reads the JSON file named by COMMON_CFG_FILE from the app's private files directory in one pass
 * and hands the parsed object to the ConfigDataMng singleton. A null context or a missing file
 * leaves the config as it was. Any read or parse error is logged and swallowed, so the caller gets
 * no sign that loading failed.
 */
package com.tencent.ktsdk.report;

import android.content.Context;

import com.tencent.ktsdk.common.common.ConfigDataMng;
import com.tencent.ktsdk.common.log.TVCommonLog;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * Loads the common config that is kept on the device (files/unisdk_common_cfg.json) into
 * ConfigDataMng.
 */
public class AllLocalConfigMng {
    private static final String TAG = "AllLocalConfigMng";
    public static final String COMMON_CFG_FILE = "unisdk_common_cfg.json";

    public static void loadingCommonCfg(Context context) {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), COMMON_CFG_FILE);
        if (!file.exists()) {
            TVCommonLog.i(TAG, "loadingCommonCfg, no local config");
            return;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // read may return fewer bytes than asked, so the loop keeps reading until the buffer
            // is full or the stream ends; off then holds the bytes actually read, and only those
            // are decoded below.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            in.close();
            ConfigDataMng.getInstance().setConfig(new JSONObject(new String(data, 0, off, "UTF-8")));
        } catch (Exception e) {
            TVCommonLog.e(TAG, "loadingCommonCfg, ex: " + e.toString());
        }
    }
}
