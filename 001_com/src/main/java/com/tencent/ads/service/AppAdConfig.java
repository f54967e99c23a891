/*
 * Holds app-wide ad settings in one lazily created instance. Callers fill it through the IAdConfig
 * setters and read it through plain getters; AdResponseLoader, for example, reads the minimum
 * video duration. Most setters only store a value. init passes the intercept list and the log
 * switch to AdSessionManager and AdSetting, so setInterceptList takes effect only after a later
 * init, while setShowAdLog applies at once. isAdDefaultOn and isEnableSkipAd are static and live
 * outside the instance.
 */
package com.tencent.ads.service;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView.ScaleType;

import com.tencent.ads.utility.AdSetting;
import com.tencent.tads.main.AdServiceHandler;
import com.tencent.tads.main.IAdConfig;
import com.tencent.tads.service.ImpressionConfig;
import com.tencent.tads.view.CommonAdServiceHandler;

import java.util.List;

public class AppAdConfig implements IAdConfig {
	
	/**
	 * Marks an int setting as never set. AdResponseLoader skips the minimum-duration check while
	 * that setting holds this value.
	 */
	public final static int NOT_SET = -99;
	
	/**
	 * Values for the landing-page option, whose default is WEBVIEW. setOpenLandingPageWay stores
	 * any int without checking it against these.
	 */
	public static final int BROWSER = 0;
	public static final int WEBVIEW = 1;
	
	/**
	 * Becomes true on the first getInstance call and never goes back to false.
	 */
	private static boolean initialized = false;
	
	/**
	 * This field is not final, and the array below copies it when the instance is built. A later
	 * change therefore does not reach an existing pauseAdUiSpec.
	 */
	public static int DEFAULT_PAUSE_HEIGHT = 558; //暂停广告图像高度的默认值
	
	private static AppAdConfig mAppConfig = null;
	
	private static boolean isAdDefaultOn = true;
	private static boolean isEnableSkipAd = true;
	
	private int landingPageBackgroundColor = Color.WHITE;
	/**
	 * These limits keep NOT_SET (-99) until the matching setter runs, and the getters return it
	 * unchanged.
	 */
	private int mMaxAdFrequencyPerDay = NOT_SET;
	private int mMinAdInterval = NOT_SET;
	private int mMaxSameAdInterval = NOT_SET;
	private int mSkipAdThreshold = NOT_SET;
	/**
	 * Slots are tip width, tip height, margin and image height, in that order.
	 */
	private int[] pauseAdUiSpec = new int[]{147, 11, 300, DEFAULT_PAUSE_HEIGHT};
	/**
	 * setSkipAdText ignores empty input, so once non-empty text is set it cannot be reset to
	 * empty.
	 */
	private String mSkipAdText = "";
	private boolean mIsShowAdDetailButton = true;
	private int mAdDetailShowTime = NOT_SET;
	private int mOpenLandingPageWay = WEBVIEW;
	private int mMaxAdAmount = NOT_SET;
	private int mMinVideoDurationForAd = NOT_SET;
	private int mAdRequestTimeout = NOT_SET;
	private boolean mSupportFullscreenClick = true;
	private boolean mUseMma = true;
	private boolean mShowAdLog = false;
	private boolean mEnableAdForCacheVideo = true;	//是否对换成缓存的视频播放视频广告
	private boolean mShouldWarnerHaveAd = true;
	private boolean mUseLocalImageForShare = false;
	private boolean mEnableH5 = true;
	private String mAssetsPath = null;
	
	/**
	 * Set as a new wrapper by setAdServiceHandler and dropped by clear. It stays null until a
	 * handler is supplied.
	 */
	private CommonAdServiceHandler mAdServiceHandler;
	
	private int mBGResId;
	/**
	 * Defaults used until setSplashBackGround runs; mBGResId stays 0 until then.
	 */
	private BGTYPE mBGType = BGTYPE.IMAGE;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;

