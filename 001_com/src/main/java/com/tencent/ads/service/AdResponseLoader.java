/*
 * Turns an AdRequest into a prepared AdResponse synchronously. loadAd runs AdInfoParser, records
 * ids and timings on the request's AdStatReport, and rejects missing ids, too-short videos or
 * absent ad items by throwing AdException. It then hands the items to preparePauseAd,
 * prepareOverlayAd or the video branch chosen by ad type. The video branch builds AdVideoItem
 * entries from the parsed data, or calls fillVideoUrls to resolve uncached contents through
 * VideoOidInfo. The adResponse and lastError fields are written only by the callback from
 * setListener(IServiceClientListener), and loadAd does not write them.
 */
package com.tencent.ads.service;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.ads.data.AdInfoParser;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.data.CacheHit;
import com.tencent.ads.data.VideoOidInfo;
import com.tencent.ads.data.VideoOidInfo.VideoOidEntry;
import com.tencent.ads.utility.FileUtils2;
import com.tencent.ads.utility.ImageUtils;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.util.ArrayList;
import java.util.Collections;

public class AdResponseLoader {
	
	private AdCallback listener;
	
	/**
	 * Set by cancel. loadAd reads it only once, after parsing, so a cancel that comes later does
	 * not change the returned response.
	 */
	private boolean cancelled = false;
	
	private AdRequest request;
	private String vid;
	private String cid;
	private int adType;
	private AdStatReport monitor;
	private AdResponse adResponse;
	private ErrorCode lastError;
	
	/**
	 * Copies vid, cid, ad type and monitor from the request once. loadAd writes to the monitor
	 * without a null check, so the request must supply one.
	 */
	public AdResponseLoader(AdRequest request) {
		this.request = request;
		this.vid = request.getVid();
		this.cid = request.getCid();
		this.adType = request.getAdType();
		this.monitor = request.getAdMonitor();
	}

