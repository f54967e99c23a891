/*
 * Screens and runs ad requests through one process-wide instance. preLoadAd sets up the SDK and
 * checks the play mode and app-level frequency rules. If the request passes, it wraps it in an
 * AdResponseLoader with an AdLoadCallback and hands it to doRequest. doRequest cancels any request
 * in flight, runs the network, frequency and strategy pre-checks, then starts an AdDoRequestTask
 * on a fresh single-thread executor. requestAd runs an AdRequestCallable with a timeout and
 * reports through the loader's AdCallback; prevAdLoad and executor track the request in flight.
 */
package com.tencent.ads.service;

import android.content.Context;

import com.tencent.ads.data.AdRequestRecord;
import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.strategy.AdStrategyManager;
import com.tencent.ads.utility.NetUtils;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdPlayController;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
* 广告服务（该类主要做请求广告的控制）
*/
public class AdService
{
    private static final String TAG = "AdService";
    
    private static final AdService mAdService = new AdService();
    /**
     * Executor of the latest doRequest; it is replaced on each call, and cancel interrupts it
     * through shutdownNow.
     */
    private ExecutorService executor;
    /**
     * Loader in flight, set by doRequest and cleared by cancel, a failed pre-check or requestAd's
     * finally block.
     */
    private AdResponseLoader prevAdLoad;

    private AdService()
    {
    }
    
    public static synchronized AdService getInstance()
    {
        return mAdService;
    }

    public void cancelRequest()
    {
        cancel();
    }

    /**
     * Cancels the previous loader and interrupts the previous executor's thread. Does nothing when
     * no request is in flight.
     */
    private void cancel()
    {
        if (prevAdLoad != null)
        {
            prevAdLoad.cancel();
            prevAdLoad = null;
        }

        if (executor != null)
        {
            executor.shutdownNow();
        }
    }
    
    /**
     * Only one request runs at a time because cancel runs first. A failed pre-check calls onFailed
     * synchronously on the calling thread and starts no thread.
     */
    public void doRequest(final AdResponseLoader adLoad)
    {
        cancel();
        prevAdLoad = adLoad;
        
        ErrorCode preCheckErrorCode = preCheckAd(adLoad);
        if (preCheckErrorCode != null)
        {
            AdCallback adCallback = adLoad.getListener();
            prevAdLoad = null;
            if (adCallback != null)
            {
                adCallback.onFailed(preCheckErrorCode);
            }
            return;
        }

        executor = Executors.newSingleThreadExecutor();
        try
        {
            executor.execute(new AdDoRequestTask(this, adLoad));
        }
        catch (RejectedExecutionException e)
        {
            // A rejected task is only logged, so the listener never hears back.
            SLog.e(e.getLocalizedMessage());
        }
        catch (Throwable e)
        {
            // should never go here
            SLog.e(e.getLocalizedMessage());
        }
        // shutdown lets the task already submitted finish and then lets the worker thread end.
        executor.shutdown();
    }

