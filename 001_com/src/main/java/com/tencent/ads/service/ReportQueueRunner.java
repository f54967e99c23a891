/*
 * Drains the shared report queue of AdInitManager while the network is up, sending each event by
 * POST when it has a body and by GET otherwise. A failed event goes back on the queue and into the
 * cache until its retry count passes 5. An event that is sent, or dropped after too many tries, is
 * removed from the cache by its failUrl.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.network.AdNetworkClient;
import com.tencent.ads.utility.NetUtils;

class ReportQueueRunner implements Runnable {
	final AdInitManager owner;

	ReportQueueRunner(AdInitManager adInitManager) {
		owner = adInitManager;
	}

	@Override
	public void run() {
		if (NetUtils.isNetworkAvailable()) {// 有网络才清空报点队列
			// Only the events present now are processed, so events re-queued below wait for the
			// next run.
			int taskNum = owner.reportQueue.size();
			// 队列为空，判断是否有断点续报的数据
			if (taskNum == 0) {
				owner.loadCachedEvents();
			}

			while (taskNum > 0) {
				taskNum--;
				ReportEvent reportEvent = owner.reportQueue.poll();
				if (reportEvent != null) {
					// The count rises before sending, so the first GET already carries rt=1.
					reportEvent.incrementRetryCount();
					boolean status = false;
					String url = reportEvent.getUrl();
					
					if(!TextUtils.isEmpty(reportEvent.getPostData())){//如果有PostData，则做POST提交
						status = AdNetworkClient.doPost(url, reportEvent.getPostData());
					}else{//无PostData则做GET提交
						if (reportEvent.isAppendRoundTrip() && reportEvent.getRetryCount() > 0) {// 如果是重试的请求,把重试次数加到参数里面
							url = url + "&rt=" + reportEvent.getRetryCount();
						}
						status = AdNetworkClient.doGet(url);
					}
					
					if (!status) {
						if (reportEvent.getRetryCount() <= 5) {
							owner.reportQueue.offer(reportEvent);
							owner.updateEvent(reportEvent);
						} else {
							// 重试超过5次，放弃
							owner.removeCachedEvent(reportEvent.getFailUrl());
						}
					} else {
						// 收到服务器的返回
						owner.removeCachedEvent(reportEvent.getFailUrl());
					}
				}
			}
		}
	}
}
