/*
 * Holds one ad report request (target URL, optional POST body, retry count and flags) and turns it
 * into a single cache string and back. toCacheString writes retryCount, url, appendRoundTrip and
 * postData joined by a fixed separator, and fromCacheString reads them back in the same order.
 * failUrl, params, retryable and extra are not part of that string.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.utility.Utils;

import java.util.Map;

/**
 * 报点事件
 * 
 */
public class ReportEvent {
	/**
	 * URL
	 */
	private String url;
	private String postData;

	/** 重试次数 **/
	private int retryCount;

	/** error-url **/
	private String failUrl;

	/** 参数 **/
	private Map<String, String> params;

	/** 是否需要对重试加参 **/
	private boolean appendRoundTrip;

	/** 是否需要重试 **/
	private boolean retryable;

	public String extra;

	public String getUrl() {
		return url;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParams(Map<String, String> condition) {
		this.params = condition;
	}
	
	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getFailUrl() {
		return failUrl;
	}

	public void setFailUrl(String failUrl) {
		this.failUrl = failUrl;
	}

	public void incrementRetryCount() {
		retryCount++;
	}

	public boolean isAppendRoundTrip() {
		return appendRoundTrip;
	}

	public void setAppendRoundTrip(boolean appendRoundTrip) {
		this.appendRoundTrip = appendRoundTrip;
	}

	/**
	 * 序列化为缓存字符串
	 */
	public String toCacheString() {
		StringBuilder data = new StringBuilder();
		data.append(retryCount)
				.append("tencent_ads_reportevent").append(url)
				.append("tencent_ads_reportevent")
				.append(appendRoundTrip)
				.append("tencent_ads_reportevent");
		// An empty or null body writes nothing, which leaves a trailing separator.
		if (!TextUtils.isEmpty(postData)) {
			data.append(postData);
		}
		return data.toString();
	}

	/**
	 * 序列化字符串转化为ReportEvent
	 */
	public static ReportEvent fromCacheString(String str) {
		ReportEvent task = null;
		if (!TextUtils.isEmpty(str)) {
			// String.split drops trailing empty parts, so an event saved without a body splits
			// into exactly three parts: "2<sep>u<sep>false<sep>" gives ["2", "u", "false"].
			String[] data = str.split("tencent_ads_reportevent");
			if (data.length >= 3) {
				task = new ReportEvent();
				// A non-numeric count leaves retryCount at 0.
				if (Utils.isNumeric(data[0])) {
					task.retryCount = Integer.parseInt(data[0]);
				}
				task.url = data[1];
				task.appendRoundTrip = "true".equals(data[2]);
				if(data.length > 3){
					task.postData = data[3];
				}
			}
		}
		return task;
	}

	public boolean isRetryable() {
		return retryable;
	}

	public void setRetryable(boolean retryable) {
		this.retryable = retryable;
	}

}
