package com.tencent.ktsdk.main.plugupdate;

/**
 * A module of the SDK with its version.
 */
public class PluginInfo {
    private final String name;
    private final String version;

    public PluginInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
