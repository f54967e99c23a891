/*
 * Interface reporting the current version string of the download component.
 */
package com.tencent.httpproxy.api;

public interface DownloadApi {
    String getCurrentVersion();
}
