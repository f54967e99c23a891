/*
 * Declares the operations of the download proxy facade that the manager classes drive. Per-session
 * calls take an int download handle, variously named nDownloadHandle, downloadHandle,
 * downloadhandler or mDownloadHandler, and the start methods return int. Global calls configure
 * the server settings, cookie, user data, open-API credentials, live library path, play capacity
 * and listeners. Several methods hand back URLs as raw byte arrays rather than strings.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.apiinner.AdvDownloadListener;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PrepareListener;
import com.tencent.httpproxy.record.PlayRecord;

import java.util.Map;


public interface DownloadFacadeInterface{
	void SetGuid(int nDownloadHandle, String strGuid);
	void deinit();
	String getVersion();
	void setPlayingState(int nDownloadHandle, int nPlayingState);
	byte[] getCurrentPlayCDNURL();
	int GetDownloadSpeed(int nDownloadHandle, int nDownloadType);
	void setRemainTime(int downloadhandler, int remainTime);
	void prepareMP4(int flowType);
	long getCurrentOffset(int downloadHandle);
	long getCurrentDuration(int downloadHandle);
	long getTotalOffset(int downloadHandle);
	void clearChargeVideoInfo();
	void pushEvent(int eventId);
	int setNextVid(int downloadhandler, String nextVid, String vidFormat, boolean needPay, boolean needDownload);
	int startPlayByVid(int flowType, String vid,String serviceContext, boolean isCharge,long fileSize,long duration,int containerType,int playMode);
	int startPlayEx_V5(int downloadHandle,String youkuId, String format, String url, boolean mp4, boolean is3gp,int adaptiveToAudio, Map<String, String> handler);
	/**
	 * The URL comes back as a byte array rather than a String, as it does from
	 * getCurrentPlayCDNURL and startPlayMutliPlay.
	 */
	byte[] buildPlayURLMP4(int downloadHandle,boolean isNeedAudio);
	void setUserData(Map<String, Object> data);
    void setAdvDownloadListener(AdvDownloadListener adv_downloadListener);
    public int getErrorCode(int sessionId);
    public void setServerConfig(String serverConfig);
    public void setOpenApi(String openId,String openKey,String pf,
    		String pfKey);

    public void setCookie(String cookie);
    public PlayRecord getRecord(String vid);
	/**
	 * Live playback has its own start method, which returns an int, and its own stopLivePlay,
	 * which takes a download handle, separate from startPlayByVid and stopPlay.
	 */
	public int startLivePlay(String livestream_id,String utz,String cdn_id,int app_id,String httpproxyHost);
	public void stopLivePlay(int downloadHandle);



	public int setLiveLibraryPath(String sopath);
	public void setCurAdvRemainTime();
	
	
	public int getDWType();
	
	byte[] startPlayMutliPlay(String url);
	
	public int StartPlayByUrl(int flowType, int  predown,int errorCode, String vid,String url,int adaptiveToAudio,String vidFormat);
	
	public void setPlayCapacity(int level);
	
	public void SetIsCharge(int mDownloadHandler, boolean isLocal);
	
	public boolean isLocalVideo(int mDownloadHandler);
	
	public void SetPlayTime(int initSocketNum, int downloadhandler,int i);
	
	public boolean isPermitForceOnline(int flowType);
	
	void setPlayDataError(int mDownloadHandler, int errorCode);
	
	public void setPlayListener(PlayListener listener);
	public void stopPlay(int mDownloadHandler);
	public void setPrepareListener(PrepareListener prepareListener);

}
