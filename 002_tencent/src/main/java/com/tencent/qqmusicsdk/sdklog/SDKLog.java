/*
 * Static logging front end that prefixes each tag with a fixed SDK marker and forwards it to the
 * log interface taken from QQMusicService, falling back to android.util.Log at the same level when
 * that forwarding throws.
 */
package com.tencent.qqmusicsdk.sdklog;

import android.util.Log;

import com.tencent.qqmusicsdk.service.QQMusicService;

public class SDKLog {
	private static final String TAG = "SDKLog";
	private static final String PLAYERSDK = "[QQMUSIC_PLAYERSDK]"; 
	public static void i(String tag, String msg) {
		try {
			// Any Exception from fetching the interface or from the call itself drops through to
			// the platform log, so a message is never lost silently.
			QQMusicService.getLogInterface().i(PLAYERSDK + tag, msg);
		}catch (Exception e) {
			Log.i(PLAYERSDK + tag, msg);
		}
	}
	public static void e(String tag, String msg) {
		try {
			QQMusicService.getLogInterface().e(PLAYERSDK + tag, msg);
		}catch (Exception e) {
			Log.e(PLAYERSDK + tag, msg);
		}
	}
	public static void e(String tag, Throwable tr) {
		try {
			// Only the throwable's message is passed on, not its stack trace.
			QQMusicService.getLogInterface().e(PLAYERSDK + tag, tr.getMessage());
		}catch (Exception e) {
			Log.e(PLAYERSDK + tag, tr.getMessage());
		}
	}
	public static void w(String tag, String msg) {
		try {
			QQMusicService.getLogInterface().w(PLAYERSDK + tag, msg);
		}catch (Exception e) {
			Log.w(PLAYERSDK + tag, msg);
		}
	}
	public static void v(String tag, String msg) {
		try {
			QQMusicService.getLogInterface().v(PLAYERSDK + tag, msg);
		}catch (Exception e) {
			Log.v(PLAYERSDK + tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		try {
			QQMusicService.getLogInterface().d(PLAYERSDK + tag, msg);
		}catch (Exception e) {
			Log.d(PLAYERSDK + tag, msg);
		}
	}
}
