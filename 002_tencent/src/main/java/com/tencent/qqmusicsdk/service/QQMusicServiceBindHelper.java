/*
 * Keeps one shared binding to QQMusicService and caches its remote interface in sService.
 * isPlayerServiceOpen reports whether that interface is live, and when it is missing it calls
 * bindToService. bindToService sets the isBinding latch and posts the real bind,
 * bindToServiceImpl, to a private HandlerThread. The latch clears when
 * ServiceBinder.onServiceConnected runs, or 5000 ms later. Each binding Context maps to one
 * ServiceBinder, and unbindFromService stops the service once the last one is removed.
 * programStart must run first because mContext is used for the process lookup and for binding.
 */
package com.tencent.qqmusicsdk.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.tencent.qqmusicsdk.protocol.MusicPlayer;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.util.HashMap;
import java.util.List;

/**
 * 操作控制QQMusicService的帮助类
 */
@TargetApi(3)
public class QQMusicServiceBindHelper {

	public static final String TAG = "QQMusicServiceBindHelper";
	/**
	 * Set by ServiceBinder on connect and cleared on disconnect or when the last Context unbinds;
	 * the service counts as open only when this is non-null and its asBinder() is non-null.
	 */
	public static IQQMusicServiceInterface sService = null;

	/**
	 * One ServiceBinder per Context; when the map becomes empty, unbindFromService stops the
	 * service.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	private static Context mContext;
	/**
	 * While true, bindToService returns at once; it is cleared by onServiceConnected, by the
	 * delayed reset task, or by an exception in bindToServiceImpl.
	 */
	private static boolean isBinding = false;

	/**
	 * False after unbindFromService, so isPlayerServiceOpen stops rebinding until programStart or
	 * an explicit bindToService sets it true again.
	 */
	private static boolean mServiceRunning = true;
	
	/**
	 * 服务重新连接后的回调：在sService为空时保存新的接口，并重新初始化播放器
	 */
	private static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SDKLog.d(TAG,
					"QQMusicServiceBindHelper onServiceConnected \u64ad\u653e\u8fdb\u7a0b\u53ef\u80fd\u5df2\u7ecfcrash\uff0c\u64ad\u653e\u8fdb\u7a0b\u91cd\u542f\u4e2d");
			IQQMusicServiceInterface mService = IQQMusicServiceInterface.Stub
					.asInterface(service);
			// When reached through ServiceBinder, sService was already assigned before this
			// callback, so the existing value is kept.
			if (sService == null) {
				sService = mService;
			}
			
