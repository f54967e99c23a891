/*
 * Shows the total in logFileCount, which onLogFileTotal sets before posting this task.
 */
package com.tencent.ads.view;

class TotalLogFilesTask implements Runnable {
    final LogDebugView logView;

    TotalLogFilesTask(LogDebugView logDebugView) {
        logView = logDebugView;
    }

    @Override
    public void run() {
        logView.logFilesText.setText("Total " + logView.logFileCount + " log files!");
    }
}
