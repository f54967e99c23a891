/*
 * Carries the parameters of one ad request for a video: ids, definition, stream type, user
 * identity, pay and live flags, play mode and position data. The constructor fills defaults and
 * creates a per-request id and an AdStatReport. Several setters also copy their value into that
 * report or into the AdSessionManager singleton, so the session reflects whichever request last
 * set each value. Play mode is stored as one of the PLAY_ int constants; setPlayMode derives it
 * from a mode string and setCache adjusts it.
 */
package com.tencent.ads.view;

import android.text.TextUtils;

import com.tencent.ads.data.AdAppConfig;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.AdSessionManager;
import com.tencent.ads.service.AdStatReport;
import com.tencent.ads.strategy.AdStrategyManager;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.main.SLog;

import java.util.Map;

/**
 * 广告请求
 * 
 */
public class AdRequest {
    /**
     * 播放模式，正常
     */
    public static final int PLAY_NORMAL = 1;
    /**
     * 播放模式，缓存
     */
    public static final int PLAY_CACHE = 2;
    /**
     * 播放模式，腾讯小编
     */
    public static final int PLAY_CLOSE_AD = 3;
    /**
     * 播放模式，短视频
     */
    public static final int PLAY_SHORT_VIDEO = 4;
    /**
     * 播放模式，长视频
     */
    public static final int PLAY_LONG_VIDEO = 5;
    /**
     * 播放模式，好处详情
     */
    public static final int PLAY_WHY_ME = 6;
    /**
     * 播放模式，不支持修饰性广告
     */
    public static final int PLAY_NO_RICHMEDIA = 7;
    /**
     * 播放模式，播放循环的头广告
     */
    public static final int PLAY_LOOP_PRE = 8;
    /**
     * 播放模式，播放循环的尾广告
     */
    public static final int PLAY_LOOP = 9;
    /**
     * 播放模式，禁用广告
     */
    public static final int PLAY_DISABLED = 10;
    /**
     * 播放模式，强制关闭
     */
    public static final int PLAY_CLOSED = 11;
    /**
     * 播放模式，正常
     */
    public static final String NORMAL = "NORMAL";
    /**
     * 播放模式，腾讯小编
     */
    public static final String CONTROL = "CONTROL";
    /**
     * 播放模式，短视频
     */
    public static final String SHORT_VIDEO = "SHORT_VIDEO";
    /**
     * 广告类型，腾讯小编
     */
    public static final String MODE_CONTROL = "CONTROL";
    /**
     * 广告类型, TV NBA
     */
    public static final String MODE_TV_NBA = "TV_NBA";
    /**
     * 广告类型, 强制关闭
     */
    public static final String MODE_CLOSED = "FORCE_CLOSED";
    
    /**
     * Static, so it is shared by every request. initExtra switches it to "shd" on TV, after which
     * every later request in the process, including setFmt's mp4 fallback, uses that value.
     */
    private static String DEFAULT_FORMAT="hd";
    
    /**
     * 视频ID
     */
    private String vid;
    /**
     * 栏目ID
     */
    private String cid;
    /**
     * 视频的清晰度：sd(标清，超清)，msd(流畅)，hd(高清，720p)，shd(原画，超高清)
     */
    private String fmt;
    /**
     * 视频的格式：1 m3u8 2 mp4
     */
    private String dtype;
    /**
     * 广告类型
     */
    private int adType;
    /**
     * 否需要广告，false：不需要广告
     */
    private boolean needAdFlag = true;
    /**
     * 是否为预加载
     */
    private boolean isPreload = false;
    /**
     * 用户UIN
     */
    private String uin;
    /**
     * 用户LOGINCOOKIE
     */
    private String loginCookie;
    /**
     * 用户BeginShow
     */
    private boolean lviewRequested;
    /**
     * sdtfrom
     */
    private String sdtfrom;
    /**
     * 支付标志
     */
    private int pu;
    /**
     * 直播标志
     */
    private int live;
    /**
     * TypeID
     */
    private String tpid;
    /**
     * 视频时长
     */
    private int videoDura;
    /**
     * 记录请求的监控数据
     */
    private AdStatReport adMonitor;
    /**
     * 广告响应
     */
    private AdResponse adResponse;
    /**
     * requestId
     */
    private String requestId;
    /**
     * 平台
     */
    private String platform;
    /**
     * 平台编号
     */
    private String aid;
    /**
     * GUID
     */
    private String guid;
    /**
     * 是否有本地缓存
     */
    private boolean isCached;
    /**
     * 播放模式
     */
    private int playMode;
    /**
     * 当前位置
     */
    private int zcindex = -1;
    /**
     * 秒数
     */
    private int zcTime = -1;
    
