/*
 * Constants giving the UniSDK plugin's name and its version code.
 */
package com.tencent.ktsdk.common.common;

public class SDKVersionMng {
    // UniSDK插件相关定义
    public final static String UniSdk_Plugin_Name = "unisdk";
    public final static int UniSdk_Plugin_Code = 308;
}