    /**
     * 对广播进行请求时的一些预检查
     * 
     * @param adLoad
     *            一些控制广播请求的参数接口
     * @return 检查结果
     */
    private ErrorCode preCheckAd(AdResponseLoader adLoad)
    {
        // The checks run in a fixed order and the first failure wins: bypass flag, network,
        // service switch, video frequency (206), loop pre-roll frequency (209), strategy (128),
        // then the continued-play check for pre-roll (120). A null result lets the request go
        // ahead.
        ErrorCode errorCode = null;
        
        if (ImpressionConfig.getInstance().isBypassAdCheck())
        {
            // 直接跳过检查
            errorCode = null;
        }
        else if (NetUtils.isWifi() || ImpressionConfig.getInstance().isMobileNetworkAllowed())
        {
            if (ImpressionConfig.getInstance().isAdServiceEnabled())
            {
                int adType = adLoad.getRequest().getAdType();
                if (adType == 1 || adType == 3)
                {
                    long currentTime = System.currentTimeMillis();
                    long lastTime = ImpressionConfig.getInstance().getLastVideoAdTime();
                    // Example: the last video ad 30 s ago with a 60 s interval gives timeSpace 30,
                    // inside the window, so 206. A timeSpace of 0 or less (same second, or a last
                    // time later than now) skips the check.
                    long timeSpace = (currentTime - lastTime) / 1000; // 单位为s
                    
                    if (timeSpace > 0
                            && timeSpace < ImpressionConfig.getInstance()
                                    .getVideoAdFrequencyInterval())
                    {
                        errorCode = new ErrorCode(206,
                                "Frequency control.");
                        return errorCode;
                    }
                }

                int playMode = adLoad.getRequest().getPlayMode();
                if (playMode == 8)
                {
                    long currentTime = System.currentTimeMillis();
                    long lastTime = ImpressionConfig.getInstance().getLastLoopPreAdTime();
                    long timeSpace = (currentTime - lastTime) / 1000; // 单位为s
                    if (timeSpace > 0
                            && timeSpace < ImpressionConfig.getInstance()
                                    .getLoopPreAdFrequencyInterval())
                    {
                        errorCode = new ErrorCode(
                                209,
                                "Loop pre ad frequency control.");
                        return errorCode;
                    }
                }
                
                // The second argument is true for every play mode except 10.
                if (!AdStrategyManager.getInstance().isAdAllowed(adType,
                        playMode != 10))
                {
                    errorCode = new ErrorCode(128, "no ad due to silver config");
                    return errorCode;
                }
                
                if (adType == 1)
                {
                    /**
                     * 视频前贴片的续播检查
                     */
                    errorCode = checkFreeVideo(adLoad);
                    if (errorCode != null)
                    {
                        return errorCode;
                    }
                }
            }
            else
            {
                errorCode = new ErrorCode(111, "ad service has been set to false.");
            }
        }
        else
        {
            errorCode = new ErrorCode(112, "net status is not wifi.");
        }
        
        return errorCode;
    }
    
    /**
     * Play counts as continued when the last ad for this vid expired within the free interval
     * (seconds; live or on-demand setting) and the request has a listener. Example: a 300 s
     * interval and an expDate two minutes ago is after now minus five minutes, so it hits. On a
     * hit, cached ticker items go to the listener, and outside dev mode 120 stops a new fetch.
     */
    private ErrorCode checkFreeVideo(AdResponseLoader adLoad)
    {
        ErrorCode errorCode = null;
        
        boolean isLive = adLoad.getRequest() != null && adLoad.getRequest().getLive() == 1;
        AdPlayController.AdPlayInfo adPlayInfo = AdPlayController.getInstance().getAdPlayInfo(adLoad.getVid());
        if (adPlayInfo != null)
        {
            /**
             * 上轮广告时间在免广告间隔内时判断为续播
             */
            long freeTimeInterval;
            
            if (isLive)
            {
                freeTimeInterval = ImpressionConfig.getInstance().getLiveFreeVideoInterval()*1000;
            }
            else
            {
                freeTimeInterval = ImpressionConfig.getInstance().getFreeVideoInterval()*1000;
            }
            
            if (adPlayInfo.getExpDate().compareTo(new Date(System.currentTimeMillis() - freeTimeInterval)) > 0
                    && adLoad.getRequest().getAdListener() != null)
            {
                List<AdTickerInfo> cacheItemList = adPlayInfo.getTickerInfos();
                 if (cacheItemList != null)
                 {
                     ArrayList adScrollItemList = AdResponse.convertTickerInfos(cacheItemList);
                     adLoad.getRequest().getAdListener().onGetTickerInfoList(adScrollItemList);
                     SLog.d("get ticker info from cache: " + adScrollItemList.toString());
                 }
                
                if (!SLog.isDevMode()) { // 开发模式下此限制不生效
                    SLog.d(TAG, "free video hit: last["+adPlayInfo.getExpDate()+"]current["+System.currentTimeMillis()+"]");
                    errorCode = new ErrorCode(120, "no ad for continued play.");
                } else {
                    SLog.d(TAG, "free video not hit: last["+adPlayInfo.getExpDate()+"]current["+System.currentTimeMillis()+"]");
                }
            }
            else
            {
                SLog.d(TAG, "free video not hit: last["+adPlayInfo.getExpDate()+"]current["+System.currentTimeMillis()+"]");
            }
        }

        return errorCode;
    }
    
