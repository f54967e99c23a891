/*
 * Callback for the moment all ad video downloads have finished.
 */
package com.tencent.httpproxy.apiinner;

public interface AdvDownloadListener {
    void onAllAdvDownloadFinish();
}