			// Runs on every connection delivered through this callback, so the player is set up
			// again after each rebind.
			MusicPlayer.getInstance().init();
		}
	};
	
	public static void programStart(Context context) {
		mContext = context;
        mServiceRunning = true;
	}

	public static Context getContext() {
		return mContext;
	}
	
	/**
	 * Cached after the first lookup that finds this pid; it stays null when the lookup fails, so
	 * the next call searches again.
	 */
	private static String mProcessName;
	
	@SuppressLint("NewApi")
	private static boolean isInPlayerProcess() {
		if(mProcessName == null) {
			int pid = android.os.Process.myPid();
	    	
	        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> processList = null;
	        // A NullPointerException here is handled like a null list: the method returns false
	        // and caches nothing.
	        try{
	        	processList = am.getRunningAppProcesses(); 
	        }catch(NullPointerException e) {
	        	SDKLog.e(TAG, "NullPointerException at am.getRunningAppProcesses();");
	        }
	        
	        if(processList == null) {
	        	SDKLog.e(TAG, "processList == null");
	        	return false;
	        }
	        
	        for (ActivityManager.RunningAppProcessInfo appProcess : processList) {
	            if (appProcess != null && appProcess.pid == pid) {
	            	if(appProcess.processName != null) {
	            		mProcessName = appProcess.processName;
	            		break;
	            	}
	            }
	        }	
		}
		
		// Example: a process name ending in ":QQPlayerProcess" gives true; any name without that
		// text gives false.
		return mProcessName != null ? mProcessName.contains("QQPlayerProcess") : false;
    }

	public static boolean isPlayerServiceOpen() {
		boolean playerOpen = false;
		// Outside the player process the service state is not consulted; inside it, QQMusicService
		// must report running. Both cases also need mServiceRunning.
		if((!isInPlayerProcess() || QQMusicService.isServiceRunnning()) && mServiceRunning) {
			if (sService != null) {
				if (sService.asBinder() != null) {
					playerOpen = true;
				}
			} else {
				// Binding completes asynchronously, so this call still returns false and a later
				// call sees the connected interface.
				bindToService(mContext, conn);
			}
		}

		return playerOpen;

	}

	/**
	 * 为了防止多次绑定，绑定动作放在异步线程中执行。如果上一次绑定还没有解锁，则不能再绑定
	 * (这种情况发生在bindToService已经被调用过但onServiceConnected还没有被回调到的情况)。
	 * 绑定锁在BIND_SERVICE_DELAY_TIME毫秒后自动解除。
	 * 
	 * @param context
	 * @param callback
	 * @return 总是返回true
	 */
	public static synchronized boolean bindToService(final Context context,
			final ServiceConnection callback) {
		if (isBinding) {
			// A request made while the latch is set is dropped, not queued.
			return true;
		}
		
		// 设置服务为启动状态
		mServiceRunning = true;
		isBinding = true;
		mAsyncHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// BIND_SERVICE_DELAY_TIME 毫秒后自动恢复为默认值（false）
				mAsyncHandler.postDelayed(new Runnable() {						
					@Override
					public void run() {
						isBinding = false;
						SDKLog.e(TAG, "reset isBinding = " + isBinding);
					}
				}, BIND_SERVICE_DELAY_TIME);
				
				// Checked again on the handler thread because a connection may have arrived after
				// the post.
				if (sService == null || sService.asBinder() == null) {
					bindToServiceImpl(context, callback);
				}
			}
		}, 0);

		return true;
	}

	private static final long BIND_SERVICE_DELAY_TIME = 5000L;

	/**
	 * 绑定service，并在service绑定后获取sService
	 * 
	 * @param context
	 * @param callback
	 * @return
	 */
	public static synchronized boolean bindToServiceImpl(Context context,
			ServiceConnection callback) {
		SDKLog.d(TAG, "bindToService");
		boolean success = false;
		try {
			isBinding = true;
			// The service is also started, not only bound, so it can outlive this binding until
			// stopService is called.
			context.startService(new Intent(context, QQMusicService.class));

			ServiceBinder sb = new ServiceBinder(callback);
			// A second bind from the same Context replaces the entry, and the earlier binder is
			// unbound here.
			ServiceBinder oldSb = sConnectionMap.put(context, sb);
			// If bindService returns false, isBinding stays set until the delayed reset clears it.
			if (oldSb != null) {
				context.unbindService(oldSb);
			}
			// BIND_IMPORTANT needs API 14; older systems bind with flags 0.
			if (Build.VERSION.SDK_INT >= 14) {
				SDKLog.d(TAG, "BIND_IMPORTANT");
				success = context.bindService((new Intent())
						.setClass(context, QQMusicService.class), sb,
						Context.BIND_IMPORTANT);
			} else {
				SDKLog.d(TAG, "BIND_NORMAL");
				success = context.bindService((new Intent())
						.setClass(context, QQMusicService.class), sb, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the latch is cleared at once, so a retry need not wait for the
			// delayed reset.
			isBinding = false;
		}
		return success;
	}

	/**
	 * 解除与service的绑定，同时停止service
	 * 
	 * @param context
	 */
	public static synchronized void unbindFromService(Context context) {
		// 设置服务为非启动状态
		try {
			// Cleared even when the Context turns out to be unknown, which disables automatic
			// rebinding.
			mServiceRunning = false;
			ServiceBinder sb = sConnectionMap.remove(context);
			if (sb == null) {
				SDKLog.e(TAG, "Trying to unbind for unknown Context");
				return;
			}
			context.unbindService(sb);
			// Only the last unbinding Context clears sService and stops the service.
			if (sConnectionMap.isEmpty()) {
				sService = null;
				context.stopService(new Intent(context, QQMusicService.class));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 绑定service的callback
	 */
	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		public synchronized void onServiceConnected(ComponentName className,
				android.os.IBinder service) {
			SDKLog.d(TAG, "onServiceConnected");
			sService = IQQMusicServiceInterface.Stub.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
			isBinding = false;
		}

		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			sService = null;
		}
	}

	@SuppressLint("NewApi")
	private static class ASyncThread extends HandlerThread implements Handler.Callback {

		public ASyncThread(String name) {
			super(name);
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Returning false hands messages on to the Handler's own handling; this thread is only
			// used to run posted Runnables.
			return false;
		}

	}

	private static ASyncThread mASyncThread = null;

	private static Handler mAsyncHandler = null;

	static {
		// Started when the class loads, so mAsyncHandler exists before any bindToService call.
		mASyncThread = new ASyncThread("asyncthread_bindservice");
		mASyncThread.start();
		mAsyncHandler = new Handler(mASyncThread.getLooper(), mASyncThread);
	}

}