	/**
	 * Returns null when cancelled or when the ad type is none of 1 to 6 or 8. Every other
	 * rejection is thrown as AdException, not returned.
	 */
	public AdResponse loadAd() {
		int netType = ImpressionConfig.getInstance().getNetType();

		monitor.setMvid(request.getVid());

		request.setLviewRequested(true);

		AdResponse adResponse = null;

		/*
		 * 记录将aid转化为oid的用时
		 */
		monitor.setAid2Oid(-1L);
		// Only the AdInfoParser constructor is timed. The value is stored as aid2Oid later, and
		// only if the load is not cancelled; until then the monitor keeps -1.
		long aidTime1 = System.currentTimeMillis();
		AdInfoParser adInfoParser = new AdInfoParser(request);
		long aidTime2 = System.currentTimeMillis();
		
		String aid = adInfoParser.getAid();
		String oid = adInfoParser.getOaid();
		String duration = adInfoParser.getDuration();
		String vip = adInfoParser.getIsVip();
		String wxAdFlag = adInfoParser.getAdFlag();
		String tpid = adInfoParser.getTpid();
		
		// The response is attached to the request before any check, so the request still holds it
		// when a later step throws.
		adResponse = new AdResponse(request, vid, cid, aid, oid, adType);
		
		request.setAdResponse(adResponse);
		
		// Tickers are sorted by natural order and sent to the ad listener before validation, so
		// the listener may receive them for a request that later fails.
		if(adType == 1){
			if(request.getAdListener() != null){
				ArrayList tickers = adInfoParser.getTickers();
				
				Collections.sort(tickers);
				
				adResponse.setTickers(tickers);
				
				request.getAdListener().onGetTickerInfoList(AdResponse.toTickerInfo(adResponse.getTickers()));
			}
		}
		
		/*
		 * 标注vip客户
		 */
		adResponse.setTpid(request.getTpid());
		adResponse.setVip(vip);
		adResponse.setAdFlag(wxAdFlag);
		
		// A tpid from the parser replaces the request's tpid on the request, the monitor and the
		// response. An empty one keeps the value set just above.
		if(!TextUtils.isEmpty(tpid)){
			request.setTpid(tpid);
			monitor.setTpid(tpid);
			adResponse.setTpid(tpid);
		}

		request.setAid(aid);
		monitor.setAdId(aid);

		ErrorCode errorInfo = null;
			
		// Both ids empty means there is no ad. For example, pu 2 gives error 200 and pu 1 gives
		// 201. The error is only stored here and thrown after the item check.
		if (TextUtils.isEmpty(aid) && TextUtils.isEmpty(oid)) {
			
			if (isVipUser()) {
				errorInfo = new ErrorCode(200, "User is vip.");
			} else {
				errorInfo = new ErrorCode(201, "transform adid from video vid failed.");
			}
		}

		int videoDuration = 0;
		/*
		 * 视频广告支持设置可以播放广告的最小视频时长
		 */
		int mMinVideoDurationForAd = AppAdConfig.getInstance()
				.getMinVideoDurationForAd();
		SLog.d("MinVideoDuration: " + mMinVideoDurationForAd);
		if(Utils.isNumeric(duration)){
			videoDuration = Integer.parseInt(duration);
		}
		adResponse.setDuration(videoDuration);
		monitor.setVideoDuration(videoDuration);
		// Example: duration "30", minimum 60, ad type 1 gives 605. A minimum that is NOT_SET, 0 or
		// negative never matches, and a non-numeric duration stays 0 and never matches either. An
		// earlier 200 or 201 takes precedence.
		if ((adType == 1 || adType == 3 || adType == 4) 
				&& mMinVideoDurationForAd != AppAdConfig.NOT_SET 
				&& videoDuration > 0 && videoDuration < mMinVideoDurationForAd
				&& errorInfo == null) {
			errorInfo = new ErrorCode(605, "The duration of current video is shorter than the MinVideoDurationForAd.");
		}

		// aid不为"21"时才记录vid2aid的耗时
		if (!"21".equals(aid)) {
			if(Utils.isNumeric(adInfoParser.getVid2aid())) {
				monitor.setVid2Aid(Long.parseLong(adInfoParser.getVid2aid()));
			}
		}
		
		AdItem[] videoAdItems = adInfoParser.getAdItems();
		adResponse.setAdItems(videoAdItems);
		// Null items always raise 202, even when a 200, 201 or 605 error was already stored.
		if (videoAdItems == null) {
			// transform vid to oid failed.
			throw new AdException(new ErrorCode(202,
					"transform oid from adid failed."));
		} else if(errorInfo != null){
			adResponse.setAdItems(videoAdItems);
			throw new AdException(errorInfo);
		}
		
		// Cancelling discards the response without throwing. The aid2Oid time and the merge flag
		// are recorded only when the load is not cancelled.
		if (isCancelled()) {
			adResponse = null;
		} else {
			monitor.setAid2Oid(aidTime2 - aidTime1);
			monitor.setMerged(String.valueOf(adInfoParser.getMerged()));
			if (adType == 2) {
				adResponse = preparePauseAd(adResponse, videoAdItems);
			} else if (adType == 5 
					|| adType == 6 
					|| adType == 8) {
				adResponse = prepareOverlayAd(adResponse, videoAdItems);
			} else if (adType == 1 
					|| adType == 3 
					|| adType == 4) {
				AdVideoItem item;

				// 直播广告（m3u8不为空）或视频信息已合并时，直接使用广告数据里的视频信息
				if (!TextUtils.isEmpty(adInfoParser.getM3u8()) || adInfoParser.getMerged() == 1) {
					// oid2url time uses the parser's value when it is numeric. Otherwise it is 0
					// when the net type is 3 and -1 for any other net type.
					String oid2url = adInfoParser.getOid2url();
					if(Utils.isNumeric(oid2url)) {
						monitor.setOid2Url(Long.parseLong(oid2url));
					} else if (netType == 3) {
						monitor.setOid2Url(0);
					} else {
						monitor.setOid2Url(-1);
					}

					String fmt = request.getFmt();
					boolean useCache = ImpressionConfig.getInstance().isCacheEnabled();

					// Code format and code rate fall back to 0 when not numeric, and the same pair
					// is given to every non-cached item.
					String codeFormatStr = adInfoParser.getAdId();
					String codeRateStr = adInfoParser.getBr();

					int codeFormatInt = 0;
					int codeRateInt = 0;

					if (Utils.isNumeric(codeFormatStr)) {
						codeFormatInt = Integer.parseInt(codeFormatStr);
					}
					if (Utils.isNumeric(codeRateStr)) {
						codeRateInt = Integer.parseInt(codeRateStr);
					}

					// For a live stream every item shares one URL list that holds only the m3u8
					// address, and the local cache is never used.
					boolean isLive = !TextUtils.isEmpty(adInfoParser.getM3u8());
					int len = videoAdItems.length;
					ArrayList<String> m3u8UrlList = new ArrayList<String>();
					m3u8UrlList.add(adInfoParser.getM3u8());
					
					for (int i = 0; i < len; i++) {
						AdItem item1 = videoAdItems[i];
						
						if (item1 == null){
							continue;
						}
						
						String contentUrl = item1.getContent();
						if (contentUrl != null) {
							String saveConfirmFile = FileUtils2.getCachePath(contentUrl, fmt);
							item = new AdVideoItem(contentUrl, fmt);

							item.setDuration(item1.getDuration());

							boolean isCache = false;
							// The local copy is used only for non-live content with caching
							// enabled. That path becomes the item's only URL, and file size,
							// format and rate are left unset.
							if (!isLive && useCache && saveConfirmFile != null) {
								item.setSavePath(saveConfirmFile);
								ArrayList<String> contentUrlList = new ArrayList<String>();
								contentUrlList.add(saveConfirmFile);
								item.setUrlList(contentUrlList);
								item.setIsCache(true);
								isCache = true;
							} else {
								String savePath = FileUtils2.getSavePath(contentUrl,
										fmt);

								String fileSizeStr = item1.getClickUrl();
								if (Utils.isNumeric(fileSizeStr)) {
									item.setFileSize(Long.parseLong(fileSizeStr));
								}

								item.setSavePath(savePath);
								item.setUrlList(isLive ? m3u8UrlList : item1.getUrlList());
								item.setCodeFormat(codeFormatInt);
								item.setCodeRate(codeRateInt);
								item.setIsCache(false);
								item.setIsStreaming(isLive);
								isCache = false;
							}

							item1.setVideoItem(item);

							// Each non-null item with content adds exactly one cache record to the
							// monitor, whichever branch it took.
							CacheHit cacheHit = new CacheHit(contentUrl, fmt, isCache);
							monitor.getVideoCacheInfo().add(cacheHit);
						}
					}
				} else {
					adResponse = fillVideoUrls(duration, adResponse, videoAdItems);
				}
			} else {
				adResponse = null;
			}
		}

		return adResponse;
	}