    /**
     * Returns a refusal code for the play mode, or null to allow; a null request also gives null.
     */
    public ErrorCode checkPlayModeForAd(AdRequest request) {
    	ErrorCode errorCode = null;
        if (request != null)
        {
            int playMode = request.getPlayMode();
            SLog.d(TAG, "playMode: "+ playMode);
            switch (playMode)
            {
                case 1:
                    // 均可以播放广告
                    break;
                case 2:
                    // 只有wifi下且配置开启时支持缓存视频的广告
                	if (AppAdConfig.getInstance().isEnableAdForCacheVideo() && NetUtils.isWifi())
                    {
                        // 可以拉取广告并播放
                    }
                    else
                    {
                        errorCode = new ErrorCode(115, "no ad due to cache video.");
                    }
                    break;
                case 3:
                    errorCode = new ErrorCode(116, "no ad due to operating closed.");
                    break;
                case 4:
                	// Mode 4 clears the stored play info for this vid before refusing, while mode
                	// 5 refuses with the same 119 without clearing.
                	AdPlayController.getInstance().updateVideoInfo(request.getVid(), null);
                    errorCode = new ErrorCode(119, "no ad due to hot video.");
                    break;
                case 5:
                    errorCode = new ErrorCode(119, "no ad due to hot video.");
                    break;
                case 6:
                	// 播放WHYME视频片段
                	if (!ImpressionConfig.getInstance().isWhymeVideoAdAllowed())
                	{
                		errorCode = new ErrorCode(122, "no ad due to WHYME VIDEO.");
                		
                	}
                	break;
                case 8:
                    // 首次循环播放前贴片
                    if (!ImpressionConfig.getInstance().isLoopPreAdAllowed())
                    {
                        errorCode = new ErrorCode(123,"no ad for loop pre.");
                    }
                    break;
                case 9:
                    // 循环播放时的间隔插播
                    if (!ImpressionConfig.getInstance().isLoopAdAllowed())
                    {
                        errorCode = new ErrorCode(124,"no ad for loop.");
                    }
                    break;
                case 11:
                	// TV模式，暂时不支持任何广告
                	errorCode = new ErrorCode(102, "ad type not support mainly for TV.");
                default:
                    // 其他模式不做限制
                    break;
            }
        }
    	return errorCode;
    }
    
    /**
     * A value of -99 in either setting means no limit, and the interval check comes first.
     * Example: a 30 s minimum with the last play 10 s ago gives adInterval 10,000 ms, below
     * 30,000, so 603. A daily maximum of 0 makes every request get 601.
     */
    public ErrorCode preCheckAppConfig() {
    	ErrorCode errorCode = null;
        //检测单次最小广告间隔配置
        int minAdInterval  = AppAdConfig.getInstance().getMinAdInterval();
        //检测最大每日头贴片配置
        int maxAdFrequencyPerDay = AppAdConfig.getInstance().getMaxAdFrequencyPerDay();
        //检测播放次数
        int playedCount = AdPlayStats.getInstance().getPlayedCount();
        //检测距离上次广告播放时间间隔
        long lastPlayTime = AdPlayStats.getInstance().getLastPlayTime();
        long adInterval = System.currentTimeMillis() - lastPlayTime;
        SLog.d(TAG,"PlayedAmount: "+playedCount+" MinAdInterval: "+minAdInterval+" MaxAdFrequencyPerDay: "+maxAdFrequencyPerDay);
        if(minAdInterval != -99){
            if(adInterval > 0 && adInterval < minAdInterval*1000){
            	errorCode = new ErrorCode(603,"Minimum ad play interval not reached.");
                return errorCode;
            }
        }

        if(maxAdFrequencyPerDay != -99){
            if(playedCount >= maxAdFrequencyPerDay){
            	errorCode = new ErrorCode(601,"Maximum ad play frequency per day reached.");
                return errorCode;
            }
        }
    	return errorCode;
    }
    
