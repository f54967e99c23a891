/*
 * Describes one ad placement at a time point, with a window around it whose bounds come from
 * ImpressionConfig offsets for the ad's type. Instances order by window start, report overlap with
 * another instance and rank themselves by type.
 */
package com.tencent.ads.data;

import com.tencent.ads.utility.Utils;
import com.tencent.tads.service.ImpressionConfig;

import java.io.Serializable;

public class AdTickerInfo implements Serializable, Comparable<AdTickerInfo> {

    private int adType;
	
	private int subType;
	
	private int time;
	
	private int index;
	
	private int startingTime;
	
	private int endingTime;
	
	public AdTickerInfo(int adType, int subType, int time, int index) {
		this.adType = adType;
		this.subType = subType;
		this.time = time;
		this.index = index;
		
		// The window is fixed here: time 30 with offsets 5 and 3 gives [25, 33], and later config
		// changes do not move it.
		this.startingTime = time - ImpressionConfig.getInstance().getStartOffset(Utils.getAdType(adType));
		this.endingTime = time + ImpressionConfig.getInstance().getEndOffset(Utils.getAdType(adType));
	}

	public int getAdType() {
		return adType;
	}

	public int getSubType() {
		return subType;
	}

	public int getTime() {
		return time;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Type 4 ranks 100, 8 ranks 60, 5 ranks 50, 6 ranks 10, and any other type gets -1.
	 */
	public int getPriority() {
		int priority = -1;

		switch (adType) {
		case 4:
			priority = 100;
			break;
		case 5:
			priority = 50;
			break;
		case 6:
			priority = 10;
			break;
		case 8:
			priority = 60;
			break;
		default:
			break;
		}

		return priority;
	}
	
	/**
	 * True when o's start or end falls inside this window, bounds included: [10,20] against
	 * [12,15] is true, but [12,15] against [10,20] is false.
	 */
	public boolean isConflicted(AdTickerInfo o) {
		if ((this.startingTime <= o.startingTime && this.endingTime >= o.startingTime)
				|| (this.startingTime <= o.endingTime && this.endingTime >= o.endingTime)) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "adType:" + adType + "-subType:" + subType + "-index:" + index + "-time:" + time + "[" + startingTime + ":" + endingTime + "]";
	}
	
	@Override
	public int compareTo(AdTickerInfo o) {
		return this.startingTime - o.startingTime;
	}
}