	private boolean isShowReturn = true;
	private boolean isShowCountDown = true;	//倒计时显隐标志位
	private boolean isShowSkip = true; //跳过显隐标志位
	private boolean isShowVolume = true; //音量显隐标志位
	private boolean isShowDetail = true; //详情显隐标志位
	private boolean isShowFullScrn = true; //全屏显隐标志位
	private boolean isShowPauseTip = true; //暂停广告提示

	private boolean useFullSrcnClickable = false; //全屏点击标志位
	private boolean isSupportRichMedia = true; //富媒体广告支持标志位
	private List<String> mInterceptList = null;
	private boolean mIsWhiteList = false; //跟mInterceptList配合使用，默认为false，用黑名单，否则使用白名单
	
	private boolean enableTestMode = false;
	
	public static enum BGTYPE{IMAGE, LAYOUT, WINDOW_BG};
	
	private AppAdConfig() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance. The initialized
	 * flag is set in the same step.
	 */
	public static synchronized AppAdConfig getInstance() {
		if (mAppConfig == null) {
			mAppConfig = new AppAdConfig();
			initialized = true;
		}
		return mAppConfig;
	}

	@Override
	public void init() {
		AdSessionManager adSessionManager = AdSessionManager.getInstance();
		adSessionManager.setInterceptList(mInterceptList, mIsWhiteList);
		
		AdSetting.enableAdLog(mShowAdLog);
	}

	/**
	 * 设置是否开启广告调试模式
	 * 
	 * @param enableTestMode 是否开启广告调试模式
	 */
	@Override
	public void setTestMode(boolean enableTestMode) {
		this.enableTestMode = enableTestMode;
	}

	/**
	 * 判断是否开启广告调试模式
	 * 
	 * @return true表示开启了广告调试模式，false表示没有开启广告调试模式
	 */
	public boolean isTestMode() {
		return enableTestMode;
	}

	/** 设置落地页的背景色 */
	@Override
	public void setLandingPageBackgroundColor(int color) {
		this.landingPageBackgroundColor = color;
	}

	/**
	 * 获取落地页的背景色
	 * 
	 * @return the landingPageBackgroundColor
	 */
	public int getLandingPageBackgroundColor() {
		return landingPageBackgroundColor;
	}

	/**
	 * 获取p_max_ad_per_day，每天最多可以播放广告次数
	 *
	 * @return the p_max_ad_per_day
	 */
	public int getMaxAdFrequencyPerDay() {
		return mMaxAdFrequencyPerDay;
	}

	/**
	 * 设置广告请求频率限制，每天最多可以播放广告次数
	 *
	 * @param p_max_ad_per_day
	 */
	@Override
	public void setMaxAdFrequencyPerDay(int p_max_ad_per_day) {
		this.mMaxAdFrequencyPerDay = p_max_ad_per_day;
	}

	/**
	 * 获取p_max_ad_in_play，每次播放最多可以播放多少个广告
	 *
	 * @return the p_max_ad_in_play
	 */
	public int getMaxAdAmount() {
		return mMaxAdAmount;
	}

	/**
	 * 每次点播可以播放多少个广告
	 *
	 * @param p_max_ad_in_play
	 *            每次播放最多可以播放多少个广告
	 */
	@Override
	public void setMaxAdAmount(int p_max_ad_in_play) {
		this.mMaxAdAmount = p_max_ad_in_play;
	}

	/**
	 * 获取p_min_ad_interval，两次播放广告的最小间隔时间
	 *
	 * @return the p_min_ad_interval
	 * 
	 */
	public int getMinAdInterval() {
		return mMinAdInterval;
	}

	/**
	 * 设置广告请求频率限制，两次播放广告最短间隔时间
	 *
	 * @param p_min_ad_interval
	 * 
	 */
	@Override
	public void setMinAdInterval(int p_min_ad_interval) {
		this.mMinAdInterval = p_min_ad_interval;
	}

