/*
 * When run, shows the failure reason in the owning LogDebugView's status text; onDyeingFailed
 * posts it.
 */
package com.tencent.ads.view;

class DyeingFailureTask implements Runnable {
    private final String reason;
    final LogDebugView logView;

    DyeingFailureTask(LogDebugView logDebugView, String str) {
        logView = logDebugView;
        reason = str;
    }

    @Override
    public void run() {
        logView.statusText.setText("Dyeing failed : " + reason);
    }
}