    /**
    * 请求广告
    */
    final void requestAd(AdResponseLoader adLoad)
    {
        // This local executor shadows the field, so cancel cannot shut it down. The calling thread
        // blocks until the callable returns, fails or times out. An unexpected Throwable is only
        // reported and leaves errorCode null, so neither callback fires.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        FutureTask<AdResponse> futureTask = new FutureTask<AdResponse>(new AdRequestCallable(this, adLoad));
        ErrorCode errorCode = null;
        AdCallback adCallback = adLoad.getListener();
        
        try
        {
            executor.execute(futureTask);
            
            // wait for the response no longer than the request timeout
            AdResponse response = futureTask.get(getRequestTimeout(), TimeUnit.SECONDS);
            if (response != null)
            {
                if (adCallback != null)
                {
                    adCallback.onResponse(response);
                }
            }
            else
            {
                // no proper ad returned
                errorCode = new ErrorCode(502,
                        "ad request is successful, but no ad was returned due to problems such as xml parsing.");
            }
        }
        catch (InterruptedException e)
        {
            futureTask.cancel(true);
            errorCode = new ErrorCode(504, "The ad request was unsuccessful due to network connectivity.");
        }
        catch (ExecutionException e)
        {
            // the request task may throw an AdException carrying its ErrorCode
            futureTask.cancel(true);

            if (e.getCause() instanceof AdException)
            {
                AdException adException = (AdException) e.getCause();
                errorCode = adException.getErrorCode();
            }
            else
            {
                // Causes other than AdException become a generic internal error.
                errorCode = new ErrorCode(505, "Something happened wrong internally.");
            }
        }
        catch (TimeoutException e)
        {
            futureTask.cancel(true);
            // Cancelling with interruption means a late response never reaches onResponse.
            errorCode = new ErrorCode(205, "ad request is timeout, e.g. 5 seconds.");
        }
        catch (Throwable e)
        {
            // should not go here
            AdErrorReporter.report(e, "AdService requestAd");
        }
        finally
        {
            // Only cleared if unchanged, since a later doRequest may already have stored a newer
            // loader.
            if (prevAdLoad == adLoad)
            {
                prevAdLoad = null;
            }
            executor.shutdown(); // required
        }
        
        // Runs after the finally block, so when the listener is called prevAdLoad is already
        // cleared and the executor is shut down.
        if (errorCode != null && adCallback != null)
        {
            adCallback.onFailed(errorCode);
        }
    }

    /**
     * 获取广播请求的超时时间
     * @return 超时时间，单位为s
     */
    private int getRequestTimeout() {
        // The app config wins when set (not -99) and at least 2 s; ImpressionConfig is read only
        // when the app value is -99; otherwise the 2 s default holds. Examples: app 8 gives 8; app
        // 1 gives 2 without reading ImpressionConfig; app -99 with impression 5 gives 5, and with
        // impression 1 gives 2.
        int timeout = 2; // 默认为2s
        int timeoutInAppConfig = AppAdConfig.getInstance().getAdRequestTimeout();
        int timeoutInImpressionConfig = 0;
        if (timeoutInAppConfig == -99) {
            timeoutInImpressionConfig = ImpressionConfig.getInstance().getAdRequestTimeoutConfig();
        }
        
        if (timeoutInAppConfig != -99 && timeoutInAppConfig >= 2) {
            timeout = timeoutInAppConfig;
        }
        else if (timeoutInImpressionConfig >= 2) {
            timeout = timeoutInImpressionConfig;
        }
        return timeout;
    }
    
    /**
     * Rejections found here are only recorded through AdSessionManager.recordRequest, together
     * with the request and timestamp; the listener is not called. Otherwise the same recordItem
     * goes to AdLoadCallback along with the loader.
     */
    public void preLoadAd(Context context, AdListener listener, AdRequest adRequest) {
        SLog.d("preLoadAd");

        Utils.initParams(context);
        
        // 初始化操作
        AdInitManager.getInstance().init();
        
        if (adRequest != null)
        {
        	adRequest.getAdMonitor().start();
        	adRequest.setPreload(true);
        }
        
        // 设置设备号
        if (listener != null)
        {
        	AdSessionManager.getInstance().setDevice(listener.getDevice());
        }
        
    	final AdRequestRecord recordItem = new AdRequestRecord();
    	recordItem.setRequest(adRequest);
    	recordItem.setTimestamp(System.currentTimeMillis());
    	
        // 检查播放器状态
        ErrorCode errorCode = checkPlayModeForAd(adRequest);
        
        // 检查App控制
        if (errorCode == null)
        {
        	errorCode = preCheckAppConfig();
        }
        
        // A null request passes checkPlayModeForAd, so it is caught here as 505, but only if the
        // app-config check has not already failed.
        if (errorCode == null && adRequest == null)
        {
        	errorCode = new ErrorCode(505, "Something happened wrong internally.");
        }
        
        if (errorCode != null)
        {
        	recordItem.setErrorCode(errorCode);
        	AdSessionManager.getInstance().recordRequest(recordItem);
        }
        else
        {
        	AdResponseLoader adLoad = new AdResponseLoader(adRequest);
        	
            AdCallback callback = new AdLoadCallback(this, adLoad, recordItem);
            adLoad.setListener(callback);

            doRequest(adLoad);
        }
    }
}