	/**
	 * 获取p_max_same_ad_interval，两次播放相同广告最小间隔时间
	 *
	 * @return the p_max_same_ad_interval
	 * 
	 */
	public int getMaxSameAdInterval() {
		return mMaxSameAdInterval;
	}

	/**
	 * 设置广告请求频率限制，两次播放相同广告最短间隔时间
	 *
	 * @param p_max_same_ad_interval
	 * 
	 */
	@Override
	public void setMaxSameAdInterval(int p_max_same_ad_interval) {
		this.mMaxSameAdInterval = p_max_same_ad_interval;
	}

	/**
	 * 获取p_skip_ad_threshold，视频广告允许快进的播放时长
	 *
	 * @return the p_skip_ad_threshold
	 */
	public int getSkipAdThreshold() {
		return mSkipAdThreshold;
	}

	/**
	 * 设置视频广告运行快进的时长
	 *
	 * @param p_skip_ad_threshold
	 *            视频广告允许快进的时长
	 */
	@Override
	public void setSkipAdThreshold(int p_skip_ad_threshold) {
		this.mSkipAdThreshold = p_skip_ad_threshold;
	}

	/**
	 * 返回设置的skipText
	 * @return
	 */
	public String getSkipAdText() {
		return mSkipAdText;
	}

	/**
	 * 设置视频广告跳过的文案设置，为空时不做修改
	 * 
	 * @param p_skip_ad_text
	 *            视频广告跳过的文案设置
	 */
	@Override
	public void setSkipAdText(String p_skip_ad_text) {
		// Null or empty text is ignored, so the previous text stays.
		if (!TextUtils.isEmpty(p_skip_ad_text)) {
			this.mSkipAdText = p_skip_ad_text;
		}
	}

	/**
	 * 获取p_do_not_show_detail，是否显示广告详情按钮
	 *
	 * @return the p_do_not_show_detail
	 */
	public boolean isShowAdDetailButton() {
		return mIsShowAdDetailButton;
	}

	/**
	 * 设置是否显示广告详情的按钮
	 *
	 * @param p_do_not_show_detail
	 *            true表示显示，false表示不显示
	 */
	@Override
	public void setIsShowAdDetailButton(boolean p_do_not_show_detail) {
		this.mIsShowAdDetailButton = p_do_not_show_detail;
	}

	/**
	 * 获取广告详情延迟显示的时间
	 *
	 * @return the p_ad_detail_show_time
	 */
	public int getAdDetailShowTime() {
		return mAdDetailShowTime;
	}

	/**
	 * 设置广告详情延迟显示的时间
	 *
	 * @param p_ad_detail_show_time
	 *            广告详情延迟显示的时间
	 */
	@Override
	public void setAdDetailShowTime(int p_ad_detail_show_time) {
		this.mAdDetailShowTime = p_ad_detail_show_time;
	}

	/**
	 * 获取p_open_landing_page_way，打开落地页的方式, 0-浏览器 1-webview
	 *
	 * @return the p_open_landing_page_way
	 */
	public int getOpenLandingPageWay() {
		return mOpenLandingPageWay;
	}

	/**
	 * 设置打开落地页的方式
	 *
	 * @param option 落地页的方式, 0-浏览器 1-webview
	 * 
	 */
	@Override
	public void setOpenLandingPageWay(int option) {
		this.mOpenLandingPageWay = option;
	}

	/**
	 * 获取可以播放广告的最小视频时长
	 * 
	 * @return the p_min_video_duration_for_ad 可以播放广告的最小视频时长
	 */
	public int getMinVideoDurationForAd() {
		return mMinVideoDurationForAd;
	}