	/**
	 * mainly for TV
	 */
	private Map<String, String> otherInfoMap;
	/**
	 * mainly for TV
	 */
	private AdListener adListener;
    
    /**
     * ad request
     * @param vid
     * @param cid
     * @param adType
     */
    public AdRequest(String vid, String cid, int adType) 
    {
    	// Created first because setVid, called just below, writes the vid into the monitor.
    	adMonitor = new AdStatReport();
    	
    	this.adType = adType;
        setVid(vid);
        setCid(cid);
        initExtra();
        // A fresh id per request, copied into the monitor here; setRequestId later changes only
        // this field, not the monitor's copy.
        requestId = Utils.getUUID();
        adMonitor.setRequestId(requestId);
    }
    
    /**
     * Defaults: stream type "1", pay flag -1, not live, normal mode, platform from
     * AdAppConfig.appVersion, empty aid and guid, not cached.
     */
    private void initExtra()
    {
    	if (AdSetting.getApp() == AdSetting.APP.TV){
    		DEFAULT_FORMAT="shd";
    	}
    	fmt = DEFAULT_FORMAT;
    	dtype = "1";
    	pu = -1;
    	live = 0;
    	playMode = PLAY_NORMAL;
    	platform = AdAppConfig.appVersion;
    	aid = "";
    	guid = "";
        isCached = false;
    }
    
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * 视频ID
     */
    public String getVid() {
        return vid;
    }

    /**
     * 栏目ID
     */
    public String getCid() {
        return cid;
    }

    /**
     * 清晰度
     */
    public String getFmt() {
    	// When the strategy manager's definition is not auto, its name overrides whatever setFmt
    	// stored; toString still prints the stored fmt.
    	AdStrategyManager.Def def = AdStrategyManager.getInstance().getDefinition();
    	return (def == AdStrategyManager.Def.auto) ? fmt : def.toString();
    }

    /**
     * 视频类型
     */
    public String getDtype() {
        return dtype;
    }

    /**
     * 广告类型
     */
    public int getAdType() {
        return adType;
    }
    
    /**
     * 用户UIN
     */
    public String getUin() {
        return uin;
    }

    /**
     * 登录Cookie
     */
    public String getLoginCookie() {
        return loginCookie;
    }
    
    /**
     * 设置视频ID
     * @param vid
     */
    public void setVid(String vid) 
    {
        this.vid = vid;
        adMonitor.setVid(vid);
    }

    /**
     * 设置栏目ID
     * @param cid
     */
    public void setCid(String cid) 
    {
        // Null becomes an empty string, so cid is never null after construction.
        if (cid == null) {
            this.cid = "";
        } else {
            this.cid = cid;
        }
    }

    /**
     * 设置清晰度
     * @param fmt
     */
    public void setFmt(String fmt) 
    {
    	// Null or empty input keeps the current value. "mp4" in any case is replaced by
    	// DEFAULT_FORMAT, so "MP4" yields "hd" unless a TV request has switched the default to
    	// "shd".
    	if (!TextUtils.isEmpty(fmt)){
    		this.fmt = fmt.equalsIgnoreCase("mp4") ? DEFAULT_FORMAT : fmt;
    	}
    }

    /**
     * 设置视频类型
     * @param dtype
     */
    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    /**
     * 设置广告类型
     * @param adType
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * 设置是否有广告的标志，默认为true
     * @param flag
     */
    public void setNeedAdFlag(boolean flag) {
        this.needAdFlag = flag;
    }

    /**
     * 返回是否有广告的标志
     * @return
     */
    public boolean getNeedAdFlag() {
        return this.needAdFlag;
    }

