/*
 * Collects CacheHit entries plus a total count and oldest timestamp, then emits them as one
 * JSONObject. Values can be set in any order before toJson, which reads the cache-enabled flag
 * from ImpressionConfig at call time.
 */
package com.tencent.ads.data;

import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheInfo {
	
	private int totalNumber;
	private long oldestTimestamp;
	private ArrayList<CacheHit> cacheHitList;
	
	public CacheInfo() {
		cacheHitList = new ArrayList<CacheHit>();
	}
	
	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}
	
	public void setOldestTimestamp(long oldestTimestamp) {
		this.oldestTimestamp = oldestTimestamp;
	}
	
	public void add(CacheHit cacheHit) {
		cacheHitList.add(cacheHit);
	}
	
	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		
		try {
			JSONArray ja = new JSONArray();
			Iterator<CacheHit> it = cacheHitList.iterator();
			
			while (it.hasNext()) {
				CacheHit cacheHit = it.next();
				ja.put(cacheHit.toJson());
			}
			
			// The cacheHits array is left out entirely when nothing was added, while
			// currentCacheInfo is always written.
			if (ja.length() > 0) {
				jo.put("cacheHits", ja);
			}
			
			JSONObject joCurrentCacheInfo = new JSONObject();
			// Numbers are stored as strings, so a totalNumber of 3 becomes "3".
			joCurrentCacheInfo.put("totoalNumber", String.valueOf(totalNumber));
			joCurrentCacheInfo.put("oldestCacheTimestamp", String.valueOf(oldestTimestamp));
			joCurrentCacheInfo.put("isCacheAvailable", !ImpressionConfig.getInstance().isCacheEnabled() ? "" : "");
			
			jo.put("currentCacheInfo", joCurrentCacheInfo);
		} catch (JSONException e) {
			SLog.e(e.getMessage());
		}
		
		return jo;
	}

}
