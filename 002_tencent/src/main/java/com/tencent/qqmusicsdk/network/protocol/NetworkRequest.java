package com.tencent.qqmusicsdk.network.protocol;

import java.util.HashMap;

/**
 * A download: the URL, the local file it goes to and the request headers (Range, Referer).
 */
public class NetworkRequest {

    public String url;
    public String localPath;
    public HashMap<String, String> header;
}