    /**
     * 设置用户UIN
     * @param uin
     */
    public void setUin(String uin) {
        // Also pushed to the session singleton. A later setLoginCookie overwrites the session uin
        // with the cookie's uin value, or with an empty string if the cookie has none.
        this.uin = uin;
        AdSessionManager.getInstance().setUin(uin);
    }

    /**
     * 设置用户登录cookie
     * @param loginCookie
     */
	public void setLoginCookie(String loginCookie) {
		this.loginCookie = loginCookie;
		AdSessionManager.getInstance().setLoginCookie(loginCookie);
		// Parses the same cookie into the session's uin, skey, openid, consumer key and app id.
		handleLoginCookie(this.loginCookie);
	}
    
    public void setPu(int pu) {
        this.pu = pu;
        // Mirrored into the monitor.
        adMonitor.setPu(pu);
    }
    
    /**
     * 返回用户支付标志
     * @return
     */
	public int getPu(){
		return pu;
	}

    public void setLive(int live) {
        this.live = live;
    }
    
    /**
     * 返回直播标志
     * @return
     */
	public int getLive(){
		return this.live;
	}
	
	/**
	 * 返回播放模式
	 * @return
	 */
	public int getPlayMode(){
		return playMode;
	}
	
	/**
	 * 设置播放模式
	 * @param playMode
	 */
	public void setPlayMode(String playMode){
		// Matching ignores case; unknown strings and empty input leave the mode unchanged. TV_NBA
		// and NO_RICHMEDIA both map to PLAY_NO_RICHMEDIA, and CONTROL maps to PLAY_CLOSE_AD.
		if (!TextUtils.isEmpty(playMode)){
			if(playMode.equalsIgnoreCase("NORMAL")){
				this.playMode = PLAY_NORMAL;
				// NORMAL becomes PLAY_CACHE when setCache(true) ran earlier; setCache handles the
				// opposite order, so either call order ends in PLAY_CACHE.
				if (isCached){
					this.playMode = PLAY_CACHE;
				}
			}else if(playMode.equalsIgnoreCase("SHORT_VIDEO")){
				this.playMode = PLAY_SHORT_VIDEO;
			}else if(playMode.equalsIgnoreCase("CONTROL")){
				this.playMode = PLAY_CLOSE_AD;
			}else if(playMode.equalsIgnoreCase("LONG_VIDEO")){
				this.playMode = PLAY_LONG_VIDEO;
			}else if(playMode.equalsIgnoreCase("WHY_ME_DETAIL_VIDEO")){
				this.playMode = PLAY_WHY_ME;
			}else if(playMode.equalsIgnoreCase("TV_NBA") || playMode.equalsIgnoreCase("NO_RICHMEDIA")){
				this.playMode = PLAY_NO_RICHMEDIA;
			}else if(playMode.equalsIgnoreCase("LOOP_PRE")){
				this.playMode = PLAY_LOOP_PRE;
			}else if(playMode.equalsIgnoreCase("LOOP")){
				this.playMode = PLAY_LOOP;
			}else if(playMode.equalsIgnoreCase("DISABLED")){
				this.playMode = PLAY_DISABLED;
			}else if(playMode.equalsIgnoreCase("FORCE_CLOSED")){
				this.playMode = PLAY_CLOSED;
			}
		}
	}
	
