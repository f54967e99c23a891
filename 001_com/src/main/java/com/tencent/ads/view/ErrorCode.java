/*
 * Defines numeric ad outcome codes, each paired with an English message constant, plus a small
 * value class that holds one code and message for passing around. The codes are grouped by
 * hundreds. 100 is success, and 11x to 13x are reasons an ad is skipped. 2xx covers user, partner,
 * frequency and asset failures, 3xx cancelled or unplayed ads, and 4xx verification, parsing and
 * config timeouts. 5xx covers request failures and 6xx play-frequency and duration limits.
 */
package com.tencent.ads.view;

/**
 * 广告错误码类型
 *
 */
public class ErrorCode {
	
	/**
	 * 广告请求成功. 
	 */
	public static final int EC100 = 100;
	/**
	 * Code 100 reports success, so an ErrorCode instance alone does not mean something failed;
	 * check getCode.
	 */
	public static final String EC100_MSG = "OK.";
	
	/**
	 * 没有此视频的广告.
	 */
	public static final int EC101 = 101;
	public static final String EC101_MSG = "no ad for this vid.";
	
	/**
	 * 广告类型不支持.
	 */
	public static final int EC102 = 102;
	public static final String EC102_MSG = "ad type not support mainly for TV.";
	
	/**
	 * 系统版本过低.
	 */
	public static final int EC110 = 110;
	public static final String EC110_MSG = "os version too low.";
	
	/**
	 * 广告服务未打开.
	 */
	public static final int EC111 = 111;
	public static final String EC111_MSG = "ad service has been set to false.";
	
	/**
	 * 需要网络为wifi.
	 */
	public static final int EC112 = 112;
	public static final String EC112_MSG = "net status is not wifi.";
	
	/**
	 * 广告参数异常.
	 */
	public static final int EC113 = 113;
	public static final String EC113_MSG = "request is null or vid is null or vid is empty.";

	/**
	 * 请求已经有缓存，无需播放广告.
	 */
	public static final int EC115 = 115;
	/**
	 * 115 is the general cache case; the cellular and no-network cases are the separate codes 130
	 * to 133.
	 */
	public static final String EC115_MSG = "no ad due to cache video.";
	
	/**
	 * 广告配置为关闭.
	 */
	public static final int EC116 = 116;
	public static final String EC116_MSG = "no ad due to operating closed.";
	
	/**
	 * 热点视频不投放广告.
	 */
	public static final int EC119 = 119;
	public static final String EC119_MSG = "no ad due to hot video.";
	
	/**
	 * 连播不播放广告.
	 */
	public static final int EC120 = 120;
	public static final String EC120_MSG = "no ad for continued play.";
	
	/**
	 * 小窗口时不播放广告
	 */
	public static final int EC121 = 121;
	public static final String EC121_MSG = "no ad due to mini view.";
	
	/**
	 * 好处详情不播放广告
	 */
	public static final int EC122 = 122;
	public static final String EC122_MSG = "no ad due to WHYME VIDEO.";
	
	/**
	 * 播放循环之前不播放广告
	 */
	public static final int EC123 = 123;
	public static final String EC123_MSG = "no ad for loop pre.";
	
	/**
	 * 播放循环不播放广告
	 */
	public static final int EC124 = 124;
	public static final String EC124_MSG = "no ad for loop.";
	
	/**
	 * 视频为竖视频，不支持广告播放
	 */
	public static final int EC125 = 125;
	public static final String EC125_MSG = "no ad due to vertical video.";
	
	/**
	 * app崩溃后不播放广告
	 */
	public static final int EC126 = 126;
	public static final String EC126_MSG = "no ad due to app crash.";
	
	/**
	 * 用户关闭广告需求
	 */
	public static final int EC127 = 127;
	public static final String EC127_MSG = "no WJ due to user closed.";

	/**
	 * silver 配置为关闭
	 */
	public static final int EC128 = 128;
	public static final String EC128_MSG = "no ad due to silver config";

	/**
	 * 非wifi网络状态不加载pv
	 */
	public static final int EC130 = 130;
	/**
	 * 130 and 131 cover a cellular connection, and 132 and 133 no connection. The even code of
	 * each pair means no cached ad was available; the odd one means ads are configured off for
	 * that network state.
	 */
	public static final String EC130_MSG = "network status is cellular, no ad due to no cache";

	/**
	 * 非wifi网络状态广告配置关闭
	 */
	public static final int EC131 = 131;
	public static final String EC131_MSG = "network status is cellular, no ad due to closed";

	/**
	 * 无网络状态不加载pv
	 */
	public static final int EC132 = 132;
	public static final String EC132_MSG = "network status is unavailable, no ad due to no cache";

	/**
	 * 无网络状态广告配置关闭
	 */
	public static final int EC133 = 133;
	public static final String EC133_MSG = "network status is unavailable, no ad due to closed";

	/**
	 * 用户是VIP无须广告.
	 */
	public static final int EC200 = 200;
	public static final String EC200_MSG = "User is vip.";
	
	/**
	 * 通过视频vid获取广告adid时失败.
	 */
	public static final int EC201 = 201;
	public static final String EC201_MSG = "transform adid from video vid failed.";
	
	/**
	 * 通过adid获取offerid时失败.
	 */
	public static final int EC202 = 202;
	public static final String EC202_MSG = "transform oid from adid failed.";
	
	/**
	 * 通过offerid获取广告视频vid时失败.
	 */
	public static final int EC203 = 203;
	public static final String EC203_MSG = "transform ad video vid from oid failed.";
	
