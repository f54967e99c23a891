/*
 * Holds the SDK's fixed version strings and the channel id, and derives from the channel id which
 * host app the SDK runs in. initAdSetting replaces the defaults that getChid, getChidValue and
 * getApp return.
 */
package com.tencent.ads.utility;

import com.tencent.tads.main.SLog;

/**
 * 广告SDk配置信息
 * 
 */
public class AdSetting {

	public static final String SDK_VERSION = "APP_AD_SDK";
	/** 版本号 **/
	public static final String APP_VERSION_CODE = "161201";

	public static final String CHID_TAIJIE = "100";
	public static final String CHID_XF = "12";
	public static final String CHID_BAIDU = "107";
	
	public static final boolean USE_DOWNLOADERSDK = false;
	
	private static String CHID = "9997";
	private static int CHID_VALUE = 9997;

	public static String CLIENT_DOMAIN = "";

	public enum APP {
		VIDEO, MUSIC, NEWS, TV, WECHAT, WUTUOBANG, SPORT, MAP, AUTO, STOCK, OTHER
	}

	/**
	 * Before initAdSetting runs this stays VIDEO, while initialising with "9997" would give TV
	 * (9997 >= 200).
	 */
	private static APP CURRENT_APP = APP.VIDEO;

	/**
	 * 初始化广告SDK配置信息
	 * 
	 * @param chId 渠道号
	 */
	public final static void initAdSetting(String chId) {
		CHID = chId;
		int chidValue = 0;
		// A non-numeric id keeps the string but leaves CHID_VALUE unchanged, and chidValue 0 then
		// selects VIDEO. For example, "15" gives AUTO, "150" gives OTHER and "250" gives TV.
		if(Utils.isNumeric(chId)){
			chidValue = Integer.parseInt(chId);
			CHID_VALUE = chidValue;
		}
		
		// 这些渠道号对应电视版
		if (chidValue == 100 || chidValue == 103 || chidValue == 112 || chidValue >= 200) {
			CURRENT_APP = APP.TV;
		} else {
			switch (chidValue) {
			case 0:
				CURRENT_APP = APP.VIDEO;
				break;
			case 1:
				CURRENT_APP = APP.MUSIC;
				break;
			case 2:
				CURRENT_APP = APP.NEWS;
				break;
			case 3:
				CURRENT_APP = APP.WECHAT;
				break;
			case 4:
				CURRENT_APP = APP.WUTUOBANG;
				break;
			case 8:
				CURRENT_APP = APP.SPORT;
				break;
			case 11:
				CURRENT_APP = APP.MAP;
				break;
			case 15:
				CURRENT_APP = APP.AUTO;
				break;
			case 16:
				CURRENT_APP = APP.STOCK;
				break;
			default:
				CURRENT_APP = APP.OTHER;
				break;
			}
		}

	}

	public static String getAppVersion() {
		return APP_VERSION_CODE;
	}

	/**
	 * 获取渠道号(字符串形式)
	 */
	public final static String getChid() {
		return CHID;
	}
	
	/**
	 * 获得渠道号(数字形式)
	 */
	public final static int getChidValue() {
		return CHID_VALUE;
	}
	
	public final static APP getApp() {
		return CURRENT_APP;
	}
	
	/**
	 * 是否开启广告debug日志
	 * @param enable
	 */
	public final static void enableAdLog(boolean enable) {
		SLog.setLogEnable(enable);
	}
}
