package com.tencent.ktsdk.report;

import com.tencent.ktsdk.common.common.CommonShellAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host configuration the player SDK is given before its init: the license and the domain of its
 * servers.
 */
public class HostHideConfig {
    public static String getHostConfig(String license) {
        JSONObject config = new JSONObject();
        try {
            config.put("license", license == null ? "" : license);
            config.put("domain", CommonShellAPI.getmInstance().getLicenseDomain());
        } catch (JSONException e) {
            return "";
        }
        return config.toString();
    }
}
