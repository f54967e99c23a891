/*
 * Holds per-playback statistics for one song, filled through setters and read back through
 * getters. These cover identity, play and buffer times, CDN host and resolved IP, error and retry
 * details, and device and decoder info. It is Parcelable, so the Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. setCdn derives the CDN host from the URL
 * and resolves its address on a short-lived thread, and setErrUrl stores the URL Base64-encoded.
 */
package com.tencent.qqmusicsdk.player.playermanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.qqmusicsdk.player.mediaplayer.MediaPlayerFactory;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.utils.Util4Common;

import java.net.InetAddress;
import java.net.URL;

public class PlayInfoStatistic implements Parcelable{

	
	public static final String TAG = "PlayInfoStatistic";
	
	/**
	 * Values for Key_playtype, passed in through the constructor.
	 */
	public static final int PLAY_TYPE_LOCAL = 1;  //本地播放
	public static final int PLAY_TYPE_DOWNLOAD = 2; //网络下载到本地播放
	public static final int PLAY_TYPE_OFFLINE = 3;
	public static final int PLAY_TYPE_ONLINE = 4;  //在线播放
	
	/**
	 * Values for Key_PlayDevice; phone is the default until setPlayDevice is called.
	 */
	public static final int PLAY_DEIVCE_PHONE = 0;
	public static final int PLAY_DEIVCE_HEADSET = 1;
	public static final int PLAY_DEIVCE_BLUETOOTH = 2;

	protected long Key_SongId          = 0;

	protected int Key_songtype       = 0;

	protected long Key_time            = 0; //播放时间
	protected long Key_time2           = 0; //缓存时间

	protected int Key_playtype       = 0;

	protected int Key_hasbuffer      = 0;
	protected int Key_secondCacheCount = 0; //二次缓存次数

	protected String Key_cdn;
	protected String Key_cdnip;
	
	protected int Key_Err            = 0;
	protected String Key_ErrCode;
	protected int Key_Retry =0;
	protected long Key_audiotime       =0;
	
	protected int Key_url = 0;
	
	private int Key_Hijackflag  = 0;
	
	private int Key_SoftDecode = 0; //1 QQ播放器  0 其他播放器
	
	private int Key_FileType = 0;

    //播放器错误时的url值
	private String Key_ErrUrl;

	private int Key_Player_Retry = 0;

	private int Key_PlayDevice = PLAY_DEIVCE_PHONE;

	// 流残破次数
	private int Key_ClippedNum = 0;


	/**
	 * Only song id, song type and play type are set here; every other numeric field starts at 0
	 * and the strings at null until their setter runs.
	 */
	public PlayInfoStatistic(long songid , int songtype , int playType){
		this.Key_SongId = songid;
		this.Key_songtype = songtype;
		this.Key_playtype = playType;
	}
	