	/**
	 * 设置可以播放广告的最小视频时长，小于等于0表示没有限制
	 * 
	 * @param p_min_video_duration_for_ad 可以播放广告的最小视频时长
	 */
	@Override
	public void setMinVideoDurationForAd(int p_min_video_duration_for_ad) {
		// AdResponseLoader rejects a positive video duration below this value with 605. A value of
		// 0 or below never rejects, because the duration must be positive and below it.
		this.mMinVideoDurationForAd = p_min_video_duration_for_ad;
	}

	/**
	 * 设置是否在Logcat里面打印日志
	 *
	 * @param p_show_ad_log
	 *            true表示显示，false表示不显示
	 */
	@Override
	public void setShowAdLog(boolean p_show_ad_log) {
		mShowAdLog = p_show_ad_log;
		// Takes effect immediately, unlike the intercept list, which waits for init.
		AdSetting.enableAdLog(mShowAdLog);
	}

	/**
	 * 判断是否在Logcat里面打印日志
	 *
	 * @return true表示显示，false表示不显示
	 */
	public boolean isShowAdLog() {
		return mShowAdLog;
	}

	/** 设置拦截列表，黑名单以及白名单 */
	@Override
	public void setInterceptList(List<String> list, boolean isWhiteList) {
		// Only stored here; AdSessionManager receives it on the next init call.
		mInterceptList = list;
		mIsWhiteList = isWhiteList;
	}

	/**
	 * 是否支持全屏播放下点击广告
	 * 
	 * @return true表示支持，false表示不支持
	 */
	public boolean isSupportFullscreenClick() {
		return mSupportFullscreenClick;
	}

	/**
	 * 设置全屏播放下是否支持点击广告，默认是支持
	 * 
	 * @param p_support_fullscreen_click
	 *            true表示支持，false表示不支持
	 */
	@Override
	public void setSupportFullscreenClick(boolean p_support_fullscreen_click) {
		this.mSupportFullscreenClick = p_support_fullscreen_click;
	}

	/**
	 * 判断是否使用mma采集
	 * 
	 * @return true表示是用，false表示不使用
	 */
	public boolean isUseMma() {
		return mUseMma;
	}

	/**
	 * 设置是否使用mma采集数据，默认是true
	 * 
	 * @param p_use_mma
	 *            true表示使用，false表示不使用
	 */
	@Override
	public void setUseMma(boolean p_use_mma) {
		this.mUseMma = p_use_mma;
	}

	/**
	 * 获取app广告请求超时时间
	 * 
	 * @return the p_ad_request_timeout 广告请求超时时间
	 */
	public int getAdRequestTimeout() {
		return mAdRequestTimeout;
	}

	/**
	 * 设置app广告请求超时时间
	 * 
	 * @param mAdRequestTimeout 广告请求超时时间
	 */
	@Override
	public void setAdRequestTimeout(int mAdRequestTimeout) {
		this.mAdRequestTimeout = mAdRequestTimeout;
	}

	/**
	 * 是否对换成缓存的视频播放视频广告
	 *
	 * @return true表示支持，false表示不支持
	 */
	public boolean isEnableAdForCacheVideo() {
		return mEnableAdForCacheVideo;
	}

	/**
	 * 设置是否对换成缓存的视频播放视频广告，默认是启用
	 *
	 * @param p_enable_ad_for_cache_video
	 *            true表示启用，false表示不启用
	 */
	@Override
	public void setEnableAdForCacheVideo(boolean p_enable_ad_for_cache_video) {
		this.mEnableAdForCacheVideo = p_enable_ad_for_cache_video;
	}

	/**
	 * 默认值为true
	 * 
	 * @return mShouldWarnerHaveAd的值
	 */
	public boolean shouldWarnerHaveAd() {
		return mShouldWarnerHaveAd;
	}

	/**
	 * 设置mShouldWarnerHaveAd的值
	 * 
	 * @param mShouldWarnerHaveAd
	 */
	@Override
	public void setEnableWarnerHaveAd(boolean mShouldWarnerHaveAd) {
		this.mShouldWarnerHaveAd = mShouldWarnerHaveAd;
	}
	
