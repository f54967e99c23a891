package com.tencent.ktsdk.main.plugupdate;

/**
 * One entry of the plugin report list: a result code, its message and the module it is about.
 */
public class PluginReportInfo {
    private int code;
    private String message;
    private PluginInfo pluginInfo;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }
}
