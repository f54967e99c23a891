package com.tencent.ads.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.ads.data.DownloadItem;

/**
 * The app an ad offers for download: whether it is installed (at the ad's version) and where to
 * get it. The ad's DownloadItem carries the package name in url, the version code in status and
 * the channel in filePath.
 */
public class AdDownloader {
    private static boolean downloadingEnabled = false;
    private static boolean autoDownload = false;

    private final DownloadItem item;
    private Context context;
    private int adType;
    private String adUrl;

    public enum AppAndDownloaderStatus {
        AppReady, AppNotReady, AppNotReadyDownloaderReady, AppNotReadyDownloaderNotReady
    }

    public enum DownloadWith {
        APK, H5
    }

    public AdDownloader(DownloadItem item) {
        this.item = item;
    }

    /** Whether the app-market download service may be used. */
    public static boolean isEnabled() {
        return downloadingEnabled;
    }

    public static void setDownloadingEnabled(boolean enabled) {
        downloadingEnabled = enabled;
    }

    public static void setAutoDownload(boolean auto) {
        autoDownload = auto;
    }

    /** Hands the download to the app-market service; false when it did not take it. */
    public static boolean startSdkDownload(Bundle params, Context context) {
        TMAssistantProxy proxy = TMAssistantProxy.getInstance();
        if (proxy == null) {
            throw new IllegalStateException("no download service");
        }
        proxy.setContext(context);
        proxy.init(context);
        if (!proxy.start(params)) {
            throw new IllegalStateException("download service refused");
        }
        return true;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The ad's type and its link (the H5 download page). */
    public void setAdInfo(int adType, String adUrl) {
        this.adType = adType;
        this.adUrl = adUrl;
    }

    public String getPackageName() {
        return item == null ? null : item.getUrl();
    }

    public boolean isH5Download() {
        return item == null || item.getUrl() == null;
    }

    private boolean isAppReady(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            return item.getStatus() <= 0 || info.versionCode >= item.getStatus();
        } catch (Exception e) {
            return false;
        }
    }

    public AppAndDownloaderStatus getStatus(Context context) {
        if (getPackageName() != null && isAppReady(context)) {
            return AppAndDownloaderStatus.AppReady;
        }
        if (isEnabled()) {
            return AppAndDownloaderStatus.AppNotReady;
        }
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(getDownloadUrl(DownloadWith.APK)));
        boolean marketReady = context.getPackageManager().queryIntentActivities(market, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
        return marketReady ? AppAndDownloaderStatus.AppNotReadyDownloaderReady
                : AppAndDownloaderStatus.AppNotReadyDownloaderNotReady;
    }

    public AppAndDownloaderStatus checkStatus(Context context) {
        return getStatus(context);
    }

    /** APK: the market page of the package; H5: the ad's own link. */
    public String getDownloadUrl(DownloadWith with) {
        if (with == DownloadWith.APK) {
            return "market://details?id=" + getPackageName();
        }
        return adUrl;
    }

    public Bundle getDownloadParams() {
        Bundle bundle = new Bundle();
        bundle.putString("packageName", getPackageName());
        if (item != null) {
            bundle.putInt("versionCode", item.getStatus());
            bundle.putString("channelId", item.getFilePath());
            bundle.putBoolean("autoDownload", autoDownload && item.isAutoDownload());
            bundle.putBoolean("autoInstall", item.isAutoInstall());
        }
        bundle.putInt("adType", adType);
        return bundle;
    }

    @Override
    public String toString() {
        return "AdDownloader[package=" + getPackageName() + ",version=" + (item == null ? 0 : item.getStatus())
                + ",channel=" + (item == null ? null : item.getFilePath()) + ",adType=" + adType + "]";
    }
}
