/*
 * Collects statistics for one ad session into a shared string-keyed map through setters, then
 * turns them into a single JSON report in toJson. The report combines the map with per-media-item
 * stats, true-view data, video cache counts, app-wide settings and extra app parameters. start and
 * reset restart the session clock and clear the media items, the cache info and the item index.
 * They leave params, userData, extParams and trueView untouched. toJson writes its joined
 * media-item lists back into params, so they stay in the map for later calls.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.CacheInfo;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.FileUtils2;
import com.tencent.ads.utility.NetUtils;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdStatReport {
	/**
	 * Epoch millis set by reset or setStartTime; recordAdTotalTime measures from it.
	 */
	private long adStartTime;
	/**
	 * Stays zero until markVideoStart is called, which blocks recordVideoFirstFrameTime.
	 */
	private long videoStartTime;

	/**
	 * Every entry becomes a top-level field of the "adStat" object in toJson.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	public static class TrueViewStat {
		public String adId;
		public long duration;
		public long skipTime;
		public boolean isSkipped;
		public boolean isTrueView = false;
	}
	/**
	 * Callers fill this directly; toJson reports it only when isTrueView is true.
	 */
	public TrueViewStat trueView = new TrueViewStat();
	/**
	 * Items whose array position is above this are left out of the report, so the 0 set by reset
	 * keeps only the first item.
	 */
	private int maxItemIndex;
	private MediaItemStat[] mediaItems;
	private CacheInfo videoCacheInfo;
	private String userData;

	private Map<String, String> extParams;

	public AdStatReport() {
	}

	/**
	 * Keys already put into params survive a reset and carry over into the next session's report.
	 */
	public void reset() {
		adStartTime = System.currentTimeMillis();
		mediaItems = null;
		maxItemIndex = 0;
		videoCacheInfo = null;
	}
	
	public void setRequestId(String requestId) {
		params.put("requestid", requestId);
	}

	public void setVid(String vid) {
		// An empty vid is ignored, so an earlier value stays, though toJson overwrites "vid"
		// whenever media items are present.
		if (!TextUtils.isEmpty(vid)) {
			params.put("vid", vid);
		}
	}

	public void setOtherInfoMap(Map<String, String> otherInfoMap) {
		putAllParams(otherInfoMap);
	}

	/** Starts the clock of a (pre)loaded ad session. */
	public void start() {
		reset();
	}

	public void markEmptyAd(String isEmpty) {
		params.put("isempty", isEmpty);
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public void setVid2Aid(long aid) {
		params.put("vid2aid", String.valueOf(aid));
	}

	public void setAid2Oid(long aid) {
		params.put("aid2oid", String.valueOf(aid));
	}

	public void setOid2Url(long oid) {
		params.put("oid2url", String.valueOf(oid));
	}

	public void setMerged(String merged) {
		if (!TextUtils.isEmpty(merged)) {
			params.put("merged", merged);
		}
	}

	public void setOid2Img(long oid) {
		params.put("oid2img", String.valueOf(oid));
	}

	public void setSkip(boolean isSkip) {
		if (isSkip) {
			params.put("isskip", "1");
		} else {
			params.put("isskip", "0");
		}
	}

	public void setLive(String live) {
		params.put("live", live);
	}

	public void setAdId(String adId) {
		if (!TextUtils.isEmpty(adId)) {
			params.put("adid", adId);
		}
	}

	public void setMvid(String mvid) {
		if (!TextUtils.isEmpty(mvid)) {
			params.put("mvid", mvid);
		}
	}

	public void setPu(int pu) {
		params.put("pu", String.valueOf(pu));
	}

	public void setTpid(String tpid) {
		if (!TextUtils.isEmpty(tpid)) {
			params.put("tpid", tpid);
		}
	}

	public void setVideoDuration(long duration) {
		params.put("videoDuration", String.valueOf(duration));
	}

	public void setExtParams(Map<String, String> extParams) {
		this.extParams = extParams;
	}

	public void setAdType(int adType, boolean isVip) {
		// If Utils gives an empty type, no "adtype" entry is written.
		String type = Utils.getAdType(adType, isVip);
		if (!TextUtils.isEmpty(type)) {
			params.put("adtype", type);
		}
	}

	public void setErrorCode(ErrorCode errorCode) {
		// errorCode must be non-null, because its code is read without a check.
		params.put("errorcode", String.valueOf(errorCode.getCode()));
	}

	public void setStartTime(long startTime) {
		adStartTime = startTime;
	}

	public void markVideoStart() {
		videoStartTime = System.currentTimeMillis();
	}

	public void recordVideoFirstFrameTime() {
		// Only the first call after markVideoStart counts: start at 1000 and first frame at 1350
		// stores "350", and later calls are ignored.
		if (videoStartTime > 0 && !params.containsKey("videofbt")) {
			params.put("videofbt",
					String.valueOf(System.currentTimeMillis() - videoStartTime));
		}
	}

	public void recordAdTotalTime(long startTime) {
		// The argument is the finishing moment: adStartTime 2000 and startTime 5000 store "3000".
		long totalTime = startTime - adStartTime;
		params.put("adtt", String.valueOf(totalTime));
	}

	public void setMediaItems(MediaItemStat[] mediaItems) {
		this.mediaItems = mediaItems;
	}

	public void setMaxItemIndex(int index) {
		maxItemIndex = index;
	}

	public void putAllParams(Map<String, String> params) {
		if (params != null) {
			// Incoming keys overwrite entries with the same name.
			this.params.putAll(params);
		}
	}

	public void addOid(String oid) {
		// Repeated calls build a comma list: "11", then "11,22".
		Object oldOids = params.get("oid");
		if (oldOids != null) {
			params.put("oid", oldOids + "," + oid);
		} else {
			params.put("oid", oid);
		}
	}

	public CacheInfo getVideoCacheInfo() {
		// The object is created on first use, and toJson reports cache data only if this getter
		// ran after the last reset.
		if (videoCacheInfo == null) {
			videoCacheInfo = new CacheInfo();
		}
		return videoCacheInfo;
	}

	/**
	 * Returns null after logging if any step throws, so callers get either the full report or
	 * nothing.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			JSONArray array = null;
			if (mediaItems != null && mediaItems.length > 0) {
				array = new JSONArray();

				StringBuilder videoTotalTimes = new StringBuilder();
				StringBuilder videoPlayTimes = new StringBuilder();
				StringBuilder pageViewCosts = new StringBuilder();
				StringBuilder vids = new StringBuilder();
				StringBuilder oids = new StringBuilder();
				// Oids added through addOid come first, ahead of the media items' own oids.
				if (params.get("oid") != null) {
					oids.append(params.get("oid")).append(",");
				}

				int index = 0;
				for (MediaItemStat item : mediaItems) {
					// index counts every position, null items included: with maxItemIndex 1 and
					// three items, the items at positions 0 and 1 are joined and the one at
					// position 2 is skipped.
					if (item == null || index > maxItemIndex) {
						index++;
						continue;
					}
					videoTotalTimes.append(item.getVideoTotalTime()).append(",");
					videoPlayTimes.append(item.getVideoPlayTime()).append(",");
					pageViewCosts.append(item.getPageViewCost()).append(",");
					vids.append(item.getVid()).append(",");
					oids.append(item.getOid()).append(",");

					index++;

					JSONObject itemJson = item.toJson();
					// An item with no landing stats returns null here, so array can stay empty and
					// "mediaItemsStat" is then left out.
					if (itemJson != null) {
						array.put(itemJson);
					}
				}

				if (videoTotalTimes.length() > 0) {
					// Each value was appended with a trailing comma, and the last one is removed
					// here: "10,20," becomes "10,20".
					videoTotalTimes.deleteCharAt(videoTotalTimes.length() - 1);
				}

				if (videoPlayTimes.length() > 0) {
					videoPlayTimes.deleteCharAt(videoPlayTimes.length() - 1);
				}

				if (pageViewCosts.length() > 0) {
					pageViewCosts.deleteCharAt(pageViewCosts.length() - 1);
				}

				if (oids.length() > 0) {
					oids.deleteCharAt(oids.length() - 1);
				}

				if (vids.length() > 0) {
					vids.deleteCharAt(vids.length() - 1);
				}

				// These puts overwrite any earlier "vid" and "oid" in the shared map.
				params.put("videopt", videoPlayTimes.toString());
				params.put("videott", videoTotalTimes.toString());
				params.put("pageviewcost", pageViewCosts.toString());
				params.put("oid", oids.toString());
				params.put("vid", vids.toString());
			}
			params.put("adaptor", ImpressionConfig.getInstance().getAdaptor());
			
			Map<String, Object> realParams = new HashMap<String, Object>(params);

			JSONObject adStatJson = new JSONObject(realParams);

			if (array != null && array.length() > 0) {
				jsonObject.put("mediaItemsStat", array);
			}
			
			JSONObject extraJsonObject = new JSONObject();
			if (trueView.isTrueView) {
				JSONObject trueViewJsonObject = new JSONObject();
				trueViewJsonObject.put("user_close", trueView.isSkipped ? "Y" : "N");
				trueViewJsonObject.put("oid", trueView.adId);
				trueViewJsonObject.put("adDuration", String.valueOf(trueView.duration));
				trueViewJsonObject.put("playDuration", String.valueOf(trueView.skipTime));
				extraJsonObject.put("trueView", trueViewJsonObject);
			}
			// "extra" is always present, and it is empty unless true-view data was recorded.
			adStatJson.put("extra", extraJsonObject);

			jsonObject.put("adStat", adStatJson);
			jsonObject.put("data", Utils.getUserData(userData));
			jsonObject.put("chid", AdSetting.getChid());
			jsonObject.put("pf", NetUtils.getPlatform());
			jsonObject.put("appversion", AdSetting.getAppVersion());
			jsonObject.put("configversion", ImpressionConfig.getInstance().getConfigVersion());

			if (videoCacheInfo != null) {
				// The current hit count and total from FileUtils2 are folded in every time a
				// report is built.
				videoCacheInfo.add(FileUtils2.getCacheHitCount());
				videoCacheInfo.setTotalNumber(FileUtils2.getTotalNumber());
				jsonObject.put("videoCache", videoCacheInfo.toJson());
			}

			if (extParams != null) {
				Map<String, String> tempParams = new HashMap<String, String>(
						extParams);

				// A null key would make the JSONObject map constructor throw, which the catch
				// would turn into a null report.
				if (tempParams.containsKey(null)) {
					tempParams.remove(null);
				}

				// An empty map adds no "appExtParam" field.
				if (tempParams.size() > 0) {
					jsonObject.put("appExtParam", new JSONObject(tempParams));
				}
			}
		} catch (Exception e) {
			jsonObject = null;
			SLog.e(e.getMessage());
		}

		return jsonObject;
	}
}