	/**
	 * Cached contents point at their local file. All other contents go to VideoOidInfo in one
	 * lookup, and the returned entries are matched back by equal content. Example: contents a, b,
	 * c with only a cached send "b|c". It throws 203 only when the lookup returns nothing and no
	 * item was cached. Otherwise unresolved items are left without a video item.
	 */
	public AdResponse fillVideoUrls(String videoDuration, AdResponse adResponse , AdItem adItem[]) {
		int len = adItem.length;
		AdItem item;
		AdVideoItem videoItem;
		String url;
		ArrayList<String> needTransferOid = new ArrayList<String>();
		String fmt = request.getFmt();
		boolean useCache = ImpressionConfig.getInstance().isCacheEnabled();
		boolean isVideoCached = false;

		for (int i = 0; i < len; i++) {
			item = adItem[i];
			url = item.getContent();

			if (url != null) {
				String saveConfirmFile = FileUtils2.getCachePath(url, fmt);
				boolean exists = false;

				if (useCache && saveConfirmFile != null) {
					videoItem = new AdVideoItem(url, fmt);
					videoItem.setDuration(item.getDuration());
					videoItem.setSavePath(saveConfirmFile);
					ArrayList<String> urlList = new ArrayList<String>();
					urlList.add(saveConfirmFile);
					videoItem.setUrlList(urlList);
					videoItem.setIsCache(true);
					item.setVideoItem(videoItem);
					isVideoCached = true;
					exists = true;
				} else {
					needTransferOid.add(url);
				}

				CacheHit cacheHit = new CacheHit(url, fmt, exists);
				monitor.getVideoCacheInfo().add(cacheHit);
			}
		}

		// The lookup runs only when some content is uncached. oid2Url stays -1 unless the lookup
		// returns at least one entry.
		if (needTransferOid.size() > 0) {
			/*
			 * 记录将oid转化为url的用时
			 */
			monitor.setOid2Url(-1L);
			long oidTime1 = System.currentTimeMillis();
			String videoVids = TextUtils.join("|", needTransferOid);
			VideoOidInfo videoOidInfo = new VideoOidInfo(request, videoVids);
			long oidTime2 = System.currentTimeMillis();

			ArrayList<VideoOidEntry> videoOidEntries = videoOidInfo.getEntries();
			if (videoOidEntries != null && videoOidEntries.size() != 0) {
				monitor.setOid2Url(oidTime2 - oidTime1);

				String codeFormatStr = videoOidInfo.getCodeFormat();
				String codeRateStr = videoOidInfo.getCodeRate();
				int codeFormatInt = 0;
				int codeRateInt = 0;

				if (Utils.isNumeric(codeFormatStr)) {
					codeFormatInt = Integer.parseInt(codeFormatStr);
				}
				if (Utils.isNumeric(codeRateStr)) {
					codeRateInt = Integer.parseInt(codeRateStr);
				}

				// Every item is scanned again, cached ones included. The first entry whose content
				// equals the item's content replaces that item's video item.
				for (int i = 0; i < len; i++) {
					item = adItem[i];
					url = item.getContent();

					for (VideoOidEntry videoOidEntry : videoOidEntries) {
						if (videoOidEntry.getContent().equals(url)) {
							videoItem = new AdVideoItem(url, fmt);

							String fileSizeStr = videoOidEntry.getFileSize();

							if (Utils.isNumeric(fileSizeStr)) {
								videoItem.setFileSize(Long.parseLong(fileSizeStr));
							}

							videoItem.setSavePath(FileUtils2.getSavePath(url, fmt));
							videoItem.setUrlList(videoOidEntry.getUrlList());
							videoItem.setCodeFormat(codeFormatInt);
							videoItem.setCodeRate(codeRateInt);
							videoItem.setDuration(item.getDuration());
							videoItem.setIsCache(false);

							item.setVideoItem(videoItem);
							break;
						}
					}
				}
			} else if (!isVideoCached) {
				// transform vid to url failed.
				throw new AdException(new ErrorCode(203, "transform ad video vid from oid failed."));
			}
		}

		adResponse.setAdItems(adItem);

		return adResponse;
	}

