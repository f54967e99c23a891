/*
 * Lazy singleton for the app-download service. When the downloader is enabled it creates the named
 * subclass by reflection; otherwise it uses this class, whose methods do nothing and return false
 * or an empty string.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.os.Bundle;

import com.tencent.ads.utility.Utils;

public class TMAssistantProxy {
	public static final int PackageName = 1;
	public static final int VersionCode = 2;
	public static final int ChannelID = 3;
	public static final int Via = 4;
	public static final int AutoDownload = 5;
	public static final int AutoInstall = 6;
	public static final int TaskAppID = 7;
	public static final int SNGAppID = 8;
	
	private static TMAssistantProxy mTMAssistantBase = null;

	/**
	 * Static, so the context is shared by whichever instance is in use.
	 */
	private static Context mContext = null;

	private static final String className = "com.tencent.ads.download.TMAssistantService";

	public static synchronized TMAssistantProxy getInstance() {
		if (mTMAssistantBase == null) {
			// If reflection fails, the instance stays null and the next call tries again.
			if (AdDownloader.isEnabled()) {
				try {
					mTMAssistantBase = (TMAssistantProxy) Class.forName(className).newInstance();
				} catch (Exception e) {
					Utils.unignoreableException("TMAssistantService create failed!", e);
				}
			} else {
				mTMAssistantBase = new TMAssistantProxy();
			}
		}
		return mTMAssistantBase;
	}

	public void setContext(Context context) {
		TMAssistantProxy.mContext = context;
	}

	public Context getContext() {
		return TMAssistantProxy.mContext;
	}

	public void init(Context context) {
	}

	public boolean start(Bundle bundle) {
		return false;
	}
	
	public String getConstValue(int keyID){
		return "";
	}

}
