/*
 * Remembers, per video id, when ads last ran and which ticker infos went with them, and keeps each
 * entry in a SharedPreferences file as an uppercase hex string of a Java-serialized AdPlayInfo.
 * The singleton loads every stored entry into an in-memory map on first access. Each update stamps
 * the current time, puts the entry into the map and rewrites the whole preferences file, dropping
 * entries whose stamp is older than the configured free interval. serialize and deserialize are
 * the two halves of the hex round trip used by save and load.
 */
package com.tencent.ads.view;

import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps per-video play times and ticker infos in the "adFreeInterval" preferences.
 *
 */
public class AdPlayController {
	
	private final String TAG = "AdFreeVideoController";
	
	/**
	 * Created lazily by getInstance, which also fills videoInfos, so any caller that goes through
	 * getInstance sees a loaded map.
	 */
	private static AdPlayController instance = null;
	
	/**
	 * Static and set only in loadFromPrefs; saveToPrefs relies on it having been set through
	 * getInstance.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Keyed by video id; saveToPrefs removes keys while iterating the key set, which a
	 * ConcurrentHashMap permits.
	 */
	private ConcurrentHashMap<String, AdPlayInfo> videoInfos;
	
	private AdPlayController(){
		
	}
	
	/**
	 * Synchronized so two first callers cannot create and load two instances; Utils.CONTEXT must
	 * already be set because loading opens the preferences through it.
	 */
	public static synchronized AdPlayController getInstance(){
		if (instance == null){
			instance = new AdPlayController();
			instance.loadFromPrefs();
		}
		return instance;
	}
	
	
	/**
	 * Values that are not strings, fail to decode, or carry no date are skipped rather than
	 * failing the load; stale entries are not pruned here but on the next save.
	 */
	private void loadFromPrefs() 
	{
		prefs = Utils.CONTEXT.getSharedPreferences("adFreeInterval",  0);
		videoInfos = new ConcurrentHashMap<String, AdPlayInfo>();
		Map<String, ?> all = prefs.getAll();
		if (all != null) {
			for (Map.Entry<String, ?> entry : all.entrySet()) {
				Object obj = entry.getValue();
				if (obj == null) {
					continue;
				} else if (obj instanceof String) {
					AdPlayInfo adPlayInfo = deserialize((String) obj);
					if (adPlayInfo == null || adPlayInfo.getExpDate() == null) {
						continue;
					}
					String vid = entry.getKey();
					SLog.d(TAG,
					     "initVideoInfo: vid: " + vid + " expDate: "
					     + adPlayInfo.getExpDate() + 
					     	" tickerinfo: " + (adPlayInfo.getTickerInfos() != null ? adPlayInfo.getTickerInfos().toString() : ""));
					videoInfos.put(vid, adPlayInfo);
				}
			}
		}
	}
	
	/**
	 * Returns null when the vid has no entry.
	 */
	public AdPlayInfo getAdPlayInfo(String vid) {
		return videoInfos == null ? null : videoInfos.get(vid);
	}
	
	/**
	 * Null or empty vids are ignored. The stored date is the moment of this call, and every call
	 * rewrites the file with the whole map, so the cost grows with the number of remembered
	 * videos.
	 */
	public void updateVideoInfo(String vid, List<AdTickerInfo> tickerInfos) {
		if (vid == null || vid.isEmpty())
			return;
		
		if (videoInfos == null) {
			videoInfos = new ConcurrentHashMap<String, AdPlayInfo>();
		}

		Date expDate = new Date(System.currentTimeMillis());
		SLog.d(TAG,
				"updateVideoInfo: vid: " + vid + " expDate: "
						+ expDate + 
						" tickerinfo: " + (tickerInfos != null ? tickerInfos.toString() : ""));
		videoInfos.put(vid, new AdPlayInfo(expDate, tickerInfos));
		saveToPrefs();
	}
	
	public void saveTickerData(String vid, ArrayList<AdTickerInfo> tickerData) {
		updateVideoInfo(vid, AdResponse.parseTickerInfoList(tickerData));
	}