	/**
	 * 播放器播放失败.
	 */
	public static final int EC204 = 204;
	public static final String EC204_MSG = "player played ad failed.";
	
	/**
	 * 请求超时.
	 */
	public static final int EC205 = 205;
	/**
	 * The five seconds in the text is only an example; no timeout value is defined here.
	 */
	public static final String EC205_MSG = "ad request is timeout, e.g. 5 seconds.";
	
	/**
	 * 由于频次控制限制
	 */
	public static final int EC206 = 206;
	public static final String EC206_MSG = "Frequency control.";
	
	/**
	 * 由于投放平台的原因而被关闭
	 */
	public static final int EC207 = 207;
	public static final String EC207_MSG = "AD is closed by partner.";
	
	/**
	 * 用户请求关闭广告
	 */
	public static final int EC208 = 208;
	public static final String EC208_MSG = "AD request is closed by user.";
	
	/**
	 * 循环广告频次控制
	 */
	public static final int EC209 = 209;
	public static final String EC209_MSG = "Loop pre ad frequency control.";
	
	/**
	 * pause图标转换失败
	 */
	public static final int EC220 = 220;
	public static final String EC220_MSG = "Convert pause ad image failed.";
	
	/**
	 * 图片获取失败
	 */
	public static final int EC221 = 221;
	public static final String EC221_MSG = "Failed loading AdSelector images.";
	
	/**
	 * 用户是有广告的VIP
	 */
	public static final int EC230 = 230;
	public static final String EC230_MSG = "User is vip with Ad.";
	
	/**
	 * 富媒体未上报
	 */
	public static final int EC240 = 240;
	public static final String EC240_MSG = "Richmedia is not pinged.";
	
	/**
	 * 应用取消广告请求.
	 */
	public static final int EC300 = 300;
	public static final String EC300_MSG = "ad request is canceled by app.";
	
	/**
	 * 广告未播放.
	 */
	public static final int EC301 = 301;
	public static final String EC301_MSG = "ad not played.";
	
	/**
	 * MD5不匹配.
	 */
	public static final int EC401 = 401;
	public static final String EC401_MSG = "md5 does not match.";
	
	/**
	 * 解析广告服务端返回结果失败.
	 */
	public static final int EC402 = 402;
	public static final String EC402_MSG = "parse xml document failed.";
	
	/**
	 * 从服务端读取广告配置超时
	 */
	public static final int EC403 = 403;
	public static final String EC403_MSG = "timeout for read config file from server.";
	
	/**
	 * 广告请求成功，没有返回广告， 正常逻辑异常，如xml解析异常等.
	 */
	public static final int EC502 = 502;
	/**
	 * 502 means the server answered but no usable ad came out of the reply, while 504 below means
	 * the request itself did not succeed.
	 */
	public static final String EC502_MSG = "ad request is successful, but no ad was returned due to problems such as xml parsing.";
	
	/**
	 * 该次广告请求不成功，可能是网络连接问题.
	 */
	public static final int EC504 = 504;
	public static final String EC504_MSG = "The ad request was unsuccessful due to network connectivity.";
	
	/**
	 * 广告请求不成功，发生内部异常.
	 */
	public static final int EC505 = 505;
	public static final String EC505_MSG = "Something happened wrong internally.";
	
	/**
	 * 当视频广告每天播放达到最大次数.
	 */
	public static final int EC601 = 601;
	public static final String EC601_MSG = "Maximum ad play frequency per day reached.";
	
	/**
	 * 相同视频段，广告播放的间隔控制.
	 */
	public static final int EC602 = 602;
	public static final String EC602_MSG = "No proper ad due to same ad interval control.";
	
	/**
	 * 每次播放相距上次播放最小时间间隔要求.
	 */
	public static final int EC603 = 603;
	public static final String EC603_MSG = "Minimum ad play interval not reached.";
	
	/**
	 * 最多播放数MaxAdAmount为0
	 */
	public static final int EC604 = 604;
	/**
	 * 604 is the case where the allowed ad count is zero, distinct from the daily limit 601 and
	 * the interval limits 602 and 603.
	 */
	public static final String EC604_MSG = "MaxAdAmount is 0.";
	
	/**
	 * 广告不播放：当前视频时长太短，小于最小视频时长投放
	 */
	public static final int EC605 = 605;
	public static final String EC605_MSG = "The duration of current video is shorter than the MinVideoDurationForAd.";
	
	/**
	 * Defaults for the no-argument constructor; 0 matches none of the codes above, so a default
	 * instance differs from every defined outcome.
	 */
	private int code = 0;
	private String msg = "";
	
	public ErrorCode() {
	}
	
	/**
	 * Stores the pair as given; nothing checks that msg is the _MSG constant for code, so keeping
	 * them consistent is up to the caller.
	 */
	public ErrorCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	/**
	 * 错误代码
	 * @return 代码
	 */
	public int getCode() {
		return code;
	}
	
	/**
	 * 错误描述
	 * @return 描述
	 */
	public String getMsg() {
		return msg;
	}
	

	@Override
	public String toString() {
		// Formats as code, dash, message: new ErrorCode(EC101, EC101_MSG) prints "101-no ad for
		// this vid." and a default instance prints "0-".
		StringBuilder builder = new StringBuilder();
        builder.append(code);
        builder.append("-");
        builder.append(msg);
        return builder.toString();
	}
	
	

}
