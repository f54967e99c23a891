/*
 * Checks how ProxyConfig merges its defaults with a ConfigProvider installed through Logger, and
 * what DownloadProxyManager.buildUserData passes to the download facade. Settings returns whatever
 * the test puts in appId and userType, so these values can change between calls. dropSettings
 * removes the provider after each test, so later tests see the defaults.
 */
package com.tencent.httpproxy;

import static org.junit.Assert.assertEquals;

import com.tencent.httpproxy.utils.ConfigProvider;
import com.tencent.httpproxy.utils.Logger;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyConfigTest {

    /** The player SDK's settings for the proxy. */
    static class Settings implements ConfigProvider {
        /**
         * Boxed so that tests can supply integers or strings; a userType of "7" is read back as 7.
         */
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

    /** The player SDK's start starts the proxy. */
    @Before
    public void startProxy() {
        TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "", "");
    }

    @After
    public void dropSettings() {
        Logger.setConfigProvider(null);
    }

    @Test
    public void settingsOverrideDefaultsOnlyWithUsableValues() throws Exception {
        // With no provider installed: a 32-character GUID that stays the same across calls, app id
        // 20739 and thread count 2.
        ProxyConfig config = ProxyConfig.getInstance();
        String guid = config.getGuid();
        assertEquals(32, guid.length());
        assertEquals(guid, config.getGuid());
        assertEquals(20739, config.getAppId());
        assertEquals(2, config.getThreadCount());

        Settings settings = new Settings();
        Logger.setConfigProvider(settings);
        // An app id of 0 and the provider's thread count of 0 are not taken, so the defaults 20739
        // and 2 remain, while 4711 later replaces the default.
        settings.appId = 0;
        settings.userType = "7";
        assertEquals(20739, config.getAppId());
        assertEquals(7, config.getUserType());
        assertEquals(2, config.getThreadCount());
        assertEquals("GUID0012", config.getGuid());
        settings.appId = 4711;
        assertEquals(4711, config.getAppId());

        // The provider's user type becomes the platform, both in ProxyParams and in the facade's
        // user data.
        DownloadProxyManager.buildUserData();
        assertEquals(7, ProxyParams.getInstance().getPlatform());
        assertEquals(7, com.tencent.p2pproxy.ShadowDownloadFacade.getUserData("platform"));
    }

    @Test
    public void userDataCarriesTheServerConfigsCkeyVersion() {
        // ckey_version from the server config JSON must be carried into the user data that
        // buildUserData writes.
        DownloadProxyManager.setServerConfig("{\"httpproxy_config\":{\"ckey_version\":5}}");
        DownloadProxyManager.buildUserData();
        assertEquals(5, com.tencent.p2pproxy.ShadowDownloadFacade.getUserData("ckey_version"));
    }
}
