/*
 * Writes the success message into the LogDebugView status text; onDyeingSucceeded posts it.
 */
package com.tencent.ads.view;

class DyeingSuccessTask implements Runnable {
    final LogDebugView logView;

    DyeingSuccessTask(LogDebugView logDebugView) {
        logView = logDebugView;
    }

    @Override
    public void run() {
        logView.statusText.setText("Dyeing success!");
    }
}