	/**
	 *设置分享时使用本地图片 
	 */
	public void setUseLocalImageForShare(boolean useLocal){
		this.mUseLocalImageForShare = useLocal;
	}
	public boolean useLocalImageForShare(){
		return this.mUseLocalImageForShare;
	}

	/**
	 * 设置是否使用H5
	 *
	 * @param p_enable_h5
	 *            true表示使用，false表示不使用
	 */
	@Override
	public void setEnableH5(boolean p_enable_h5) {
		this.mEnableH5 = p_enable_h5;
	}

	/**
	 * 判断是否使用H5
	 *
	 * @return true表示：使用，false表示不使用
	 */
	public boolean isEnableH5() {
		return mEnableH5;
	}

	/**
	 * 设置广告服务处理器，传入null时不做修改
	 *
	 * @param p_ad_service_handler
	 */
	@Override
	public void setAdServiceHandler(AdServiceHandler p_ad_service_handler) {
		// Null keeps the current handler. Each non-null handler is wrapped in a new
		// CommonAdServiceHandler.
		if (p_ad_service_handler != null) {
			this.mAdServiceHandler = new CommonAdServiceHandler(p_ad_service_handler);
		}
	}

	public CommonAdServiceHandler getAdServiceHandler() {
		return this.mAdServiceHandler;
	}

	/**
	 * After this, getAdServiceHandler returns null until setAdServiceHandler is given a non-null
	 * handler.
	 */
	public void clear() {
		if (mAdServiceHandler != null) {
			mAdServiceHandler = null;
		}
	}

	/**
	 * 设置暂停广告图片高度
	 *
	 * @param p_ad_pause_show_image_height
	 */
	public void setPauseAdImageHeight(int p_ad_pause_show_image_height) {
		// Unlike setPauseAdUiSpec, this stores any value, including zero or negative ones.
		pauseAdUiSpec[3] = p_ad_pause_show_image_height;
	}

	/**
	 * 任一参数小于等于0时不做修改
	 *
	 * @param adTipWidth 暂停广告提示View的宽度
	 * @param adTipHeight 暂停广告提示View的高度
	 * @param adTipMargin 暂停广告提示View的边距
	 */
	public void setPauseAdUiSpec(int adTipWidth, int adTipHeight, int adTipMargin) {
		// All three values must be positive, or none is written, so the tip slots are never partly
		// updated.
		if (adTipWidth > 0 && adTipHeight > 0 && adTipMargin > 0) {
			pauseAdUiSpec[0] = adTipWidth;
			pauseAdUiSpec[1] = adTipHeight;
			pauseAdUiSpec[2] = adTipMargin;
		}
	}

	/**
	 *<p> 获取暂停广告提示UI设置。
	 *<p>按照顺序依次是：{Tip宽度，Tip高度，边距，图片高度}
	 */
	public int[] getPauseAdUiSpec() {
		// Returns the stored array itself, so a caller that writes to it changes the
		// configuration.
		return pauseAdUiSpec;
	}

	/**
	 * 设置视频播放之前广告的背景信息
	 *
	 * @param resId
	 *            颜色id或者图片id
	 * @param type
	 *            背景的实现方式，类型为BGTYPE
	 * @param scaleType
	 *            图片的缩放方式，传入null且type为WINDOW_BG时使用CENTER
	 */
	public void setSplashBackGround(int resId, BGTYPE type, ScaleType scaleType) {
		mBGResId = resId;
		mBGType = type;
		// A null scale type keeps the previous one, except with WINDOW_BG, where it becomes
		// CENTER. For example, IMAGE with null keeps FIT_CENTER.
		if (scaleType != null) {
			mScaleType = scaleType;
		} else {
			if(mBGType == BGTYPE.WINDOW_BG){
				mScaleType = ScaleType.CENTER;
			}
		}
	}

	public int getBGResId() {
		return mBGResId;
	}

