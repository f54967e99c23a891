/*
 * Shows progress as a one-based file number, the file name and the total from logFileCount. For
 * index 0, file "a.log" and 3 files it shows "1.a.log / 3 log files".
 */
package com.tencent.ads.view;

class LogFileProgressTask implements Runnable {
    private final String fileName;
    private final int index;

    final LogDebugView logView;

    LogFileProgressTask(LogDebugView logDebugView, int i, String str) {
        logView = logDebugView;
        index = i;
        fileName = str;
    }

    @Override
    public void run() {
        logView.logFilesText.setText(new StringBuilder(String.valueOf(index + 1)).append(".").append(fileName).append(" / ").append(logView.logFileCount).append(" log files").toString());
    }
}
