/*
 * Keeps one process-wide CookieManager backed by a PersistentCookieStore and installs it as the
 * JVM default CookieHandler, so java.net connections accept and keep all cookies. clearCookies
 * empties that store, and does nothing until installCookieManager has run at least once.
 */
package com.tencent.ads.service;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import com.tencent.ads.network.PersistentCookieStore;

public class AdCookieManager {

	private static CookieManager cookieManager;
	private static AdCookieManager instance = null;

	private AdCookieManager() {
	}

	public static synchronized AdCookieManager getInstance() {
		if (instance == null) {
			instance = new AdCookieManager();
		}
		return instance;
	}

	/** 调用cookie持久化功能 */
	public void installCookieManager() {
		// The manager is created once and reused, so calling this again re-registers the same
		// store as the default handler instead of starting an empty one.
		if (cookieManager == null) {
			cookieManager = new CookieManager(new PersistentCookieStore(),
					CookiePolicy.ACCEPT_ALL);
		}

		CookieHandler.setDefault(cookieManager);
	}

	/** 清除缓存的cookie数据 */
	public void clearCookies() {
		PersistentCookieStore cookieStore = null;
		if (cookieManager != null) {
			// The cast holds because the manager is only ever created here with a
			// PersistentCookieStore.
			cookieStore = (PersistentCookieStore) cookieManager.getCookieStore();
			if (cookieStore != null) {
				cookieStore.clearCookies();
			}
		}
	}
}
