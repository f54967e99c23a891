/*
 * Builds a JSON array with one object for each storage directory the app can use: its internal
 * files dir and, when there is one, its external files dir. Each object gives an id, the absolute
 * path, and the total and usable space in bytes.
 */
package com.tencent.httpproxy.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** Describes the storages the proxy may keep videos on, as JSON for the native side. */
public class StorageInfo {

    public String getDevicesInfo(Context context) {
        JSONArray devices = new JSONArray();
        try {
            add(devices, "internal", context.getFilesDir());
            add(devices, "external", context.getExternalFilesDir(null));
        } catch (JSONException e) {
            // On a JSON error the array built so far is still returned.
            e.printStackTrace();
        }
        return devices.toString();
    }

    private static void add(JSONArray devices, String id, File dir) throws JSONException {
        // getExternalFilesDir gives null when external storage is not available; a null dir adds
        // nothing, so the array may hold only one entry.
        if (dir == null) {
            return;
        }
        JSONObject device = new JSONObject();
        device.put("id", id);
        device.put("path", dir.getAbsolutePath());
        device.put("total", dir.getTotalSpace());
        device.put("available", dir.getUsableSpace());
        devices.put(device);
    }
}
