package com.tencent.ads.view;

/**
 * Posted to the UI thread from onDyeingStarted so the status text changes there.
 */
class DyeingStartTask implements Runnable {
    final LogDebugView logView;

    DyeingStartTask(LogDebugView logDebugView) {
        logView = logDebugView;
    }

    @Override
    public void run() {
        logView.statusText.setText("Dyeing started......");
    }
}
