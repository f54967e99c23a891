/*
 * Keeps request settings as public static strings that any code can read or overwrite. A static
 * initializer runs once, when the class is first used, and for the TV app sets protocolVersion to
 * 7 and appVersion to 10603 and reassigns every other field as well.
 */
package com.tencent.ads.data;

import com.tencent.ads.utility.AdSetting;

public class AdAppConfig {
    
    public static String appId = "";
    
    public static String appKey = "";
    
    public static String channel = "";
    
    public static String platform = "";
    
    public static String vendor = "";

    public static String secret = "";
    
    public static String protocolVersion = "5";
    
    public static String appVersion = "10303";
    
    public static String ticket = "";
    
    public static String token = "";

    /** Item type (XML item/type) of a sponsored (冠名) ad. */
    public static String TYPE_WK = "WK";

    static {
        if (AdSetting.getApp() == AdSetting.APP.TV) {
            protocolVersion = "7";
            appVersion = "10603";
            ticket = "";
            appId = "";
            appKey = "";
            channel = "";
            platform = "";
            token = "";
            vendor = "";
            secret = "";
        }
    }

}
