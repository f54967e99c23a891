/*
 * Adapts the player-facing IPlayManager calls onto a native download facade held in nativeProxy,
 * forwarding almost every method straight to it. The constructor takes the facade only when the
 * native library loaded, and asks DownloadProxyManager to initialize the proxy if it reports it is
 * not yet initialized. If loading failed, nativeProxy stays null and each method that checks it
 * returns a neutral value (0, -1, false, null or an empty string) without calling down. Most
 * native calls are wrapped in catch(Throwable), so a missing native method or a native error is
 * printed or logged and swallowed. The static DownloadProxyManager.serverConfigEnabled flag
 * chooses between vid-based and URL-based native paths in several methods, and ProxyConfig
 * supplies the P2P switch and stores the cookie.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.api.PlayRecord;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.AdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PrepareListener;
import com.tencent.httpproxy.apiinner.TimecostReport;
import com.tencent.httpproxy.utils.DeviceUtil;
import com.tencent.httpproxy.utils.Logger;
import com.tencent.httpproxy.report.ReportManager;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.logic.VideoInfoHelper;

import java.util.HashMap;
import java.util.Map;

public class PlayManagerImpl implements IPlayManager {
    /**
     * Null whenever the native library failed to load; every method that tests it treats null as
     * "proxy unavailable" and skips the native call.
     */
    private DownloadFacadeInterface nativeProxy = null;
    /**
     * These four fields hold copies of the last arguments given to setOpenApi and are written
     * nowhere else in this class.
     */
    private String openApiAppId = "";
    private String openApiAppKey = "";
    private String openApiUserId = "";
    private String openApiSign = "";
    /**
     * Assigned only after the native proxy accepted the listener, so a throwing native
     * setPlayListener leaves the previously stored listener in place.
     */
    private PlayListener playListener;
    public PlayManagerImpl() {
    	// Initialization is requested only when the manager says it has not happened yet, so a
    	// later instance reuses the facade obtained from DownloadFacade.instance() without
    	// initializing again.
    	if(DownloadProxyManager.isLoadSuccess()){
	        nativeProxy = DownloadFacade.instance();
	        if(!DownloadProxyManager.isInitialized()) {
	        	DownloadProxyManager.initDownloadProxy();
	        }
    	}else{
    		Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "so load failed");
    	}
    }

    @Override
    public void setPlayCapacity(int level){
        // Without the native proxy this does nothing; a Throwable from the native call, such as a
        // missing native method, is printed, logged and swallowed.
        if(nativeProxy != null){
            try{
                nativeProxy.setPlayCapacity(level);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "setPlauCapacity native methond not found");
            }
        }
    }

    /**
     * Returns the id produced by one of two native start calls, or -1 when the proxy is absent or
     * the native call throws. In server-config mode the url, isOriginUrl and context are not
     * passed down; only three entries parsed out of extraParam reach the native side, and the
     * whole map goes to ReportManager. Otherwise startPlayEx_V5 receives the arguments unchanged,
     * including the map.
     */
    @Override
    public int startOnlineOrOfflinePlay(Context context, int dataId, String url,
            String vid, String definition, boolean isOnlineOrOfflineFlag,
            boolean isOriginUrl,int useOfflineCache, Map<String, String> extraParam)
            throws Throwable {
        if(nativeProxy == null) {
            return -1;
        }

        // A disabled P2P switch is reported by throwing rather than by -1, so callers must handle
        // the declared Throwable as well as check the return value.
        if (!ProxyConfig.getInstance().isP2pEnabled()) {
          throw new Exception();
        }

        Logger.log("PlayManagerImp.java", 68, 4, "downloadProxy" , "startPlay vid: " + vid + ", format: " + definition + ", useCacheFlag:" + useOfflineCache);
        try{
            int ret = 0;
            // startTime, endTime and format keep their defaults 0, -1 and 0 when the map is null,
            // a key is missing or empty, or its text fails to parse. For example play_start_time
            // "abc" leaves startTime at 0, while play_end_time "120" sets endTime to 120.
            if(DownloadProxyManager.serverConfigEnabled){
                long startTime = 0;
                long endTime = -1;
                int format = 0;
                if(extraParam != null){
                    String playStartTime = extraParam.get("play_start_time");
                    String playEndTime = extraParam.get("play_end_time");
                    String tvTaskType = extraParam.get("tv_task_type");

                    if(!TextUtils.isEmpty(playStartTime)){
                        try{
                            startTime = Long.parseLong(playStartTime);
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                            startTime = 0;
                        }
                    }
                    if(!TextUtils.isEmpty(playEndTime)){
                        try{
                            endTime = Long.parseLong(playEndTime);
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                            endTime = -1;
                        }
                    }
                    // This parse catches any Exception rather than only NumberFormatException,
                    // with the same outcome: format falls back to 0.
                    if(!TextUtils.isEmpty(tvTaskType)){
                        try{
                            format = Integer.parseInt(tvTaskType);
                        }catch(Exception e){
                            e.printStackTrace();
                            format = 0;
                        }
                    }
                }
                // Runs even when extraParam is null, so the report manager then receives null.
                ReportManager.getInstance().setExtraParams(extraParam);
                ret = nativeProxy.startPlayByVid(dataId, vid, definition, isOnlineOrOfflineFlag, startTime, endTime, format, useOfflineCache);
            }else{
                ret = nativeProxy.startPlayEx_V5(dataId, url, vid, definition,
                        isOnlineOrOfflineFlag, isOriginUrl, useOfflineCache, extraParam);
            }
            return ret;
        }catch(Throwable e){
            e.printStackTrace();
        }

        return -1;
    }
    
    @Override
    public String  startAdvPlay(String userData) throws Exception
    {
        // Stays null when the proxy is absent or the native call throws; otherwise the native
        // result is passed through Logger.toStringValue.
        String sRetUserData = null;
        if(nativeProxy != null){
            try{
                sRetUserData = Logger.toStringValue(nativeProxy.startPlayMutliPlay(userData));
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "startAdvPlay native methond not found");
            }
        }
        return sRetUserData;
    }
    
    @Override
    public void stopPlay(int dataId) {
        if(nativeProxy != null){
            try{
                nativeProxy.stopPlay(dataId);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "stopPlay native methond not found");
            }
        }
    }

    @Override
    public void prepareMP4(int dataId) {
        // In server-config mode setCurAdvRemainTime is sent right after preparing. Both calls
        // share one try, so if prepareMP4 throws, the second call is skipped too.
        if(nativeProxy != null){
            try{
                nativeProxy.prepareMP4(dataId);
                if(DownloadProxyManager.serverConfigEnabled){
                    nativeProxy.setCurAdvRemainTime();
                }
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "prepareMP4 native methond not found");
            }
        }
    }

    @Override
    public String buildPlayURLMP4(int dataId, boolean getRealUrl) {
        // Starts as the empty string, so an absent proxy or a throwing native call gives "" rather
        // than null.
        String sRetUrl = "";
        if(nativeProxy == null)
            return sRetUrl;

        try{
            sRetUrl = Logger.toStringValue(nativeProxy.buildPlayURLMP4(dataId, getRealUrl));
        }catch(Throwable e){
            e.printStackTrace();
            Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "buildPlayURLMP4 native methond not found");
        }
        return sRetUrl;
    }

    /**
     * Not backed by the native proxy: this and buildCaptureImageURLMP4 always return null.
     */
    @Override
    public String[] buildPlayURLMP4Back(int dataId) {
        return null;
    }

    @Override
    public String buildCaptureImageURLMP4(int dataId, boolean getRealUrl) {
        return null;
    }

    @Override
    public int getErrorCode(int dataId) {
        // 0 is also what an absent proxy or a failing native call yields, so it cannot be told
        // apart from a real code of 0.
        int ret = 0;
        if(nativeProxy != null){
            try{
                ret = nativeProxy.getErrorCode(dataId);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "getErrorCode native methond not found");
            }
        }
        return ret;
    }

    @Override
    public boolean isLocalVideo(int dataId) {
        boolean ret = false;
        if(nativeProxy != null){
            try{
                ret = nativeProxy.isLocalVideo(dataId);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean isPermitForceOnline(int dataId) {
        boolean ret = false;
        if(nativeProxy != null){
            try{
                ret = nativeProxy.isPermitForceOnline(dataId);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public long getCurrentOffset(int dataId){
        // Both offset getters fall back to 0 on an absent proxy or a native failure.
        long ret = 0;
        if(nativeProxy != null){
            try{
                ret = nativeProxy.getCurrentOffset(dataId);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    @Override
    public long getTotalOffset(int dataId){
        long ret = 0;
        if(nativeProxy != null){
            try{
                ret = nativeProxy.getTotalOffset(dataId);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void setAdvDownloadListener(AdvDownloadListener listener) {
        if(nativeProxy != null){
            try{
                nativeProxy.setAdvDownloadListener(listener);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPlayListener(PlayListener listener) {
        if(nativeProxy != null){
            try{
                nativeProxy.setPlayListener(listener);
                playListener = listener;
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPrepareListener(PrepareListener listener) {
        if(nativeProxy != null){
            try{
                nativeProxy.setPrepareListener(listener);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public TimecostReport getTimecostReport(int dataId) {
        return null;
    }

    @Override
    public void setCookie(String cookie) {
        // The cookie string is stored in the native proxy and also as ProxyConfig's serverConfig,
        // after which cached charge video info is cleared. If setCookie throws, neither later step
        // runs.
        if(nativeProxy != null){
            try{
                nativeProxy.setCookie(cookie);
                ProxyConfig.getInstance().setServerConfig(cookie);
                nativeProxy.clearChargeVideoInfo();
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "setCookie native methond not found");
            }
        }
    }

    @Override
    public void setOpenApi(String appId, String appKey, String userId,
            String sign) {
        // The fields are updated before the native call, so they hold the new values even if it
        // then throws; clearChargeVideoInfo runs only when the native setOpenApi succeeded.
        if(nativeProxy != null){
            openApiAppId = appId;
            openApiAppKey = appKey;
            openApiUserId = userId;
            openApiSign = sign;
            try{
                nativeProxy.setOpenApi(appId, appKey, userId, sign);
                nativeProxy.clearChargeVideoInfo();
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDWType() {
        int ret = 0;
        if(nativeProxy != null){
            try{
                ret = nativeProxy.getDWType();
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int getDlnaUrl(int dataId, String url, String vid, String format, boolean mode, boolean isVipFormat, String guid, Map<String, String> extraParam) {
        return 0;
    }

    /**
     * Forwards the error only in server-config mode and returns 0 whether or not anything was
     * forwarded.
     */
    @Override
    public int setErrorCode(int dataId, int errorCode) {
        try{
            if(DownloadProxyManager.serverConfigEnabled){
                nativeProxy.setPlayDataError(dataId, errorCode);
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int startLivePlay(String url, String key, String liveFormat,
            int nodeValue, String userData) {
        // An absent proxy returns 0, while a throwing native call leaves the -1 below, so the two
        // failures give different results.
        if(nativeProxy == null){
            return 0;
        }
        
        int nRet = -1;
        try{
            nRet = nativeProxy.startLivePlay(url, key, liveFormat, nodeValue, userData);
        }catch(Throwable e){
            e.printStackTrace();
            Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "stopLivePlay native methond not found");
        }
        return nRet;
    }

    @Override
    public void stopLivePlay(int dataId) {
        if(nativeProxy != null){
            try{
                nativeProxy.stopLivePlay(dataId);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "stopLivePlay native methond not found");
            }
        }
    }

    @Override
    public int setLiveLibraryPath(String path) {
        // -1 is returned for an absent proxy or a native failure; otherwise the native result is
        // returned.
        int nRet = -1;
        if(nativeProxy != null){
            try{
                nRet = nativeProxy.setLiveLibraryPath(path);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        return nRet;
    }

    @Override
    public void setMaxUseMemory(int memorySize) {
        if(nativeProxy != null){
            try{
                Logger.log(null, 30, 4 , "PlayManager" ,"set memorySize"+memorySize);
                // The size travels as a string under max_use_memory through the generic
                // setUserData channel; for example 64 is sent as "64".
                Map<String ,Object> dataMap=new HashMap<String,Object>();
                dataMap.put("max_use_memory", Integer.toString(memorySize));
                nativeProxy.setUserData(dataMap);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * The native start returns a new id, and the charge flag, guid and time window are then
     * attached to that returned id rather than to dataId; none of those four values goes to the
     * start call itself. A throw from any of the four native calls resets the result to -1.
     */
    @Override
    public int StartPlayByUrl(int dataId, int trdId, int isLongVideoOrReporting, String tracksUrl, String dtVideoId, 
    		int dtFormat, boolean isCharge, String guid, 
    		int startTime, int endTime, String ext){
    	
    	int nRet = -1;
    	if(nativeProxy == null){
    	    return nRet;
    	}
    	try{
    		nRet = nativeProxy.StartPlayByUrl(dataId, trdId, isLongVideoOrReporting, tracksUrl, dtVideoId, dtFormat, ext);
    		nativeProxy.SetIsCharge(nRet,isCharge);
    		nativeProxy.SetGuid(nRet, guid);
    		nativeProxy.SetPlayTime(nRet, startTime, endTime);
    	}catch(Throwable e){
    	    nRet = -1;
    	}
    	return nRet;
    }
    
    /**
     * Returns -1 for an absent proxy or a failure; here the Throwable is dropped without printing
     * or logging.
     */
    @Override
    public int GetDownloadSpeed(int allocationId, int mediaType) {
    	if(nativeProxy == null) {
    		return -1;
    	}
    	
    	try {
    		int ret = nativeProxy.GetDownloadSpeed(allocationId, mediaType);
    		Logger.log(null,30,4,"PlayManager","GetDownloadSpeed dataid: " + allocationId + ",type: " + mediaType + ",speed: " + ret);
    		return ret;
    	} catch(Throwable e) {
    	}
    	
    	return -1;
    }

    @Override
    public void deinit() {
        if(nativeProxy != null){
            try{
                nativeProxy.deinit();
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "deinit native method not found");
            }
        }
    }

    @Override
    public void setUserData(Map<String, Object> dataMap) {
        if(nativeProxy != null){
            try{
                nativeProxy.setUserData(dataMap);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "setUserData native method not found");
            }
        }
    }
    
    /**
     * Sends the flag as Integer 1 or 0 through setUserData; unlike setMaxUseMemory the value is
     * not converted to a string.
     */
    @Override
    public void setIsVip(boolean bVip)
    {
        if(nativeProxy != null){
            try{
                Map<String ,Object> dataMap=new HashMap<String,Object>();
                if(bVip)
                    dataMap.put("qq_is_vip", 1);
                else
                    dataMap.put("qq_is_vip", 0);
                nativeProxy.setUserData(dataMap);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "setQQIsVip setUserData native method not found");
            }
        }
    }

    /**
     * Saving is delegated to DownloadProxyManager and skipped entirely when the native library is
     * unavailable; the config is not pushed to the native proxy here, which setConfig does.
     */
    @Override
    public void setServerConfig(String config) {
        if(nativeProxy != null){
            DownloadProxyManager.saveServerConfig(config);
        }
    }

    /**
     * Does not consult nativeProxy, so it answers even when the native library failed to load.
     */
    @Override
    public int getCkeyVer() {
        return DownloadProxyManager.getCkeyVersion();
    }

    @Override
    public String getCurrentVersion() {
        String ret = null;
        if(nativeProxy != null){
            try{
                ret = nativeProxy.getVersion();
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "getCurrentVersion native method not found");
            }
        }
        return ret;
    }

    @Override
    public void pushEvent(int event) {
        if(nativeProxy != null){
            try{
                nativeProxy.pushEvent(event);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "pushEvent native method not found");
            }
        }
    }
    
    /**
     * Uses the same pushEvent channel as pushEvent(int), with the fixed code 13; appToFront below
     * sends 14.
     */
    @Override
    public void appToBack() {
        if(nativeProxy != null){
            try{
                nativeProxy.pushEvent(13);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "appToBack pushEvent native method not found");
            }
        }
    }
    
    @Override
    public void appToFront() {
        if(nativeProxy != null){
            try{
                nativeProxy.pushEvent(14);
            }catch(Throwable e){
                e.printStackTrace();
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "appToFront pushEvent native method not found");
            }
        }
    }

    /**
     * Needs both a non-null proxy and the load flag, rechecking the flag at call time, although
     * the constructor sets the proxy only after a successful load.
     */
    @Override
    public boolean isExistP2P(){
        if(nativeProxy == null){
            return false;
        }else {
        	return DownloadProxyManager.isLoadSuccess();
        }
    }

    /**
     * Looks up the record under the key built from vid and definition and returns true only for
     * record type 3. An empty key, a missing record, any other type or a native failure all give
     * false.
     */
    @Override
    public boolean isOfflineRecord(String vid, String definition){
        if(nativeProxy != null){
            try{
                String mapKey = Logger.buildRecordKey(vid,definition);
                if(!TextUtils.isEmpty(mapKey)) {
                    PlayRecord offlineRecord = nativeProxy.getRecord(mapKey);
                    if(offlineRecord != null){
                        int recordType = offlineRecord.getRecordType();
                        if(recordType == 3)
                            return true;
                    }
                }
            }catch(Throwable e){
                Logger.log("PlayManagerImp.java", 0, 6, "downloadProxy" , "offline record native not find");
            }
        }
        return false;
    }

    /**
     * Same lookup as isOfflineRecord but returns the duration of a record of any type, or 0 when
     * there is none or the lookup fails.
     */
    @Override
    public int getRecordDuration(String vid, String definition){
        if(nativeProxy != null){
            try{
                String mapKey = Logger.buildRecordKey(vid,definition);
                if(!TextUtils.isEmpty(mapKey)) {
                    PlayRecord offlineRecord = nativeProxy.getRecord(mapKey);
                    if(offlineRecord != null){
                        return offlineRecord.getDuration();
                    }
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Has no effect in this implementation.
     */
    @Override
    public void setModuleUpdateP2PVersion(String core) {
    }

    /**
     * A null or empty upc is normalized to "", so the key is always sent. This method has no
     * try/catch, so a Throwable from the native setUserData reaches the caller.
     */
    @Override
    public void setUpc(String upc){
        if(nativeProxy != null){
            Map<String ,Object> dataMap=new HashMap<String,Object>();
            if(TextUtils.isEmpty(upc))
                dataMap.put("unicom_pesudo_code", "");
            else
                dataMap.put("unicom_pesudo_code", upc);
            nativeProxy.setUserData(dataMap);
        }
    }

    /**
     * Does nothing until the manager reports it is initialized. A non-empty argument wins;
     * otherwise the config saved on the device is loaded through DeviceUtil when an application
     * context exists, and it is pushed only if it is non-empty.
     */
    @Override
    public void setConfig(String set) {
        if (nativeProxy != null) {
            try {
				if (DownloadProxyManager.isInitialized()) {
					if (!TextUtils.isEmpty(set)) {
						nativeProxy.setServerConfig(set);
					} else if(TencentDownloadProxy.getApplicationContext() != null){
						String guid = DeviceUtil.loadServerConfig(TencentDownloadProxy.getApplicationContext());
						if (!TextUtils.isEmpty(guid)) {
							nativeProxy.setServerConfig(guid);
						}
					}
				}
            } catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getCurrentDuration(int dataId) {
        // The fallback here is -1, unlike the 0 used by the offset getters.
        long duration = -1;
        if(nativeProxy != null){
            try{
                duration = nativeProxy.getCurrentDuration(dataId);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        return duration;
    }
    

    /**
     * Queues the next video by calling the native URL start with -1 first and this method's dataId
     * and trdId shifted one slot right. The returned id is tagged with the charge flag and guid,
     * then prepared through prepareMP4. 0 means the proxy is absent or something threw. prepareMP4
     * catches its own errors, so a failed preparation does not reset the result.
     */
    @Override
    public int setNextVidByUrl(int dataId, int trdId,
			String tracksUrl, String dtVideoId, int dtFormat, boolean isCharge, String guid ,String ext){
    	if(nativeProxy == null)
    		return 0;
    	
    	int nRet = 0;
    	
    	try{
            Logger.log(null,30,4,"PlayManager","setNextVidByUrl: " + tracksUrl + ", " + dtVideoId + ", " + ext);
            nRet = nativeProxy.StartPlayByUrl(-1, dataId, trdId, tracksUrl, dtVideoId, dtFormat, ext);
            nativeProxy.SetIsCharge(nRet, isCharge);
            nativeProxy.SetGuid(nRet, guid);
            //的在下一个视频准备之前设置guid
            prepareMP4(nRet);
        }catch(Throwable e){
            nRet = 0;
        }
    	
    	return nRet;
    }
    
    /**
     * Returns null for an absent proxy or a failure, otherwise the current CDN URL passed through
     * Logger.toStringValue.
     */
    @Override
    public String getCurrentPlayURL() {
    	if(nativeProxy == null)
    		return null;
    	
    	try {
    		return Logger.toStringValue(nativeProxy.getCurrentPlayCDNURL());
    	} catch(Throwable e) {
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * These two are the only synchronized methods, so pausing and resuming serialize on this
     * instance; they send codes 11 and 12 through pushEvent.
     */
    @Override
    public synchronized void pauseDownloadOn3G(){
        if(nativeProxy != null){
            try{
                nativeProxy.pushEvent(11);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public synchronized void resumeDownloadOn3G(){
        if(nativeProxy != null){
            try{
                nativeProxy.pushEvent(12);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

	/**
	 * Builds a TVK_PlayerVideoInfo in SHORT_VIDEO mode so VideoInfoHelper can derive an int and a
	 * string from videoId. In server-config mode these are passed with videoUrl, format,
	 * totalDuration, startDownloadOffset, expireTime and a final 0 to startPlayByVid. Otherwise
	 * they go to the native setNextVid together with guid. Any throw yields 0.
	 */
	@Override
	public int setNextVid(Context context, String videoUrl, String videoId,
			boolean format, boolean guid, long totalDuration,
			long startDownloadOffset, int expireTime) {
		if(nativeProxy == null)
    		return 0;
		
		Logger.log(null,30,4,"PlayManager","PlayManager setNextVid:" + videoUrl + "," + videoId);
		
		int nRet = 0;
		try{
                TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
		        videoInfo.setPlayMode("SHORT_VIDEO");	
		        int sdkType = VideoInfoHelper.getDataId(context, videoInfo, videoId);
		        String device = VideoInfoHelper.getFormat(context, videoInfo, videoId);
	        if(DownloadProxyManager.serverConfigEnabled){
	            nRet = nativeProxy.startPlayByVid(sdkType, videoUrl, device, format, totalDuration, startDownloadOffset, expireTime, 0);
	        }else{
	                nRet = nativeProxy.setNextVid(sdkType, videoUrl, device, format, guid);
	        }
		}catch(Throwable e){
                        e.printStackTrace();
                        nRet = 0;
	    }
		
		return nRet;
	}
	
	/**
	 * setCookie and setOpenApi call the same native method directly after their credentials
	 * change.
	 */
	@Override
	public void clearChargeVideoInfo(){
		try{
			Logger.log(null,30,4,"PlayManager"," " + "clearChargeVideoInfo()");
			nativeProxy.clearChargeVideoInfo();
		}catch(Throwable e){
            e.printStackTrace();
        }
	}

    @Override
    public void setRemainTime(int dataId, int remainTime) {
        try{
            nativeProxy.setRemainTime(dataId, remainTime);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void setPlayingState(int dataId, int playingState) {
        if(nativeProxy != null){
            try{
                nativeProxy.setPlayingState(dataId, playingState);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no effect in this implementation.
     */
    @Override
    public void exitSubProcess() {
    }

}