	/**
	 * Rebuilds the file from the map: live entries are written, entries with no date are left out
	 * of the file but stay in memory, and entries at or past the interval are removed from both.
	 */
	private void saveToPrefs() 
	{
		final SharedPreferences.Editor editor = prefs.edit();
		int time = getAdFreeInterval();
		Set<String> set = videoInfos.keySet();
		for (String key : set) {
			AdPlayInfo adPlayInfo = videoInfos.get(key);
			
			if (null != adPlayInfo) 
			{
				Date expDate = adPlayInfo.getExpDate();
				if (expDate != null) {
					// entries older than the interval are dropped
					if (expDate.compareTo(new Date(System.currentTimeMillis() - time * 1000)) <= 0) {
						videoInfos.remove(key);
						continue;
					}
				} else {
					continue;
				}
				
				SLog.d(TAG,
				     "saveVideoInfo: vid: " + key + " expDate: "
				     + adPlayInfo.getExpDate() + 
				     	" tickerinfo: " + (adPlayInfo.getTickerInfos() != null ? adPlayInfo.getTickerInfos().toString() : ""));
				editor.putString(key, serialize(adPlayInfo));
			}
		}
		// the editor applies clear() before the puts on commit
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Free interval in seconds from ImpressionConfig, raised to the configured minimum; a free
	 * interval of 0 with a minimum of 60 yields 60.
	 */
	private int getAdFreeInterval() {
		int time = ImpressionConfig.getInstance().getFreeInterval();
		if (time < ImpressionConfig.getInstance().getMinFreeInterval())
			time = ImpressionConfig.getInstance().getMinFreeInterval();
		return time;
	}
	
	/**
	 * Returns null for a null input or when writing the object throws; otherwise it emits two hex
	 * digits per byte with zero padding, so byte 0x0A gives "0A" and byte -1 gives "FF".
	 */
	private String serialize(AdPlayInfo adPlayInfo) 
	{
		String re = null;
		
		if(adPlayInfo != null) 
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();  
			
			try 
			{  
				ObjectOutputStream objStream = new ObjectOutputStream(byteStream);  
				objStream.writeObject(adPlayInfo);
			} catch(Exception exception) {  
				SLog.d(TAG, Log.getStackTraceString(exception));
				return re;
			}  
			
			StringBuilder hexString = new StringBuilder(byteStream.toByteArray().length * 2);  
			byte[] bytes = byteStream.toByteArray();  
			for (byte b : bytes) {  
				int value = ((int) b) & 0xFF;  
				if (value < 0x10) {  
				    hexString.append('0');  
				}  
				hexString.append(Integer.toHexString(value));  
			}  
			re = hexString.toString().toUpperCase();  
		}
		
		return re;
	}
	
	/**
	 * Reverses serialize by pairing hex digits into bytes. Any exception, including one from a
	 * null string or from an odd length that makes charAt run past the end, is logged and yields
	 * null.
	 */
	private AdPlayInfo deserialize(String info) {
		AdPlayInfo re = null;
		
		try
		{  
		    int hexLength = info.length();  
		    byte[] bytes = new byte[hexLength/2];  
		    for (int i = 0, j = 0; i < hexLength; i+=2, j++) {  
		    	bytes[j] = (byte) ((Character.digit(info.charAt(i), 16) << 4) + Character.digit(info.charAt(i+1), 16));  
		    }  
				
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);  
			ObjectInputStream objInputStream = new ObjectInputStream(byteInputStream);  
			re = (AdPlayInfo) objInputStream.readObject();  
		} catch (Exception e) {  
			SLog.d(TAG, Log.getStackTraceString(e));
			return re;
		}  
		
		return re;
	}
	
	
	/**
	 * Inner, non-static class whose custom writeObject and readObject handle only the date and the
	 * ticker list.
	 */
	public class AdPlayInfo implements Serializable
	{
		
		private static final long serialVersionUID = -5125245652847538773L;
		
		private Date expDate;
		
		private List<AdTickerInfo> tickerInfos;
		
		public AdPlayInfo(Date expDate, List<AdTickerInfo> tickerInfos)
		{
			this.expDate = expDate;
			this.tickerInfos = tickerInfos;
		}
		
		public Date getExpDate() {
			return expDate;
		}
		
		public List<AdTickerInfo> getTickerInfos() {
			return tickerInfos;
		}
		
		private void writeObject(java.io.ObjectOutputStream out) throws IOException{ 
			out.writeObject(expDate);
			out.writeObject(tickerInfos);
		}  
		   
		/**
		 * Reads in the same order writeObject wrote. The list must come back as an ArrayList or
		 * the cast throws, which deserialize turns into null.
		 */
		private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException{  
			expDate = (Date) in.readObject();
			tickerInfos = (ArrayList<AdTickerInfo>) in.readObject();
		}
	}
}
