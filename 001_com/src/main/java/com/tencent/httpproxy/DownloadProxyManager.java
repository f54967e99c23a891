/*
 * Initializes and configures the download proxy through static state, once per process.
 * initDownloadProxy picks cache and files directories and reads a stored config string. It then
 * starts a low-priority handler thread whose looper the facade uses, and calls initDownloadFacade.
 * That method merges the stored httpproxy_config into a channel-supplied one, passes the result to
 * the facade's init and pushes a device and user data map. setServerConfig and
 * applyHttpProxyConfig copy httpproxy_config fields into ckeyVersion and the ReportManager
 * singleton, so buildUserData sees a new ckey_version only after setServerConfig has run. The
 * initialized flag is set only when a pass reaches its end, which makes later calls return at
 * once.
 */
package com.tencent.httpproxy;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.cgi.ReportManager;
import com.tencent.httpproxy.utils.DeviceInfo;
import com.tencent.httpproxy.utils.DeviceUtil;
import com.tencent.httpproxy.utils.Logger;
import com.tencent.httpproxy.utils.StorageInfo;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.p2pproxy.DownloadFacade;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProxyManager{

    /**
     * Both early returns in initDownloadProxy leave this false, so a later call tries again.
     */
    private static boolean initialized = false;
    /**
     * Holds the last ckey_version read by setServerConfig and stays 0 until then; buildUserData
     * sends it as "ckey_version".
     */
    private static int ckeyVersion = 0;
    /**
     * Public and mutable. When true, initDownloadFacade merges in the channel config and
     * initDownloadProxy starts the storage-info thread.
     */
    public static boolean serverConfigEnabled = true;
    /**
     * Set from httpproxy_config.hevclv in initDownloadFacade, where only the value 1 enables it.
     */
    private static boolean hevcEnabled = false;
    /**
     * Created on the first call and reused afterwards; its looper backs the facade's handler.
     */
    private static HandlerThread handlerThread = null;
    private static boolean downloadSupported = false;
    private static int pendingCount = 0;
    
    /**
     * Synchronized, so concurrent callers run one after another and the later one returns at the
     * initialized check.
     */
    public synchronized static void initDownloadProxy(){
        if(initialized){
            return;
        }

        // Returns only when the proxy reports not initialized and no application context exists;
        // initialized stays false.
        if(!TencentDownloadProxy.isInit() && TencentDownloadProxy.getApplicationContext() == null){
            return;
        }

        File extDir = null;
        File intDir = null;
        try {
            // Mounted external storage selects the external cache dir, otherwise the internal
            // cache dir. Either way a "download" subfolder of it becomes extDir, for example
            // <cache>/download, and a null base dir leaves extDir null.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                Context context = TencentDownloadProxy.getApplicationContext();
                File exDir = context.getExternalCacheDir();
                if (exDir == null) {
                    extDir = null;
                }else {
                    String ext = exDir.getAbsolutePath() + File.separator + "download";
                    extDir = new File(ext);
                }
            }else{
                Context context = TencentDownloadProxy.getApplicationContext();
                File inDir = context.getCacheDir();
                if (inDir == null) {
                    extDir = null;
                }else {
                    String ext = inDir.getAbsolutePath() + File.separator + "download";
                    extDir = new File(ext);
                }
	        }

            // intDir is always the files dir plus "download", whatever the storage state.
            File fileDir = TencentDownloadProxy.getApplicationContext().getFilesDir();
            if (fileDir == null) {
                intDir = null;
            } else {
                intDir = new File(fileDir.getAbsolutePath() + File.separator + "download");
            }
            
        } catch (Throwable e) {
            // A failure here leaves unset directories null and initialization continues.
            e.printStackTrace();
        }

        // This string is parsed as JSON by setServerConfig and initDownloadFacade, which both read
        // its httpproxy_config object.
        String defaultVideosDir = DeviceUtil.getDownloadRootPath(TencentDownloadProxy.getApplicationContext());
        Logger.log("DownloadProxy.java", 434, 4, "downloadProxy",
                "download-->QQLiveDownloader::initDownloadDir()" + extDir + intDir + defaultVideosDir);
        // Applied before initDownloadFacade so that ckeyVersion and the ReportManager settings
        // already hold the stored values.
        setServerConfig(defaultVideosDir);
        
        if(handlerThread == null){
            handlerThread = new HandlerThread("DownloadFacadeHandlerThread");
            // MIN_PRIORITY is 1, so the thread runs at Java priority 5, the same as NORM_PRIORITY.
            handlerThread.setPriority(Thread.MIN_PRIORITY + 4);
            handlerThread.start();
        }
        
        Looper looper = null;

        if(handlerThread != null){
            // getLooper blocks until the started thread has prepared its looper.
            looper = handlerThread.getLooper();
        }

        // Prefer the handler thread's looper, then the main looper, then the current thread's looper.
        if(looper != null){
            DownloadFacade.instance().initHandler(looper);
        }else{
            looper = Looper.getMainLooper();
            if(looper != null){
                DownloadFacade.instance().initHandler(looper);
            }else{
                looper = Looper.myLooper();
                if(looper != null){
                    DownloadFacade.instance().initHandler(looper);
                }else{
                    // If no looper is found the facade gets no handler, and initialization still
                    // continues below.
                    Logger.log("DownloadConfig", 0, 6, "downloadProxy", "Download init, handler is not init");
                }
            }
        }

        // Null directories are passed on as null paths.
        initDownloadFacade(extDir == null ? null : extDir.getAbsolutePath(),
                intDir == null ? null : intDir.getAbsolutePath(), defaultVideosDir, TencentDownloadProxy.getUin(), TencentDownloadProxy.getApplicationContext());
        
        // The stored path of the p2p live library is handed to the facade, and any Throwable from
        // that call is printed and ignored.
        final String sopath = UpdateLibHelper.GetLocalFilePath("p2p","libp2plive.so");
        Logger.log("sopath ", 0, 4, "downloadProxy", "sopath : " + sopath);

        try {
            DownloadFacade.instance().setLiveLibraryPath(sopath);
        } catch (Throwable e) {
            e.printStackTrace();
        }


        if (serverConfigEnabled) {
            // Storage device info is gathered on a separate thread so this method does not wait
            // for it; initialized is set before that thread finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String sdString = new StorageInfo().getDevicesInfo(TencentDownloadProxy.getApplicationContext());
                        Logger.log("DownloadConfig ", 0, 4, "downloadProxy", "sdString : " + sdString);
                        DownloadFacade.instance().setStorageDevicesInfo(sdString);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        initialized = true;
    }

    public static boolean isInitialized(){
        return initialized;
    }

    
    
    /**
     * Reads hevclv and the CGI settings from the stored config, builds the final server config,
     * then applies it, initializes the facade and builds user data, in that order.
     */
    private static void initDownloadFacade(String extDir, String intDir, String defaultVideosDir, String uin, Context context)
    {
    	    Logger.log("DownloadProxy.java", 0, 3, "downloadProxy", "getLocalInit.");
			
            // If the string is not valid JSON or has no httpproxy_config, hevcEnabled keeps its
            // previous value.
            if (defaultVideosDir != null) {
            try
            {
                JSONObject jsonObject = new JSONObject(defaultVideosDir);
                if (jsonObject.has("httpproxy_config"))
                {
                    JSONObject httpproxyconfig = jsonObject.optJSONObject("httpproxy_config");
                    if (httpproxyconfig != null) {
                        int hevclv = httpproxyconfig.optInt("hevclv");
                        // Any other hevclv, including a missing key (optInt yields 0), disables
                        // HEVC.
                        if (hevclv == 1) {
                            hevcEnabled = true;
                        }else{
                            hevcEnabled = false;
                        }
                        applyHttpProxyConfig(httpproxyconfig);
                    }
                    
                }
       
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            }
        
        
        String serverConfig = defaultVideosDir;
        
        // The channel id is itself parsed as JSON. When serverConfigEnabled is false or the
        // channel id is empty, the stored string is used unchanged.
        if(serverConfigEnabled){
            String channelId = ProxyConfig.getInstance().getChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                JSONObject localConfig = null;
                // A stored config that fails to parse leaves localConfig null, so the channel
                // config is used alone.
                if (!TextUtils.isEmpty(serverConfig)) {
                    try {
                        JSONObject jsonObjectTmp = new JSONObject(serverConfig);
                        if (jsonObjectTmp.has("httpproxy_config")) {
                            localConfig = jsonObjectTmp.getJSONObject("httpproxy_config");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                try {
                    // If the channel JSON has no httpproxy_config, serverConfig becomes "" and the
                    // stored config is dropped. If the channel id is not valid JSON, serverConfig
                    // keeps the stored string. For example, channel {"httpproxy_config":{"a":1}}
                    // with stored {"httpproxy_config":{"b":2}} gives
                    // {"httpproxy_config":{"a":1,"b":2}}.
                    JSONObject channelJson = new JSONObject(channelId);
                    if (channelJson.has("httpproxy_config")) {
                        JSONObject channelHttpProxySortJson = channelJson.getJSONObject("httpproxy_config");
                        // Merge the local httpproxy_config entries into the channel config.
                        if (localConfig != null) {
                            Iterator<String> it = localConfig.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                // put overwrites. A key present in both takes the local value:
                                // channel {"hevclv":1} plus local {"hevclv":0} gives {"hevclv":0}.
                                channelHttpProxySortJson.put(key, localConfig.get(key));
                            }
                        }

                        JSONObject serverConfigJson = new JSONObject();
                        serverConfigJson.put("httpproxy_config", channelHttpProxySortJson);
                        // Only httpproxy_config survives; any other top-level keys from either
                        // source are dropped.
                        serverConfig = serverConfigJson.toString();
                    }else{
                        serverConfig = "";
                    }
                } catch (JSONException e1) {

                    e1.printStackTrace();
                }
            }
        }


        // setServerConfig runs before the facade init so ckeyVersion is current when buildUserData
        // reads it. An exception from init skips buildUserData.
        try {
            setServerConfig(serverConfig);
            DownloadFacade.instance().init(extDir, intDir, serverConfig, TencentDownloadProxy.getUserData());

            buildUserData();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }    


    /**
     * Null input is ignored. A string that is not JSON, such as "", is logged as an error and
     * changes nothing. When httpproxy_config is present, ckeyVersion is replaced even if
     * ckey_version is absent (optInt yields 0), and the CGI fields go to applyHttpProxyConfig.
     */
    public synchronized static void setServerConfig(String serverConfig){

        Logger.log("DownloadProxy.java", 0, 4, "downloadProxy", "setServerConfig getInstance------serverConfig"+serverConfig);
        
        if(serverConfig != null){
            try {
                JSONObject jsonObject = new JSONObject(serverConfig);
                if (jsonObject.has("httpproxy_config")) {
                    JSONObject httpproxyconfig = jsonObject.optJSONObject("httpproxy_config");
                    if (httpproxyconfig != null) {
                        ckeyVersion = httpproxyconfig.optInt("ckey_version");
                        applyHttpProxyConfig(httpproxyconfig);
                    }
                }
            } catch (JSONException e) {
                Logger.log(null, 0, 6, "downloadProxy", e.getMessage());
            }
        }
        
    }

    /**
     * Saves only the httpproxy_config member through DeviceUtil.saveConfig, because the
     * two-argument JSONObject constructor copies just the listed names. A null context, invalid
     * JSON or a missing key saves nothing.
     */
    public synchronized static void saveServerConfig(String serverConfig){

        Context context = TencentDownloadProxy.getApplicationContext();
        if(context == null){
            Logger.log("DownloadProxy.java", 0, 6, "downloadProxy", "saveServerConfig error,context is null");
            return;
        }
        Logger.log("DownloadProxy.java", 0, 4, "downloadProxy", "saveServerConfig getInstance------serverConfig"+serverConfig);

        if(serverConfig != null){
            try {
                JSONObject jsonObject = new JSONObject(serverConfig);
                if (jsonObject.has("httpproxy_config")) {

                    String[] names = { "httpproxy_config" };

                    DeviceUtil.saveConfig(context, new JSONObject(jsonObject, names).toString());

                }
            } catch (JSONException e) {
                Logger.log(null, 0, 6, "downloadProxy", e.getMessage());
            }
        }
    }

    /**
     * Collects device, app and config values into a new map and passes it to the facade. Entries
     * that need a context are added only when one exists, and a failure part way through keeps the
     * keys already added.
     */
    public static void buildUserData() {
        Map<String, Object> data = new HashMap<String, Object>();


        Context context = TencentDownloadProxy.getApplicationContext();

        if(context!=null){
            try{
                Configuration config = context.getResources().getConfiguration();

                // Configuration reports mcc and mnc as 0 when they are undefined.
                int mnc = config.mnc;  
                int mcc = config.mcc;  
                data.put("MNC", mnc);
                data.put("MCC", mcc);

                android.content.ContentResolver cr = context.getContentResolver();
                String android_id = Settings.System.getString(cr, Settings.System.ANDROID_ID);
                data.put("device_id", android_id);

                String app_version_name = DeviceInfo.getVersionName(context);
                data.put("app_version_name",app_version_name);

                data.put("app_version_code", DeviceInfo.getVersionCode(context, context.getPackageName()));


                String network_type = DeviceInfo.getNetworkType(context);
                data.put("network_type", network_type);

                String mac = DeviceInfo.getMacAddress(context);
                data.put("mac", mac);

            }catch(Throwable e)
            {
                e.printStackTrace();
            }

        }
        
        int platform = ProxyConfig.getInstance().getUserType();
        data.put("platform", platform);
        
        String sdtfrom_online = ProxyConfig.getInstance().getAccessToken();
        data.put("sdtfrom_online", sdtfrom_online);
        
        String userLanguage = ProxyConfig.getInstance().getLanguage();
        // The language value is stored under the key "app_private_key".
        data.put("app_private_key", userLanguage);
        
        String OS_VERSION = android.os.Build.VERSION.RELEASE;
        data.put("os_version", OS_VERSION);
        
        String DEVICE_MODEL = android.os.Build.MODEL;
        data.put("device_model", DEVICE_MODEL);
        
        data.put("ckey_version", ckeyVersion);
        
        // guid starts empty, so the value from ProxyConfig is always used.
        String guid = "";
        if(TextUtils.isEmpty(guid)){
            guid = ProxyConfig.getInstance().getGuid();
        }
        data.put("GUID", guid);
        

        WifiInfo wifiInfo = null;
        if (context != null)
        {
            try{
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                boolean connectionDetectionEnable = false;
                if (connectionDetectionEnable) {
                    wifiInfo = wifiManager.getConnectionInfo();
                }
            } catch (Throwable ex)
            {
                ex.printStackTrace();
            }
        }

        
        if (wifiInfo != null)
        {
            final String ssid = wifiInfo.getSSID();
            data.put("SSID", ssid == null ? "" : ssid);
            final String bssid = wifiInfo.getBSSID();
            data.put("BSSID", bssid == null ? "" : bssid);
        }  
        
        DownloadFacade.instance().setUserData(data);
    }
    
    /**
     * DownloadManagerImpl uses this to decide whether it may touch the facade at all.
     */
    public static boolean isLoadSuccess(){
        return DownloadFacade.isLoadSucess();
    }

    
    public static int getCkeyVersion(){
        return ckeyVersion;
    }
    
    public static boolean isDownloadSupported(){
        return downloadSupported;
    }
    
    /**
     * Reflects the last parse in initDownloadFacade and is false before initialization.
     */
    public static boolean isHevcEnabled(){
        return hevcEnabled;
    }


    /**
     * Copies each CGI key that is present into the ReportManager singleton: the retry count and
     * timeout as ints, and the primary and backup hosts as strings. Absent keys leave the current
     * values alone. One exception stops the rest: {"CgiRetryTime":"x","vinfo_cgi_host":"h"} throws
     * in getInt, so the vinfo host is never set, while keys applied earlier stay applied.
     */
    private static void applyHttpProxyConfig(JSONObject httpproxyconfig) {
        if (httpproxyconfig != null) {
            try {
                if (httpproxyconfig.has("CgiRetryTime")) {
                    ReportManager.getInstance().setCgiRetryTime(httpproxyconfig.getInt("CgiRetryTime"));
                }
                if (httpproxyconfig.has("CgiRequestTimeout")) {
                    ReportManager.getInstance().setCgiRequestTimeout(httpproxyconfig.getInt("CgiRequestTimeout"));
                }

                if (httpproxyconfig.has("time_cgi_host")) {
                    ReportManager.getInstance().setTimeCgiHost(httpproxyconfig.getString("time_cgi_host"));
                }
                if (httpproxyconfig.has("time_cgi_host_bk")) {
                    ReportManager.getInstance().setTimeCgiHostBk(httpproxyconfig.getString("time_cgi_host_bk"));
                }

                if (httpproxyconfig.has("vinfo_cgi_host")) {
                    ReportManager.getInstance().setVinfoCgiHost(httpproxyconfig.getString("vinfo_cgi_host"));
                }
                if (httpproxyconfig.has("vinfo_cgi_host_bk")) {
                    ReportManager.getInstance().setVinfoCgiHostBk(httpproxyconfig.getString("vinfo_cgi_host_bk"));
                }

                if (httpproxyconfig.has("vkey_cgi_host")) {
                    ReportManager.getInstance().setVkeyCgiHost(httpproxyconfig.getString("vkey_cgi_host"));
                }
                if (httpproxyconfig.has("vkey_cgi_host_bk")) {
                    ReportManager.getInstance().setVkeyCgiHostBk(httpproxyconfig.getString("vkey_cgi_host_bk"));
                }

                if (httpproxyconfig.has("bkey_cgi_host")) {
                    ReportManager.getInstance().setBkeyCgiHost(httpproxyconfig.getString("bkey_cgi_host"));
                }
                if (httpproxyconfig.has("bkey_cgi_host_bk")) {
                    ReportManager.getInstance().setBkeyCgiHostBk(httpproxyconfig.getString("bkey_cgi_host_bk"));
                }

                if (httpproxyconfig.has("open_vinfo_cgi_host")) {
                    ReportManager.getInstance().setOpenVinfoCgiHost(httpproxyconfig.getString("open_vinfo_cgi_host"));
                }

                if (httpproxyconfig.has("open_vkey_cgi_host")) {
                    ReportManager.getInstance().setOpenVkeyCgiHost(httpproxyconfig.getString("open_vkey_cgi_host"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