    /**
     * Reads the 21 values in the same sequence writeToParcel writes them. Adding or reordering a
     * field requires changing both methods together, or every later value lands in the wrong
     * field.
     */
    protected PlayInfoStatistic(Parcel in) {
    	Key_SongId          = in.readLong();
		Key_songtype       = in.readInt();
		Key_time            = in.readLong(); //播放时间
		Key_time2           = in.readLong(); //缓存时间
		Key_playtype       = in.readInt();
		Key_hasbuffer      = in.readInt();
		Key_secondCacheCount = in.readInt(); //二次缓存次数
		Key_cdn           = in.readString();
		Key_cdnip         = in.readString();
		Key_Err            = in.readInt();
		Key_ErrCode       = in.readString();
		Key_Retry =in.readInt();
		Key_audiotime      =in.readLong();
		Key_url = in.readInt();
		Key_Hijackflag  = in.readInt();
		Key_SoftDecode = in.readInt();
		Key_FileType = in.readInt();
		Key_ErrUrl = in.readString();
		Key_Player_Retry = in.readInt();
		Key_PlayDevice = in.readInt();
		Key_ClippedNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(Key_SongId);
		dest.writeInt(Key_songtype);
		dest.writeLong(Key_time); //播放时间
		dest.writeLong(Key_time2); //缓存时间
		dest.writeInt(Key_playtype);
		dest.writeInt(Key_hasbuffer);
		dest.writeInt(Key_secondCacheCount); //二次缓存次数
		dest.writeString(Key_cdn);
		dest.writeString(Key_cdnip);
		dest.writeInt(Key_Err);
		dest.writeString(Key_ErrCode);
		dest.writeInt(Key_Retry);
		dest.writeLong(Key_audiotime);
		dest.writeInt(Key_url);
		dest.writeInt(Key_Hijackflag);
		dest.writeInt(Key_SoftDecode);
		dest.writeInt(Key_FileType);
		dest.writeString(Key_ErrUrl);
		dest.writeInt(Key_Player_Retry);
		dest.writeInt(Key_PlayDevice);
		dest.writeInt(Key_ClippedNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PlayInfoStatistic> CREATOR = new Creator<PlayInfoStatistic>() {
        @Override
        public PlayInfoStatistic createFromParcel(Parcel in) {
            return new PlayInfoStatistic(in);
        }

        @Override
        public PlayInfoStatistic[] newArray(int size) {
            return new PlayInfoStatistic[size];
        }
    };

	/**
	 * 播放时间
	 * @param time
	 */
	public void setPlayTime(long time){
		this.Key_time = time;
	}
	
	/**
	 * 缓存时间
	 * @param time
	 */
	public void setBufferTime(long time){
		this.Key_time2 = time;
	}
	
	/**
	 * 首缓有无
	 * @param has
	 */
	public void setFirstBuffer(int has){
		this.Key_hasbuffer = has;
	}
	
	/**
	 * 二缓次数
	 * @param has
	 */
	public void setSecondBufferTime(int has){
		this.Key_secondCacheCount = has;
	}
	
	/**
	 * 音频文件总时间
	 * @param duration
	 */
	public void setAudiotime(long duration){
		this.Key_audiotime = duration;
	}
	
	/**
	 * url归属
	 * @param url
	 */
	public void setUrl(int url){
		Key_url = url;
	}

	/**
	 * 记录cdn及其ip
	 * @param url
	 */
	public void setCdn(String url){
		
		// Both CDN fields become empty strings when the URL is empty, when Util4Common.getHost
		// finds no host, or when any step throws.
		try{
			if(!TextUtils.isEmpty(url)){
				String host = Util4Common.getHost(url);
				if(!TextUtils.isEmpty(host)){
					this.Key_cdn = getCdn(url);
					// Passes the whole URL, not the host; NetWorkThread extracts the host itself
					// after adding a scheme if needed.
					this.Key_cdnip = getInetAddress(url);
				}
				else{
					this.Key_cdn = "";
					this.Key_cdnip = "";
				}
			}
			else{
				this.Key_cdn = "";
				this.Key_cdnip = "";
				
			}

		}catch(Exception e){
			this.Key_cdn = "";
			this.Key_cdnip = "";
			SDKLog.e(TAG, e);
		}
	}
	
	/**
	 * 解析cdn
	 * @param url
	 * @return cdn
	 */
	private String getCdn(String url) {
		String cdn = "";
		if (url != null) {
			try {
				String url_l = url.substring(url.startsWith("https://") ? 8 : 7, url.lastIndexOf('/'));
				if (url_l.contains("/")) {
					// For this one host the host plus directory path is kept instead of the bare
					// host.
					if (url_l.contains("music.tc.qq.com")) {
						cdn = url_l;
					} else {
						cdn = url_l.substring(0, url_l.indexOf("/"));
					}
				} else {
					cdn = url_l;
				}
			} catch (Exception e) {
				SDKLog.e("PlayInfoStatics", e);
			}
		}
		return cdn;
	}

	private String getInetAddress(String host){
		String cdnip = "";

		if(TextUtils.isEmpty(host)){
			cdnip = "";
		}else{
			// The lookup runs on its own thread and the caller sleeps 100 ms before reading the
			// result. A lookup still running then gives null; a failed one gives an empty string.
			NetWorkThread thread = new NetWorkThread(host);
			thread.start();

			try{
				Thread.sleep(100L);
			}
			catch(Throwable t){
				SDKLog.e(TAG, t);
			}

			cdnip = thread.getIPAddress();
		}

		return cdnip;
	}

	/**
	 * 劫持标记
	 * @param hijackflag
	 */
	public void setHijackFlag(int hijackflag)
	{
		this.Key_Hijackflag = hijackflag;
	}
	
	/**
	 * 错误类型
	 * @param err
	 */
	public void setErr(int err){
		Key_Err = err;
	}
	
	public void setErrCode(String errCode){
		Key_ErrCode  = errCode;
	}
	
	/**
	 * 是否重试
	 * @param retry
	 */
	public void setRetry(int retry){
		Key_Retry = retry;
	}

	/**
	 * retry次数
	 * @param retry
	 */
	public void setPlayerRetry(int retry)
	{
		Key_Player_Retry = retry;
	}

	/**
	 * Key_PlayDevice
	 * @param device
	 */
	public void setPlayDevice(int device)
	{
		Key_PlayDevice = device;
	}

	public void setIsQQMediaPlayer(boolean IsQQMediaPlayer)
	{
		Key_SoftDecode = IsQQMediaPlayer? 1:0;
	}

	public void setAudioFormat()
	{
		// Captures the value MediaPlayerFactory reports at the moment of the call; later changes
		// there are not reflected.
		Key_FileType = MediaPlayerFactory.getAudioFormat();
	}

	public void setErrUrl(String url)
	{
		Key_ErrUrl = encodeUrl(url);
	}

	public void setClippedNum(int num)
	{
		Key_ClippedNum = num;
	}

	private String encodeUrl(String url) {
		String urlbase64 ="init stream url";
		if (url != null) {
			try {
				byte[] urlbyte = url.getBytes("UTF-8");
                // Base64.DEFAULT wraps the output into lines and ends it with a newline, so the
                // stored value can contain line breaks.
                urlbase64=new String(Base64.encode(urlbyte,Base64.DEFAULT), "UTF-8");

			} catch (Exception e) {
				urlbase64="base64Exception";
			}

		}
		return urlbase64;
	}

	public String getStringBuffer(){

		// Lists every field with its current value in one string, in the same order as the Parcel
		// layout.
		return "Key_SongId = "+ this.Key_SongId + "        Key_songtype = "+ this.Key_songtype +
				"        Key_time = "+ this.Key_time + "        Key_time2 = "+ this.Key_time2 +
				"        Key_playtype = "+ this.Key_playtype + "        Key_hasbuffer = "+ this.Key_hasbuffer +
				"        Key_secondCacheCount = "+ this.Key_secondCacheCount + "        Key_cdn =  "+ this.Key_cdn +
				"        Key_cdnip =  "+ this.Key_cdnip + "        Key_Err = "+ this.Key_Err +
				"        Key_ErrCode =  "+ this.Key_ErrCode + "        Key_Retry = "+ this.Key_Retry +
				"        Key_audiotime = "+ this.Key_audiotime + "        Key_url = "+ this.Key_url +
				"        Key_Hijackflag = "+ this.Key_Hijackflag + "        Key_SoftDecode = "+ this.Key_SoftDecode +
				"        Key_FileType = "+ this.Key_FileType + "        Key_ErrUrl =  "+ this.Key_ErrUrl +
				"        Key_Player_Retry = "+ this.Key_Player_Retry + "        Key_PlayDevice = "+ this.Key_PlayDevice +
				"        Key_ClippedNum = "+ this.Key_ClippedNum;
	}
	
	class NetWorkThread extends Thread{
		public String host  = null;
		
		public String IPAddress = null;
		
		public NetWorkThread(String host){
			this.host = host;
		}
		
		public String getIPAddress(){
			return this.IPAddress;
		}
		
		@Override
		public void run() {
			try{
				
				// Adds a scheme when missing so URL can parse a bare host; any parse or resolve
				// error sets IPAddress to an empty string.
				if(!host.startsWith("http://") && !host.startsWith("https://")){
					host = "http://" + host;
				}
				
				URL url = new URL(host);
				// getByName can block on a DNS query, while getInetAddress waits only 100 ms for
				// this thread.
				IPAddress = InetAddress.getByName((url.getHost())).getHostAddress();

			}catch(Exception e){
				SDKLog.e(TAG, e);
				this.IPAddress  = "";
			}
		}
	}

	/**
	 * Getters return the stored values unchanged; getKey_ErrUrl returns the Base64 form produced
	 * by setErrUrl.
	 */
	public long getKey_SongId() {
		return Key_SongId;
	}

	public int getKey_songtype() {
		return Key_songtype;
	}

	public long getKey_time() {
		return Key_time;
	}

	public long getKey_time2() {
		return Key_time2;
	}

	public int getKey_playtype() {
		return Key_playtype;
	}

	public int getKey_hasbuffer() {
		return Key_hasbuffer;
	}

	public int getKey_secondCacheCount() {
		return Key_secondCacheCount;
	}

	public String getKey_cdn() {
		return Key_cdn;
	}

	public String getKey_cdnip() {
		return Key_cdnip;
	}

	public int getKey_Err() {
		return Key_Err;
	}

	public String getKey_ErrCode() {
		return Key_ErrCode;
	}
	
	public int getKey_Retry() {
		return Key_Retry;
	}

	public long getKey_audiotime() {
		return Key_audiotime;
	}

	public int getKey_url() {
		return Key_url;
	}

	public int getKey_Hijackflag() {
		return Key_Hijackflag;
	}

	public int getKey_SoftDecode() {
		return Key_SoftDecode;
	}

	public int getKey_FileType() {
		return Key_FileType;
	}

	public String getKey_ErrUrl() {
		return Key_ErrUrl;
	}

	public int getKey_Player_Retry() {
		return Key_Player_Retry;
	}

	public int getKey_PlayDevice() {
		return Key_PlayDevice;
	}

	public int getKey_ClippedNum() {
		return Key_ClippedNum;
	}
}
