/*
 * Callbacks for offline downloads and storage switches. Switching the video directory and adding,
 * removing, stopping and starting a record each come as a pair: a success callback and a failure
 * callback that adds an error code. Progress, state changes, verify failures and database updates
 * are reported on their own.
 */
package com.tencent.httpproxy.download;

import com.tencent.httpproxy.record.RecordInfo;

/** Offline download events of the proxy, delivered on the proxy's handler thread. */
public interface DownloadListener {
    void onLoadRecords(String storageId);

    void onSwitchVideoDirectoryFailed(String storageId, int errorCode);

    void onSwitchVideoDirectorySucc(String storageId);

    void onOfflineAdded(String recordId, String recordInfo);

    void onOfflineError(String recordId, int errorCode, String recordInfo);

    void onOfflineFinish(String recordId, String recordInfo);

    void onOfflineProgress(String recordId, long currentSize, int percent, long totalSize, String upView);

    void onOfflineFailedToAdd(String recordId, int errorCode, String recordInfo);

    void onOfflineRemoved(String recordId, String recordInfo);

    void onOfflineFailedToRemove(String recordId, int errorCode, String recordInfo);

    void onOfflineStopped(String recordId, String recordInfo);

    void onOfflineFailedToStop(String recordId, int errorCode, String recordInfo);

    void onOfflineStarted(String recordId, String recordInfo);

    void onOfflineFailedToStart(String recordId, int errorCode, String recordInfo);

    void onOfflineStateChanged(String recordId, int state, String recordInfo);

    void onOfflineVerifyFailed(String recordId, int state, long currentSize);

    /**
     * Unlike the other record callbacks, this one gets the record as a RecordInfo object, plus the
     * finished, process and total counts.
     */
    void onOfflineDbUpdate(int finished, int process, int total, String recordId, RecordInfo record);
}
