package com.tencent.qqmusicsdk.network.protocol;

/**
 * Progress and end of a download. progress is the length the local file has reached, total the
 * full length of the file.
 */
public interface NetworkCallback {

    void onSuccess(NetworkRequest request);

    void onCancel(NetworkRequest request);

    void onProgress(NetworkRequest request, long progress, long total);

    void onError(NetworkRequest request, int errCode, int httpCode);
}
