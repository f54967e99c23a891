package com.tencent.ads.service;

/**
 * Told when an ad request ends; the loader then holds the response or the error.
 */
public interface IServiceClientListener {
    void onFinished(boolean success);
}
