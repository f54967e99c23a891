/*
 * Declares one hook that checks an HTTP response against a download result and returns a boolean.
 */
package com.tencent.qqmusicsdk.network.downloader.handler;

import com.tencent.qqmusicsdk.network.downloader.DownloadResult;

import org.apache.http.HttpResponse;

public interface ContentHandler {
    boolean handleContentType(DownloadResult result, HttpResponse httpResponse);
}
