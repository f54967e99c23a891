/*
 * Holds the playback stats of one media item, identified by vid and oid, together with its
 * landing-page stats. AdStatReport reads the getters to build comma-joined fields and uses toJson
 * for per-item detail.
 */
package com.tencent.ads.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItemStat {
	private String vid;
	private long oid;

	private long videoPlayTime;
	private long videoTotalTime;

	/**
	 * Null entries are never added, yet both loops below check for null again.
	 */
	private ArrayList<LandingStat> landingStats = new ArrayList<LandingStat>();

	public MediaItemStat() {
	}

	public MediaItemStat(String vid, long oid) {
		this.vid = vid;
		this.oid = oid;
	}

	public String getVid() {
		return vid;
	}

	public long getOid() {
		return oid;
	}

	public void addLandingStat(LandingStat landingStat) {
		if (landingStat != null) {
			this.landingStats.add(landingStat);
		}
	}

	public long getVideoPlayTime() {
		return videoPlayTime;
	}

	public void setVideoPlayTime(long videoPlayTime) {
		this.videoPlayTime = videoPlayTime;
	}

	public long getVideoTotalTime() {
		return videoTotalTime;
	}

	public void setVideoTotalTime(long videoTotalTime) {
		this.videoTotalTime = videoTotalTime;
	}

	public long getPageViewCost() {
		// Adds up the cost of every landing stat and returns 0 when there are none: costs 120 and
		// 80 give 200.
		long costTotal = 0;
		for (LandingStat landingStat : landingStats) {
			if (landingStat != null) {
				costTotal += landingStat.getCost();
			}
		}
		return costTotal;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = null;
		JSONArray array = new JSONArray();

		for (LandingStat landingStat : landingStats) {
			if (landingStat != null) {
				array.put(landingStat.toJson());
			}
		}

		// Returns null when no landing stats exist, which tells the caller to leave this item out.
		if (array.length() > 0) {
			jsonObject = new JSONObject();
			jsonObject.put("vid", vid);
			jsonObject.put("oid", oid);

			jsonObject.put("landingStats", array);
		}

		return jsonObject;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append("vid=").append(vid).append(",").append("oid=")
				.append(oid).append("#").append(landingStats);

		return result.toString();
	}
}
