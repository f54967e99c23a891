package com.tencent.httpproxy;

import android.app.Application;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.host.VideoCgiServer;
import com.tencent.httpproxy.utils.DeviceUtil;
import com.tencent.moduleupdate.UpdateLibHelper;

import org.robolectric.RuntimeEnvironment;

/** What the app does before the proxy's first use, with the proxy's settings pointing here. */
public class ProxyTestHost {

    public static VideoCgiServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoCgiServer server = VideoCgiServer.start();
        // The saved "httpproxy_config" setting, read when the proxy starts.
        DeviceUtil.saveConfig(app, server.serverConfig());
        // What the SDK's start does: KtcpMtaSdk.init and the player SDK's init.
        UpdateLibHelper.setApplicationContext(app);
        TencentDownloadProxy.init(app, "10001", null);
        if (DownloadProxyManager.isInitialized()) {
            // Started already by an earlier test of this sandbox: apply the setting as a start would.
            DownloadProxyManager.setServerConfig(server.serverConfig());
        }
        return server;
    }
}
