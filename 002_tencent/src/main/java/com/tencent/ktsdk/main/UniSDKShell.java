/*
 * Records the host app's identity values and a load callback, then checks and installs plugins on
 * a new thread. When pt equals TVMore, ignoring case, TvTencentSdk is initialised at once. The
 * install listener acts on each result: it saves reports on failure, initialises TvTencentSdk and
 * fires the callback, or runs CheckPluginTask in the background. That task checks the player
 * library can be reached, initialises TvTencentSdk, saves the install type, fires the callback and
 * queues a report. TvTencentSdk reads this class's values as fallbacks.
 */
package com.tencent.ktsdk.main;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tencent.ktsdk.main.plugupdate.PluginInfo;
import com.tencent.ktsdk.main.plugupdate.PluginReportInfo;
import com.tencent.ktsdk.main.plugupdate.PluginUpdate;
import com.tencent.ktsdk.main.plugupdate.PluginUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import java.util.List;

public class UniSDKShell {
	private static final String TAG="UniSDKShell";
	private static UniSDKShell mInstance = null;

	private Context mCtx;
	private String mPT = "";
	private String mLicense = "";
	private String mPR = "";
	private String mChannel = "";
	private String mAppkey = "";
	private String mAppid = "";

	/**
	 * May be null; every use checks for that before calling it.
	 */
	private DynamicLibsLoadCallBack callback=null;

	// 调试模式
	private boolean isDebug = false;

	private UniSDKShell() {

	}

	public static UniSDKShell getmInstance() {
		if (mInstance == null) {
			synchronized (UniSDKShell.class) {
				if (mInstance == null) {
					mInstance = new UniSDKShell();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Returns true at once; installation continues on the new thread and its results arrive
	 * through pluginUpdateInstallListener.
	 */
	public boolean init(Context ctx, String pt, String license, String channel, String pr, String appkey, String appid, DynamicLibsLoadCallBack cb){
		this.mCtx = ctx;
		mPT = pt;
		mPR = pr;
		mChannel = channel;
		mLicense = license;
		mAppkey = appkey;
		mAppid = appid;
		callback=cb;
		
		if ("TVMore".equalsIgnoreCase(mPT))
			TvTencentSdk.getmInstance().init(ctx, pt, license, channel, pr, appkey, appid);
        
		Thread checkPlugin=new Thread(new Runnable(){
			@Override
			public void run() {
				Log.i(TAG, "init, start check plugin, pt: " + mPT + ", chid: " + mChannel + ", license: " + mLicense);
				PluginUpdate.getInstance().installPlugin(pluginUpdateInstallListener);
				Log.i(TAG, "init, finish check plugin");
			}});
		
		checkPlugin.start();
		
		return true;
	}

	public void setDebugEnable(boolean isOpen) {
		this.isDebug = isOpen; 
	}
	
	public boolean isDebug() {
		return this.isDebug;
	}

	public Context getContext() {
		return this.mCtx;
	}

	public String getLicense() {
		return mLicense;
	}
	
	public String getPT() {
		return mPT;
	}

	public String getPR() {
		return mPR;
	}

	public String getChannel() {
		return mChannel;
	}

	public String getAppkey() {
		return mAppkey;
	}

	public String getAppid() {
		return mAppid;
	}

	/**
	 * 安装插件监听器。
	 */
	PluginUpdate.InstallListener pluginUpdateInstallListener = new PluginUpdate.InstallListener() {
		@Override
		public void onInstallFinished(String modulename,int installtype, int code) {
			Log.i(TAG, "onInstallFinished, moduleName: " + modulename + ", installType: " + installtype + ", success: " + code);
			// Code 1 only saves the report list; 109 initialises TvTencentSdk and signals
			// completion without checking the player; other codes end here for TVMore and
			// otherwise go to CheckPluginTask.
			if (code == 1) {
				PluginUpdate.getInstance().saveReportList();
				Log.e(TAG, "plugin load failed.");
			} else if (code == 109) {
				TvTencentSdk.getmInstance().init(mCtx, mPT, mLicense, mChannel, mPR, mAppkey, mAppid);
				if(callback!=null){
					callback.libsLoadFinished();
				}
			}else if ("TVMore".equalsIgnoreCase(mPT)) {
				if (callback != null) {
					callback.libsLoadFinished();
				}
			} else {
				// installtype is autoboxed to Integer here and unboxed from params[1] in
				// doInBackground.
				new CheckPluginTask().execute(modulename, installtype);
			}
		}
	};

	private class CheckPluginTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			String modulename	= (String)params[0];
			int installType = (Integer)params[1];
			try {
				String sdkversion=null;

				// getSdkVersion throws NoClassDefFoundError when the player classes can't be
				// resolved; only on success are the install type saved as plugin_last_right_type
				// and last_report_msg cleared.
				sdkversion=TVK_SDKMgr.getSdkVersion();
				Log.i(TAG, "CheckPluginTask, 1 playerSDKVr: "+sdkversion);
				TvTencentSdk.getmInstance().init(mCtx, mPT, mLicense, mChannel, mPR, mAppkey, mAppid);
				PluginUtils.saveIntForModule(mCtx, modulename, "plugin_last_right_type",
						installType);
				PluginUtils.saveString(mCtx, "last_report_msg", null);

			} catch (NoClassDefFoundError ex) {
				Log.e(TAG, "CheckPluginTask, ex: " + ex.toString());

				try {
					// On that error it waits 200 ms and initialises TvTencentSdk anyway, skipping
					// both saves.
					Thread.sleep(200);
				} catch (Exception e) {
					Log.e(TAG, "CheckPluginTask, wait failed.");
				}

				TvTencentSdk.getmInstance().init(mCtx, mPT, mLicense, mChannel, mPR, mAppkey, mAppid);
			}
			// The callback fires on both paths, after TvTencentSdk has been initialised.
			if (callback != null) {
				callback.libsLoadFinished();
			}
			PluginInfo plugin = PluginUpdate.getInstance().getPluginInfo(modulename);
			List<PluginReportInfo> reportList = PluginUpdate.getInstance()
					.getReportList();
			Log.i(TAG, "CheckPluginTask, modelname: " + modulename + ", installType: " + installType);
			// The code-12 report is added only long enough to be saved, then removed from the
			// in-memory list again.
			if (reportList != null && plugin != null) {
				PluginReportInfo report = new PluginReportInfo();
				report.setCode(12);
				report.setMessage("plugin " + modulename + " checkVersin fail");
				report.setPluginInfo(plugin);
				reportList.add(report);
				PluginUpdate.getInstance().saveReportList();
				reportList.remove(report);
			}
			return null;
		}
	}


	/**
	 * 插件加载完毕后的回调接口。
	 */
	public interface DynamicLibsLoadCallBack {
		void libsLoadFinished();
	}

	/**
	 * SDK运行环境
	 */
	public static SERVER_ENV mSverEnv = SERVER_ENV.SERVER_ENV_RELEASE;
	/**
	 * Process-wide setting kept apart from the singleton; the field is public, so it can also be
	 * assigned directly.
	 */
	public static void setServerEnv(SERVER_ENV serverEnv) {
		mSverEnv = serverEnv;
	}
	public enum SERVER_ENV {
		SERVER_ENV_TEST, // 内网测试环境
		SERVER_ENV_PRERELEASE, // 灰度环境
		SERVER_ENV_RELEASE// 正式运营环境
	}
}