	/**
	 * Reads only the first item. A timestamp of 1 there means no ad: it is reported, the monitor's
	 * live field is set to "1", and 101 is thrown. Otherwise the response is returned unchanged.
	 */
	public AdResponse prepareOverlayAd(AdResponse adResponse, AdItem[] videoAdItems) {
		AdItem item = videoAdItems[0];
		if (item.getTimestamp() == 1) {
			AdErrorReporter.report(adResponse, item);
			monitor.setLive("1");
			throw new AdException(new ErrorCode(101, "no ad for this vid."));
		}

		monitor.setOid2Img(-1L);

		return adResponse;
	}
	
	/**
	 * Makes the same no-ad check as prepareOverlayAd, then loads the first item's image so the
	 * pause ad can be shown at once.
	 */
	public AdResponse preparePauseAd(AdResponse adResponse, AdItem[] videoAdItems) {
		AdItem item = videoAdItems[0];
		if (item.getTimestamp() == 1) {
			AdErrorReporter.report(adResponse, item);
			monitor.setLive("1");
			throw new AdException(new ErrorCode(101, "no ad for this vid."));
		}

		monitor.setOid2Img(-1L);
		long settingTime1 = System.currentTimeMillis();

		Bitmap bitmap = null;
		ArrayList<String> urlList = item.getUrlList();

		// The bitmap is built from the first order URL and the item's image URL. An empty list or
		// a failed load both raise 220, and oid2Img keeps -1 in either case.
		if (urlList != null && urlList.size() > 0) {
			String urlFromOrder = urlList.get(0);
			String urlFromCgi = item.getImageUrl();
			bitmap = ImageUtils.loadBitmap(urlFromOrder, urlFromCgi);
			long settingTime2 = System.currentTimeMillis();
			if (bitmap != null) {
				monitor.setOid2Img(settingTime2 - settingTime1);
				item.setImage(bitmap);
				adResponse.setAdItems(videoAdItems);
			} else {
				throw new AdException(new ErrorCode(
						220,
						"Convert pause ad image failed."));
			}
		} else {
			// pause ad image is empty.
			throw new AdException(new ErrorCode(
					220, "Convert pause ad image failed."));
		}
		
		return adResponse;
	}

	/**
	 * 判断是否为VIP用户：pu为2或6时视为VIP用户
	 * 
	 * @return
	 */
	private boolean isVipUser() {
		return request != null && (request.getPu() == 2 || request.getPu() == 6);
	}

	public AdCallback getListener() {
		return listener;
	}

	public void setListener(AdCallback listener) {
		this.listener = listener;
	}

	/**
	 * The service talks to an AdCallback; this one keeps the response or the error and then tells
	 * the listener whether the request succeeded.
	 */
	public void setListener(final IServiceClientListener clientListener) {
		this.listener = new AdCallback() {
			@Override
			public void onResponse(AdResponse response) {
				// Neither field is cleared by the other outcome, so after a failure getAdResponse
				// can still return a response from an earlier success.
				adResponse = response;
				clientListener.onFinished(true);
			}

			@Override
			public void onFailed(ErrorCode errorCode) {
				lastError = errorCode;
				clientListener.onFinished(false);
			}
		};
	}

	public ErrorCode getLastError() {
		return lastError;
	}

	public AdResponse getAdResponse() {
		return adResponse;
	}

	public void cancel() {
		this.cancelled = true;
	}
	
	public boolean isCancelled() {
		return this.cancelled;
	}

	public String getVid() {
		return vid;
	}

	public AdRequest getRequest() {
		return request;
	}
}
