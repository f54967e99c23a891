/*
 * Reports facts about the apps on the box to MTA as type-3 events built by MtaSdkUtils.getMTAJson
 * with the SDK's PR. reportForgroundApp scans the running processes and reports the first one at
 * foreground importance. It then calls GuidDataMng.reportForgroundApp whether or not a context or
 * a foreground process was found. reportAppList reports the comma-joined package names of
 * installed apps that are not flagged as system apps, and does nothing without a context.
 */
package com.tencent.ktsdk.report;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.util.HashMap;
import java.util.List;

/**
 * Reports of the apps on the box: the foreground app (then the next report is scheduled) and the
 * list of installed apps that are not system apps.
 */
public class ReportAppMng {
    public static void reportForgroundApp() {
        Context context = TvTencentSdk.getmInstance().getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    // Only the first foreground entry is reported, and by its process name, which
                    // for an app with a named process differs from its package name.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("app", info.processName);
                        MtaReportMng.reportMtaData(MtaSdkUtils.getMTAJson(3, "unisdk_auto_foreground_app", map,
                                TvTencentSdk.getmInstance().getPR()));
                        break;
                    }
                }
            }
        }
        GuidDataMng.getInstance().reportForgroundApp();
    }

    public static void reportAppList(Context context) {
        if (context == null) {
            return;
        }
        StringBuilder apps = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A package without applicationInfo is not treated as a system app, so it is listed.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // The comma goes only between names, giving "com.a.b,com.c.d" for two apps, and ""
            // when none qualify.
            if (apps.length() > 0) {
                apps.append(',');
            }
            apps.append(info.packageName);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("apps", apps.toString());
        MtaReportMng.reportMtaData(MtaSdkUtils.getMTAJson(3, "unisdk_auto_app_list", map,
                TvTencentSdk.getmInstance().getPR()));
    }
}
