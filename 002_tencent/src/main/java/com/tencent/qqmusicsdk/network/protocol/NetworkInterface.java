package com.tencent.qqmusicsdk.network.protocol;

import android.content.Context;

/**
 * A downloader: starts downloads (returning their index) and cancels them.
 */
public interface NetworkInterface {

    void init(Context context);

    int download(NetworkRequest request, NetworkCallback callback);

    void cancelDownload(int index);
}
