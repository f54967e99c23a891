/*
 * Turns JSON report strings into StatService custom key-value events. reportMtaData parses the
 * string, needs both event_type and event_id, and picks begin, end or plain KV tracking from
 * event_type. Each tracking path builds its Properties through parseKV, which layers base account
 * fields, then the caller's data object, then common device fields, so a later layer overwrites an
 * earlier key of the same name. init hands the SDK context and the device and key parameters to
 * KtcpMtaSdk.
 */
package com.tencent.ktsdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ktsdk.common.common.AccountDBHelper;
import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.ReportInterface;
import com.tencent.stat.StatService;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONObject;

public class MtaReportMng implements ReportInterface {
    private static final String TAG = "MtaReportMng";
    private static String report_sdk_ver = "V2.0.4";
    /**
     * Read once when the object is built; if the SDK has no context yet, this stays null and init
     * reads the context again instead.
     */
    private Context context = TvTencentSdk.getmInstance().getContext();
    public static final String SECOND_MARKET = "SMARKET";

    @Override
    public void init(String deviceBD, String deviceMD, String mtaKey) {
        if (context != null) {
            KtcpMtaSdk.setReportParam(context, deviceBD, deviceMD, mtaKey);
        } else {
            // This local shadows the field and the field is never assigned, so while it is null
            // every init call looks up the SDK context again.
            Context context = TvTencentSdk.getmInstance().getContext();
            if (context != null) {
                KtcpMtaSdk.setReportParam(context, deviceBD, deviceMD, mtaKey);
            }
        }
    }

    @Override
    public void mtaReport(String jsonData) {
        reportMtaData(jsonData);
    }


    public static String getVersion() {
        return report_sdk_ver;
    }

    /**
     * Ignores null or empty input and returns early when the SDK context is absent, because
     * parseKV and every tracking call read that context; otherwise it reports with payload logging
     * on.
     */
    public static void reportMtaData(String reportData) {
        if (!TextUtils.isEmpty(reportData)) {
            if (TvTencentSdk.getmInstance().getContext() == null) {
                TVCommonLog.i(TAG, "TvTencentSdk.getmInstance().getContext() is null");
                return;
            } else {
                reportMtaData(reportData, false);
            }
        }
    }

    /**
     * Any parse or tracking exception is caught and logged, so "not json" only yields an error
     * log; JSON lacking event_type or event_id, such as {"event_id":"x"}, is skipped without any
     * log beyond the payload line.
     */
    public static void reportMtaData(String reportData, boolean isLogClose) {
        if (!TextUtils.isEmpty(reportData)) {
            if (!isLogClose) {
                TVCommonLog.i(TAG, "reportMtaData, reportData: " + reportData);
            }
            try {
                JSONObject json = new JSONObject(reportData);
                if (json.has("event_type") && json.has("event_id")) {
                    // get report data from json
                    String eventId = json.optString("event_id", "");
                    // Defaults apply only when the value cannot be converted, since both keys are
                    // known to exist: event_type "abc" gives 3 and falls to the KV branch, as does
                    // any type other than 1 or 2. pr defaults to "VIDEO" when absent.
                    int eventType = json.optInt("event_type", 3);
                    String pr = json.optString("pr", "VIDEO");
                    // optString gives "" for a missing data key and the JSON text for a nested
                    // object, so data is always a string that parseKV can parse again.
                    Object dataOb = json.optString("data");
                    String data = "";
                    if (null != dataOb) {
                        data = dataOb.toString();
                    }

                    // report data: 1 = begin event, 2 = end event, others = kv event
                    switch (eventType) {
                        case 1:
                            reportBeginEvent(eventId, pr, data);
                            break;

                        case 2:
                            reportEndEvent(eventId, pr, data);
                            break;

                        default:
                            reportKvEvent(eventId, pr, data);
                            break;
                    }
                }

            } catch (Exception ex) {
                TVCommonLog.e(TAG, "reportMtaData, ex: " + ex.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Properties parseKV(String pr, String data) {
        Context context = TvTencentSdk.getmInstance().getContext();
        Properties prop = new Properties();

        // set base data
        try {
            prop.setProperty("pull_from", CommonShellAPI.getmInstance().getPlatformId());
            prop.setProperty("appid", TvTencentSdk.getmInstance().getAppid());
            String ktlogin = AccountDBHelper.getInstance(context).getKtLogin();
            prop.setProperty("kt_login", ktlogin);
            prop.setProperty("main_login", AccountDBHelper.getInstance(context).getMainLogin());
            prop.setProperty("kt_license_account", AccountDBHelper.getInstance(context).getThdAccountId());
            prop.setProperty("kt_userid", AccountDBHelper.getInstance(context).getKtUserId());
            prop.setProperty("openid", AccountDBHelper.getInstance(context).getOpenId());
            prop.setProperty("vuserid", AccountDBHelper.getInstance(context).getVuserId());
        } catch (NoClassDefFoundError ex) {
            TVCommonLog.e(TAG, "parseKV, ex: " + ex.toString());
        }

        // set data
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);

                // Each top-level key becomes a property with its value as a string, so {"time":12}
                // gives time="12". Empty keys are skipped, and a key here can replace a base field
                // such as appid.
                for (Iterator<?> it = json.keys(); it.hasNext(); ) {
                    String key = it.next().toString();
                    if (key != null && !"".equals(key)) {
                        prop.setProperty(key, json.getString(key));
                    }
                }
            } catch (Exception ex) {
                TVCommonLog.e(TAG, "parseKV, ex: " + ex.toString());
            }
        }

        // set common data
        prop.setProperty("guid", GuidDataMng.getBoxGuid());
        // Common fields are set last, so they win over any data key with the same name.
        prop.setProperty("qua", MtaSdkUtils.genMTAQUA(context, false, pr, true));
        prop.setProperty("apk_name", MtaSdkUtils.getPackageName());
        prop.setProperty("eth_mac", MtaSdkUtils.getEthMac(context));
        prop.setProperty("all_sdk_vers", KtcpMtaSdk.getVersInfo());

        return prop;
    }

    private static void reportKvEvent(String eventId, String pr, String data) {
        StatService.trackCustomKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, data));
    }

    private static void reportBeginEvent(String eventId, String pr, String data) {
        StatService.trackCustomBeginKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, data));
    }

    private static void reportEndEvent(String eventId, String pr, String data) {
        StatService.trackCustomEndKVEvent(TvTencentSdk.getmInstance().getContext(), eventId, parseKV(pr, data));
    }

}