	public BGTYPE getBGType() {
		return mBGType;
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	/**
	 * 控制广告参于相关UI控件的显示与隐藏
	 *
	 * @param isShowReturn
	 *            是否显示返回按钮
	 * @param isShowCountDown
	 *            是否显示倒计时
	 * @param isShowSkip
	 *            是否显示跳过按钮
	 * @param isShowVolume
	 *            是否显示调节音量按钮
	 * @param isShowDetail
	 *            是否显示查看详情
	 * @param isShowFullScrn
	 *            是否显示全屏播放
	 */
	@Override
	public void setAppUI(boolean isShowReturn, boolean isShowCountDown,
						 boolean isShowSkip, boolean isShowVolume, boolean isShowDetail,
						 boolean isShowFullScrn) {
		this.isShowReturn = isShowReturn;
		this.isShowCountDown = isShowCountDown;
		this.isShowSkip = isShowSkip;
		this.isShowVolume = isShowVolume;
		this.isShowDetail = isShowDetail;
		this.isShowFullScrn = isShowFullScrn;
	}

	/**
	 * 设置是否支持全屏点击
	 * 
	 * @param useFullSrcnClickable
	 *            是否支持全屏点击
	 */
	@Override
	public void setUseFullScreenClick(boolean useFullSrcnClickable) {
		// This flag is separate from mSupportFullscreenClick, and each has its own getter.
		this.useFullSrcnClickable = useFullSrcnClickable;
	}

	public boolean isShowReturn() {
		return isShowReturn;
	}

	public boolean isShowCountDown() {
		return isShowCountDown;
	}

	public boolean isShowSkip() {
		return isShowSkip;
	}

	public boolean isShowVolume() {
		return isShowVolume;
	}

	public boolean isShowDetail() {
		return isShowDetail;
	}

	public boolean isShowFullScrn() {
		return isShowFullScrn;
	}

	/**
	 * 控制暂停时是否显示暂停广告提示
	 */
	public void setShowPauseTip(boolean isShowPauseTip) {
		this.isShowPauseTip = isShowPauseTip;
	}

	public boolean isShowPauseTip() {
		return isShowPauseTip;
	}

	public boolean useFullSrcnClickable() {
		return useFullSrcnClickable;
	}

	/**
	 * 设置是否支持富媒体广告
	 * @param isSupportRichMedia
	 */
	public void setSupportRichMedia(boolean isSupportRichMedia) {
		this.isSupportRichMedia = isSupportRichMedia;
	}

	public boolean isSupportRichMedia() {
		return isSupportRichMedia;
	}

	public static boolean isAdDefaultOn() {
		return isAdDefaultOn;
	}

	/**
	 * 设置默认广告开启状态，默认是开启的
	 * @param isAdDefaultOn
	 */
	public static void setAdDefaultOn(boolean isAdDefaultOn) {
		// Static, so this applies to the class as a whole, even before getInstance has been
		// called.
		AppAdConfig.isAdDefaultOn = isAdDefaultOn;
	}

	/**
	 * Reports only whether getInstance has run; it says nothing about whether init was called.
	 */
	public static boolean initialized() {
		return initialized;
	}

	/**
	 * 判断是否自动播放
	 *
	 * @return 是否自动播放
	 */
	@Override
	public boolean shouldAutoPlay() {
		// Nothing is stored here; ImpressionConfig is read on every call.
		return ImpressionConfig.getInstance().isAutoPlay();
	}

	public static boolean isEnableSkipAd() {
		return isEnableSkipAd;
	}

	public static void setEnableSkipAd(boolean isEnableSkipAd) {
		AppAdConfig.isEnableSkipAd = isEnableSkipAd;
	}

	public String getAssetsPath() {
		return mAssetsPath;
	}

	@Override
	public void setAssetsPath(String mAssetsPath) {
		this.mAssetsPath = mAssetsPath;
	}
}