	public void setMid(String mid) {
		// Null is ignored; the value goes only to the session and is not kept on the request.
		if (mid != null)
			AdSessionManager.getInstance().setMid(mid);
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	/**
	 * Stores the numeric type id as its decimal string, so 12 becomes "12". This replaces any tpid
	 * set with setTpid.
	 */
	public void setTypeId(int typeId) {
		this.tpid = String.valueOf(typeId);
	}

	public int getVideoDura() {
		return videoDura;
	}

	public void setVideoDura(int videoDura) {
		this.videoDura = videoDura;
	}

	public boolean isPreload() {
		return isPreload;
	}

	public void setPreload(boolean isPreload) {
		this.isPreload = isPreload;
	}

	public String getSdtfrom() {
		return sdtfrom;
	}

	public void setSdtfrom(String sdtfrom) {
		this.sdtfrom = sdtfrom;
	}
	
	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		// Null or empty input keeps the default from AdAppConfig.appVersion or the last non-empty
		// value.
		if (!TextUtils.isEmpty(platform)){
			this.platform = platform;
		}
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	/**
	 * zcindex stays -1 until this is called; each change is logged.
	 */
	public void setZCIndex(int index){
		SLog.v("setZCIndex: " + index);
		zcindex = index;
	}

	public int getZCIndex(){
		return zcindex;
	}

	public int getZCTime() {
		return zcTime;
	}

	public void setZCTime(int zcTime) {
		SLog.v("setZCTime: " + zcTime);
		this.zcTime = zcTime;
	}

	public boolean isLivewRequested() {
		return lviewRequested;
	}

	public void setLviewRequested(boolean lviewRequested) {
		this.lviewRequested = lviewRequested;
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void setAdResponse(AdResponse adResponse) {
		this.adResponse = adResponse;
	}

	public AdStatReport getAdMonitor() {
		return adMonitor;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	/**
	 * Splits the cookie on ";" and then each part on "=", keeping only parts that yield exactly a
	 * key and a value. Keys are matched by suffix in the order skey, openid, oauth_consumer_key,
	 * appid, uin, so a space after ";" does not matter and a key such as "luin" counts as uin. For
	 * "uin=o1;skey=k2" the session gets uin "o1", skey "k2", and empty openid, consumer key and
	 * app id. All five session values are written on every call, so a null cookie sets them all to
	 * empty strings.
	 */
	public static void handleLoginCookie(String loginCookie){
		String qq = "";
		String wx = "";
		String appKey= "";
		String appId= "";
		String qqa = "";

		if (loginCookie != null) {

			String[] loginParagrams = loginCookie.split(";");
			for (String item : loginParagrams) {
				String[] entry = item.split("=");
				if (entry.length == 2 && entry[0] != null) {
					if (entry[0].endsWith("skey")) {
						qq = entry[1];
					} else if (entry[0].endsWith("openid")) {
						wx = entry[1];
					} else if (entry[0].endsWith("oauth_consumer_key")) {
						appKey = entry[1];
					} else if (entry[0].endsWith("appid")) {
						appId = entry[1];
					} else if (entry[0].endsWith("uin")) {
						qqa = entry[1];
					}
				}
			}
		}
		AdSessionManager.getInstance().setUin(qqa);
		AdSessionManager.getInstance().setSkey(qq);
		AdSessionManager.getInstance().setOpenId(wx);
		AdSessionManager.getInstance().setOauthConsumerKey(appKey);
		AdSessionManager.getInstance().setAppId(appId);
	}

	public Map<String, String> getOtherInfoMap() {
		return otherInfoMap;
	}

	public void setOtherInfoMap(Map<String, String> otherInfoMap) {
		this.otherInfoMap = otherInfoMap;
		// Also handed to the monitor.
		adMonitor.setOtherInfoMap(otherInfoMap);
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
		// Also pushed to the session singleton.
		AdSessionManager.getInstance().setGuid(guid);
	}

    public boolean isCached() {
        return isCached;
    }

    public void setCache(boolean isCached) {
        this.isCached = isCached;
        // Only promotes NORMAL to CACHE; passing false afterwards leaves a CACHE mode unchanged.
        if (isCached){
            if (playMode == PLAY_NORMAL)
                playMode = PLAY_CACHE;
        }
    }
	
	@Override
	public String toString() {
		// Lists identity, format and mode fields only; tpid, platform, aid and the position values
		// are left out.
		StringBuilder sb = new StringBuilder();
		sb.append("AdRequest[");
		sb.append("vid=").append(vid).append(",");
		sb.append("cid=").append(cid).append(",");
		sb.append("fmt=").append(fmt).append(",");
		sb.append("dtype=").append(dtype).append(",");
		sb.append("adType=").append(adType).append(",");
		sb.append("uin=").append(uin).append(",");
		sb.append("guid=").append(guid).append(",");
		sb.append("loginCookie=").append(loginCookie).append(",");
		sb.append("pu=").append(pu).append(",");
		sb.append("live=").append(live).append(",");
		sb.append("playMode=").append(playMode);
		sb.append("]");
		
		return sb.toString();
	}
	
}
