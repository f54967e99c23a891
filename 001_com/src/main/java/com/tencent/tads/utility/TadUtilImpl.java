package com.tencent.tads.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tencent.tads.data.ChannelAdLoader;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.lview.BannerAdLoader;
import com.tencent.tads.lview.DetailBannerAdLoader;
import com.tencent.tads.lview.PosterAdLoader;
import com.tencent.tads.lview.SponsoredAdLoader;
import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.IChannelAdLoader;
import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.main.SLog;
import com.tencent.tads.manager.TadOrderManager;
import com.tencent.tads.report.TadReporter;
import com.tencent.tads.service.AppUserInfo;
import com.tencent.tads.service.ImpressionConfig;
import com.tencent.tads.splash.SplashAnimation;
import com.tencent.tads.splash.SplashManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class TadUtilImpl implements IAdUtil {

    /**
     * Each instance hands the context to DeviceUtil.initParams, so the screen getters and dip2px
     * below read DeviceUtil's static state as it stands after that call, not values copied into
     * this object.
     */
    public TadUtilImpl(Context context) {
        DeviceUtil.initParams(context);
    }

    @Override
    public float getSdensity() {
        // Reads the static field on every call, so a later initParams call from another instance
        // changes what every instance returns.
        return DeviceUtil.sDensity;
    }

    @Override
    public int getSwidth() {
        return DeviceUtil.sWidth;
    }

    @Override
    public int getSheight() {
        return DeviceUtil.sHeight;
    }

    @Override
    public void cookiePingBanner(Context context, Intent intent) {
        DeviceUtil.cookiePingBanner(context, intent);
    }

    @Override
    public int dip2px(int nNum) {
        return DeviceUtil.dip2px(nNum);
    }

    @Override
    public void startADActivity(Context context, ITadOrder order) {
        // The cast means the order must be a TadOrder; any other ITadOrder implementation throws
        // ClassCastException here.
        AdActivityLauncher.startAdActivity(context, (TadOrder) order);
    }

    @Override
    public boolean isWifi() {
        return DeviceUtil.isWifi();
    }

    @Override
    public void addReportItem(String oid, int error) {
        TadOrder order;
        // Resolves the oid in two steps: the local lookup covers stream orders and the four static
        // tables, and TadOrderManager.findOrder is tried only when that finds nothing.
        ITadOrder temp = this.getOrderByOid(oid);
        if (temp == null) {
            temp = TadOrderManager.findOrder(oid);
        }
        // Null, empty or non-TadOrder results are all refused with one error log, so an oid that
        // matches only a TadEmptyItem produces no error report.
        if (temp == null || temp.isEmpty() || !(temp instanceof TadOrder)) {
            SLog.e(getClass().getName(), "cannot add reportitem find order with oid:" + oid);
        } else {
            order = (TadOrder) temp;
            SLog.i(getClass().getName(), "add reportitem with oid[" + oid + "]error[" + error + "]");
            TadReporter.reportError(order, error);
        }
    }

    @Override
    public void doMindPing(String oid, String mind) {
        TadOrder order;
        // Uses the same two-step lookup and the same rejection rule as addReportItem; only the
        // final TadReporter call differs.
        ITadOrder temp = this.getOrderByOid(oid);
        if (temp == null) {
            temp = TadOrderManager.findOrder(oid);
        }
        if (temp == null || temp.isEmpty() || !(temp instanceof TadOrder)) {
            SLog.e(getClass().getName(), "cannot do mindping find order with oid:" + oid);
        } else {
            order = (TadOrder) temp;
            SLog.i(getClass().getName(), "doMindPing oid[" + oid + "]type[" + mind + "]");
            TadReporter.pingMind(order, mind);
        }
    }

    @Override
    public void doClickPing(String oid) {
        // Same two-step lookup as addReportItem, so a click can be reported for an order known
        // only to TadOrderManager.findOrder.
        ITadOrder order = getOrderByOid(oid);
        if (order == null) {
            order = TadOrderManager.findOrder(oid);
        }
        if (order == null || order.isEmpty() || !(order instanceof TadOrder)) {
            SLog.e(getClass().getName(), "cannot do clickping get specific with oid: " + oid);
        } else {
            SLog.i(getClass().getName(), "doClickPing oid[" + oid + "]");
            TadReporter.pingClick((TadOrder) order);
        }
    }

    @Override
    public void doExposurePing(String oid) {
        // Unlike the click, mind and error paths, exposure uses only the local lookup and never
        // falls back to TadOrderManager.findOrder.
        ITadOrder order = getOrderByOid(oid);
        if (order == null) {
            SLog.e(getClass().getName(), "cannot do exposureping get specific with oid: " + oid);
        } else {
            // Three outcomes: a non-empty TadOrder gets a normal exposure ping; an empty
            // TadEmptyItem gets an empty-exposure ping; any other object is dropped without a log.
            if (order.isEmpty() || !(order instanceof TadOrder)) {
                if (order.isEmpty() && (order instanceof TadEmptyItem)) {
                    SLog.i(getClass().getName(), "doEmptyExposurePing oid[" + oid + "]");
                    TadReporter.pingEmptyExposure((TadEmptyItem) order, true);
                }
            } else {
                SLog.i(getClass().getName(), "doExposurePing oid[" + oid + "]");
                TadReporter.pingExposure((TadOrder) order, true);
            }
        }
        // The flush runs on every path, including when the oid was not found, so queued reports go
        // out even when nothing new was added.
        TadReporter.flush();
    }

    @Override
    public void getVideoItemByVid(String vid, VideoUrlCallback adVideoUrlCallback) {
        DeviceUtil.getVideoItemByVid(vid, adVideoUrlCallback);
    }

    @Override
    public void updateQQ(String qq) {
        AppUserInfo.getInstance().updateQQ(qq);
    }

    @Override
    public void updateActivity(Activity activity) {
        AppInfo.updateActivity(activity);
    }

    @Override
    public int getImpressionCount() {
        return ImpressionConfig.getInstance().getImpressionCount();
    }

    @Override
    public int getImpressionRatio() {
        return ImpressionConfig.getInstance().getImpressionRatio();
    }

    @Override
    public int getImpressionUnit() {
        return ImpressionConfig.getInstance().getImpressionUnit();
    }

    @Override
    public void addImpressionItem(View container, View item, Object data, int position) {
        // Unlike the other ChannelAdManager calls here, this one goes through getInstance(), so it
        // works on the singleton rather than on static state.
        ChannelAdManager.getInstance().addImpressionItem(container, item, data, position);
    }

    @Override
    public void addChannelAd(IChannelAdLoader loader) {
        // The loader must be a ChannelAdLoader, or the cast throws ClassCastException.
        ChannelAdManager.addChannelAd((ChannelAdLoader) loader);
    }

    @Override
    public void setCurChannelId(String channelId) {
        ChannelAdManager.setCurChannelId(channelId);
    }

    @Override
    public void updateChannelAd(ArrayList<String> requestList) {
        SLog.i(getClass().getName(), "stream ad:request update:" + requestList);
        TadOrderManager.updateChannelAd(requestList);
    }

    @Override
    public void getChannelAd(IChannelAdLoader loader) {
        SLog.i(getClass().getName(), "stream ad :refresh data: - " + loader.getChannel());
        // Refresh runs before load for the same loader, so the load sees the refreshed data; null
        // is passed as the second argument to loadChannelAd.
        TadOrderManager.refreshChannelAd((ChannelAdLoader) loader);
        TadOrderManager.loadChannelAd((ChannelAdLoader) loader, null);
    }

    @Override
    public void requestSponsoredAd(String channelId, String coverId, OnAdRefreshListener refreshListener) {
        SLog.i(getClass().getName(), "request sponsored ad:channelId[" + channelId + "]coverid[" + coverId + "]");
        // A new loader is built on every request, and the callback is attached before load() so
        // that the listener receives the result; the callback also gets this object.
        SponsoredAdLoader sloader = new SponsoredAdLoader(channelId, coverId);
        sloader.setCallback(new SponsoredAdCallback(this, refreshListener));
        sloader.load();
    }

    @Override
    public void requestPosterAd(String channelId, String coverId, OnAdRefreshListener refreshListener) {
        SLog.i(getClass().getName(), "request poster ad:channelId[" + channelId + "]coverid[" + coverId + "]");
        // Same pattern as the sponsored request: new loader, callback carrying this and the
        // listener, then load.
        PosterAdLoader ploader = new PosterAdLoader(channelId, coverId);
        ploader.setCallback(new PosterAdCallback(this, refreshListener));
        ploader.load();
    }

    @Override
    public void requestBannerAd(String channelId, OnAdRefreshListener refreshListener) {
        SLog.i(getClass().getName(), "request banner ad:channelId[" + channelId + "]");
        // The banner loader takes only the channel id; the callback is attached before load as in
        // the other requests.
        BannerAdLoader bloader = new BannerAdLoader(channelId);
        bloader.setCallback(new BannerAdCallback(this, refreshListener));
        bloader.load();
    }

    @Override
    public void requestDetailBannerAd(String channelId, String coverId, OnAdRefreshListener refreshListener) {
        SLog.i(getClass().getName(), "request detal banner ad:channelId[" + channelId + "]coverid[" + coverId + "]");
        // Follows the same pattern, with its own loader and callback types for the detail banner.
        DetailBannerAdLoader bloader = new DetailBannerAdLoader(channelId, coverId);
        bloader.setCallback(new DetailBannerAdCallback(this, refreshListener));
        bloader.load();
    }

    @Override
    public void requestSplashAd(OnSplashAdShowListener listener, Context context) {
        SplashManager.requestSplashAd(listener, context);
    }

    @Override
    public void setSplashLPAnimIDs(int actout, int actin, int splashout, int splashin) {
        SplashAnimation.setSplashLPAnimIDs(actout, actin, splashout, splashin);
    }

    @Override
    public void clearActivity() {
        AppInfo.clearActivity();
    }

    @Override
    public void changeAppStatus(Context context) {
        AppInfo.changeAppStatus(context);
    }

    @Override
    public void stopADService() {
        // Calls TadOrderManager.stopService with true as its only argument.
        TadOrderManager.stopService(true);
    }

    @Override
    public ITadOrder getOrder(String oid) {
        SLog.i(getClass().getName(), "stream get order by id: " + oid);
        // Searches only stream orders, so orders that sit only in the poster, banner, detail
        // banner or sponsored tables return null here even though getOrderByOid would find them.
        return TadOrderManager.getStreamOrder(oid);
    }

    // Looks up stream orders first, then the poster, banner, detail banner and sponsored caches.
    private ITadOrder getOrderByOid(String oid) {
        ITadOrder order;
        // The first match wins, so an oid that is both a stream order and in a table resolves to
        // the stream order, and poster beats banner, which beats detail banner, which beats
        // sponsored.
        ITadOrder order2 = TadOrderManager.getStreamOrder(oid);
        if (order2 != null) {
            order = order2;
        } else {
            order = posterOrders.get(oid);
            if (order == null) {
                order = bannerOrders.get(oid);
                if (order == null) {
                    order = detailBannerOrders.get(oid);
                }if (order == null){
                    order = sponsoredOrders.get(oid);
                }
            }
        }
        return order;
    }

    @Override
    public void doChannelExposure(ITadOrder order) {
        // A null order is skipped silently. Unlike doExposurePing, isEmpty is not checked, and no
        // flush follows.
        if (order != null) {
            SLog.i(getClass().getName(), "stream ad:pingAd with id - " + order.getId());
            // TadOrder is tested first; an object that is neither type is only logged and never
            // reported.
            if (order instanceof TadOrder) {
                TadReporter.pingExposure((TadOrder) order, true);
            } else if (order instanceof TadEmptyItem) {
                TadReporter.pingEmptyExposure((TadEmptyItem) order, true);
            }
        }
    }

    /**
     * These four tables are static and package-visible, so every TadUtilImpl instance and other
     * classes in this package share them; in this class they are read only in getOrderByOid.
     * Hashtable synchronizes each call on its own, but the chain of separate lookups is not
     * atomic.
     */
    static Hashtable<String, TadOrder> posterOrders = new Hashtable<String, TadOrder>();
    static Hashtable<String, TadOrder> bannerOrders = new Hashtable<String, TadOrder>();
    static Hashtable<String, TadOrder> detailBannerOrders = new Hashtable<String, TadOrder>();
    static Hashtable<String, TadOrder> sponsoredOrders = new Hashtable<String, TadOrder>();
}
