/*
 * Sends one event at once through doReport; on failure it queues and caches the event and calls
 * startReport, so the queue runner retries it.
 */
package com.tencent.ads.service;

import com.tencent.ads.network.AdNetworkClient;

class ReportRetryTask implements Runnable {
	private final ReportEvent task;
	final AdInitManager owner;

	ReportRetryTask(AdInitManager adInitManager, ReportEvent reportEvent) {
		owner = adInitManager;
		task = reportEvent;
	}

	@Override
	public void run() {
		if (task != null) {
			boolean status = false;
			status = AdNetworkClient.doReport(task);
			if (!status) {
				owner.reportQueue.offer(task);
				owner.saveEvent(task);

				// 让报点任务执行
				owner.startReport();
			}
		}
	}
}
