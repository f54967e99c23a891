package com.tencent.tad.service.log;

/**
 * Progress of the ad SDK's log files: dyeing, checking and uploading.
 */
public interface LogStatusListener {
    void onLogFileProgress(int fileIndex, String curFile);

    void onLogFileSkipped(int fileIndex, String curFile);

    void onDyeingStarted();

    void onCheckFinished();

    void onDyeingSucceeded();

    void onDyeingFailed(String reason);

    void onLogFileTotal(int logFileCount);
}
