package com.tencent.ktsdk.common.log;

/**
 * Kind of cache a request's result goes to.
 */
public enum APPCacheType {
    CGI
}
