package com.tencent.httpproxy;

import static org.junit.Assert.assertEquals;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.utils.ConfigProvider;
import com.tencent.httpproxy.utils.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProxyConfigTest {

    /** The player SDK's settings for the proxy. */
    static class Settings implements ConfigProvider {
        Object appId;
        Object userType;

        public Object getAppId() { return appId; }
        public Object getGuid() { return "GUID0012"; }
        public Object getUserType() { return userType; }
        public Object getAccessToken() { return "token"; }
        public Object getLanguage() { return "zh"; }
        public String getChannelId() { return ""; }
        public boolean isP2pEnabled() { return true; }
        public Object getThreadCount() { return 0; }
    }

    @After
    public void dropSettings() {
        Logger.setConfigProvider(null);
    }

    @Test
    public void settingsOverrideDefaultsOnlyWithUsableValues() throws Exception {
        TencentDownloadProxy.init(RuntimeEnvironment.getApplication(), "10001", null);
        assertEquals(com.tencent.qqlive.ck.CKeyFacade.getVersion(), CKeyFacade.getVersion());
        ProxyConfig config = ProxyConfig.getInstance();
        String guid = config.getGuid();
        assertEquals(32, guid.length());
        assertEquals(guid, config.getGuid());
        assertEquals(20739, config.getAppId());
        assertEquals(2, config.getThreadCount());

        Settings settings = new Settings();
        Logger.setConfigProvider(settings);
        settings.appId = 0;
        settings.userType = "7";
        assertEquals(20739, config.getAppId());
        assertEquals(7, config.getUserType());
        assertEquals(2, config.getThreadCount());
        assertEquals("GUID0012", config.getGuid());
        settings.appId = 4711;
        assertEquals(4711, config.getAppId());
    }
}
