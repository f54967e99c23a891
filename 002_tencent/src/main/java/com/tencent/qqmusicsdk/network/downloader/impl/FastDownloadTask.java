/*
 * Downloads one URL over HTTP with retries. Each download carries a per-domain strategy and
 * resolved IP, and can resume a partial download. initTask caches the URL's host-with-port, port
 * and refer header, which execute later uses to rewrite the host and build requests. execute holds
 * a partial wake lock while it loops until the job is cancelled. On each pass it calls setStrategy
 * to pick a strategy and resolve the domain through DnsService, builds and runs a GET, and maps
 * the HTTP status or thrown exception to a failure code. Each pass's finally block logs the
 * outcome, fills a DownloadReport, feeds IP strategies and aborts the request before deciding
 * whether to retry.
 */
package com.tencent.qqmusicsdk.network.downloader.impl;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.qqmusicsdk.network.NetworkManager;
import com.tencent.qqmusicsdk.network.downloader.DownloadReport;
import com.tencent.qqmusicsdk.network.downloader.DownloadResult;
import com.tencent.qqmusicsdk.network.downloader.common.IPInfo;
import com.tencent.qqmusicsdk.network.downloader.common.Utils;
import com.tencent.qqmusicsdk.network.downloader.strategy.DownloadGlobalStrategy;
import com.tencent.qqmusicsdk.network.module.base.QDLog;
import com.tencent.qqmusicsdk.network.module.common.DnsService;
import com.tencent.qqmusicsdk.network.module.common.NetworkStatus;
import com.tencent.qqmusicsdk.network.utils.NetworkUtils;
import com.tencent.qqmusicsdk.network.utils.http.HttpUtil;
import com.tencent.qqmusicsdk.network.utils.thread.ThreadPool;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.protocol.HttpContext;

/*
 * 说明 
 * 1. 每个域名自己的策略与IP 
 * 2. 支持断点续传 
 */
public class FastDownloadTask extends DownloadTask {
	private static final String TAG = "FastDownloadTask";

	/**
	 * Captured at construction, not at execute, so totalDuration and t_wait also include time the
	 * task spent queued before running.
	 */
	private final long mTimeStamp = SystemClock.uptimeMillis();

	/**
	 * URL中的原始端口
	 */
	private int mOrigPort = 0;
	private NetworkUtils.NetworkProxy triedNetworkProxy;

	/**
	 * Non-null only while a lock acquired by lockPower has not yet been released.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * 使用用户配置的apn代理
	 */
	private boolean mAPNProxy;
	/**
	 * 允许使用代理
	 */
	private boolean mAllowProxy;

	/**
	 * 真实拼装好拉的url
	 */
	private String mRealUrl;

	/**
	 * 请求的Refer
	 */
	private String mRefer;

	/**
	 * 域名带端口
	 */
	private String mDomainWithPort;

	/**
	 * Cleared at the start of each attempt; the finally block appends "--[size,t_recv_data]" and
	 * the text is logged as recvData.
	 */
	private String recvDesc = "";

	public FastDownloadTask(final Context context,
			final HttpClient httpClient, final String url,
			final String urlKey, final boolean priority) {
		super(context, httpClient, url, urlKey, priority);
	}

	@Override
	protected void initTask() {
		super.initTask();

		// This host-with-port text is what execute replaces with "ip:port" when it connects to an
		// IP directly.
		mDomainWithPort = Utils.getDominWithPort(getUrl());
		// A positive value here takes precedence over the strategy's port when the URL is
		// rewritten to an IP.
		mOrigPort = Utils.getPort(getUrl());
		mRefer = HttpUtil.prepareRefer(getUrl());
	}

	/**
	 * 选定本次下载的策略，并解析域名IP
	 */
	private boolean setStrategy(final int currAttempCount)
			throws UnknownHostException {
		final String domain = getDomain();

		// Fetched lazily once per task and reused by every retry, so DNS results recorded with
		// setDnsIP accumulate in the same library.
		if (pDownloadStrategyLib == null) {
			pDownloadStrategyLib = DownloadGlobalStrategy
					.getInstance(mContext).getStrategyLib(getUrl(), getDomain());
		}
		// 优先选择 替换域名
		pCurrStrategyInfo = DownloadGlobalStrategy.Strategy_DOMAIN_REPLACE;
		QDLog.i("qzdownloader", "downloader strategy: "
				+ pCurrStrategyInfo.toString() + " currAttempCount:"
				+ currAttempCount + " best:"
				+ pDownloadStrategyLib.getBestId() + " url:" + getUrl() + " Apn:"
				+ NetworkManager.getApnValue() + " ISP:"
				+ NetworkManager.getIspType() + " threadid:"
				+ Thread.currentThread().getId());

		// These two flags feed the request options in execute and the proxy fields of the success
		// and failure logs.
		mAllowProxy = pCurrStrategyInfo.allowProxy;
		mAPNProxy = pCurrStrategyInfo.useConfigApn;

		// A null result leaves pCurrStrategyInfo without IP info, so execute keeps the domain URL
		// instead of connecting to an IP.
		String ip = DnsService.getInstance().getDomainIP(domain);
		if (ip == null) {
			pDownloadStrategyLib.setDnsIP(null);
			QDLog.i("qzdownloader", "downloader strategy: DNS解析失败. threadId:"
					+ Thread.currentThread().getId());
		} else {
			pDownloadStrategyLib.setDnsIP(ip);
			// The IP is attached to the clone() result, so the shared Strategy_DOMAIN_REPLACE
			// constant is not the object given an IP; port 80 here may later be replaced by the
			// URL's own port in execute.
			pCurrStrategyInfo = pCurrStrategyInfo.clone();
			pCurrStrategyInfo.setIPInfo(new IPInfo(ip, 80));
		}

		// Both DNS outcomes reach this return, so a DNS failure only shows up as missing IP info,
		// never as a false result.
		return true;
	}

	/**
	 * A partial wake lock keeps the CPU running with the screen off; any exception is only logged,
	 * and the download goes on without a lock.
	 */
	private void lockPower() {
		try {
			final PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"downloader");
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		} catch (final Exception e) {
			QDLog.e("qzdownloader", "", e);
		}
	}

	/**
	 * Nulling the field makes a second call do nothing, which matters because several exit paths
	 * of execute call this.
	 */
	private void releasePower() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (final Exception e) {
			QDLog.e("qzdownlaoder", "", e);
		}
	}

	/**
	 * These timing fields persist across attempts; connect_time is measured around the HTTP call,
	 * and the others are reset to 0 in each attempt's finally block before they are logged.
	 */
	long connect_time = 0;
	int connect_retry = 0;
	long exe_time = 0;
	int exe_retry = 0;
	long send_req_time = 0;
	long recv_rsp_time = 0;
	long recv_data_time = 0;

	@Override
	public void execute(final ThreadPool.JobContext jc, final DownloadResult result) {
		int retry = 0;
		// One id is shared by every attempt's report, so all retries of this download can be
		// grouped together.
		int flowid = TaskHelper.generateRandomId(getUrl(), result);
		long getIPTime = 0;
		lockPower();
		QDLog.i("qzdownloader", "start execute task: " + getUrl());
		// Each pass is one attempt; cancellation ends the loop and leads to the final report after
		// it.
		while (!jc.isCancelled()) {
			// Without a network the task fails with code 6 and returns immediately, without
			// consulting canAttempt.
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				// 网络不可用
				result.getStatus().setFailed(6);
				handleDownloadReportForTask(jc, result, null);
				releasePower();
				return;
			}
			final long start = SystemClock.uptimeMillis();
			DownloadReport report = new DownloadReport();
			report.id = flowid;
			report.url = getUrl();
			report.domain = getDomain();
			report.startTime = System.currentTimeMillis();
			// Cleared at the start of each attempt so that the finally block aborts only this
			// attempt's request.
			request = null;
			HttpResponse response = null;
			HttpContext context = null;
			int httpStatus = 0;
			Throwable exception = null;
			Throwable internalException = null;
			recvDesc = "";
			// t1 marks the start of preparation, so getIPTime covers the strategy and DNS work
			// plus building the request.
			long t1 = System.currentTimeMillis();
			try {
				// 检查dns有效性和策略有效性
				boolean cc = setStrategy(getCurrAttemptCount());
				// A false result retries through continue only if canAttempt allows it, otherwise
				// the task returns.
				if (!cc) {
					// 重试机制
					if (canAttempt()) {
						continue;
					}
					releasePower();
					return;
				}
			} catch (final UnknownHostException e) {
				// 解析失败留到请求流程中按IO错误处理
				internalException = e;
			}

			// 成功结束后不再重试
			boolean finished = false;
			try {
				if (internalException != null) {
					// Rethrowing the deferred UnknownHostException, an IOException subclass, sends
					// DNS failure to the IOException handler as code 11.
					throw internalException;
				}
			    // The options object is overwritten with this attempt's proxy settings before it
			    // is used to build the request.
			    HttpUtil.RequestOptions requestOptions = sRequestOptions.get();
				requestOptions.allowProxy = mAllowProxy;
				requestOptions.apnProxy = mAPNProxy;
				requestOptions.mobileProxy = mDownloadTaskHandler!=null?mDownloadTaskHandler.getCustomProxy():null;
				report.currAttempCount = retry;
				report.refer = mRefer;

				// 首先要拼装出正确的URL
				mRealUrl = prepareUrl(getUrl());

				// 只在前两次尝试中使用IP直连
				boolean udpReplaceEnable = true;
				// Once getCurrAttemptCount exceeds 2, the request goes to the original domain URL,
				// even if an IP was resolved.
				if (getCurrAttemptCount() > 2) {
					udpReplaceEnable = false;
				}

				if(udpReplaceEnable && pCurrStrategyInfo!=null && pCurrStrategyInfo.getIPInfo()!=null &&
						!TextUtils.isEmpty(pCurrStrategyInfo.getIPInfo().ip)) {
					String ip = pCurrStrategyInfo.getIPInfo().ip;
					report.remoteAddress = ip;
					//不对ipv6地址进行主机头直连
					String newDomain = getDomain();
					// Fewer than two ':' is treated as IPv4; an IPv6 address keeps the domain URL
					// unchanged but is still recorded as the remote address.
					if(Utils.count(ip, ':') < 2) {
						int port = mOrigPort;
						if (port > 0) {
							pCurrStrategyInfo.getIPInfo().port = port;
						} else {
							port = pCurrStrategyInfo.getIPInfo().port;
						}
						if (!Utils.isPortValid(port)) {
							port = 80;
						}
						newDomain = ip + ":" + port;
						if (mDomainWithPort != null) {
							mRealUrl = mRealUrl.replaceFirst(mDomainWithPort, newDomain);
						}
					}
					report.strategyInfo = pCurrStrategyInfo.toString();
					QDLog.d("qzdownloader", "downloader strategy run: " + report.strategyInfo
							+ " domain:" + newDomain + " url:" + getUrl() + " threadId:"
							+ Thread.currentThread().getId());
				}

				// The request is given both the original URL and domain and the possibly
				// IP-rewritten mRealUrl.
				request = HttpUtil.createHttpGet(mContext, getUrl(), getDomain(), mRealUrl, mRefer, requestOptions);

				// 断点续传
				if (pResumeTransfer != null) {
					// Resume headers are added before the general preparation, and before any
					// inherited Range that replaces them below.
					pResumeTransfer.prepareRequest(request, getUrl(), getDomain());
				}

				prepareRequest(getUrl(), getDomain(), request);

				// 在有可能的情况下，使用IP或者代理
				if (this.downloadRequest.proxy != null) {
					request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, this.downloadRequest.proxy);
				}

				// Any existing Range header is replaced. For example, an inherited offset of 1024
				// gives "bytes=1024-".
				if (this.downloadRequest.rangeInherited && mInheritedRange > 0) {
					request.removeHeaders("Range");
					String header = String.format("bytes=%d-", mInheritedRange);
					request.addHeader("Range", header);
				}

				prepare304Header(request);

				if (this.downloadRequest.keepAlive) {
					HttpUtil.setKeepAliveEnabled(request, true);
				} else {
					applyKeepAliveStrategy(getUrl(), getDomain(), request);
				}

				context = HttpUtil.createHttpContext();

				//这里已经拿到了ip和端口
				getIPTime = System.currentTimeMillis() - t1;
				t1 = System.currentTimeMillis();
				// connect_time measures only this call, from just before the request is sent until
				// a response or exception.
				response = pHttpClient.execute(request, context);
				connect_time = System.currentTimeMillis() - t1;
				QDLog.i("qzdownloader", "get response: " + getUrl());

				if (response == null) {
					// A null response is treated like a bad HTTP status, with failure code 3.
					result.getStatus().setFailed(3);
				} else {
					httpStatus = response.getStatusLine().getStatusCode();
					result.getStatus().httpStatus = httpStatus;
					// Success needs handleResponse to return true; if it returns false, finished
					// stays false and the loop may retry.
					if (200 == httpStatus || 206 == httpStatus) {
						if (handleResponse(response, result, jc, httpStatus)) {
							result.getStatus().setSucceed();
							finished = true;
						}
					} else if (304 == httpStatus && downloadRequest.check304 > 0) {
						result.getStatus().setSucceed();
						finished = true;
					} else {
						result.getStatus().setFailed(3);
						if (pResumeTransfer != null) {
							// The resume helper is notified of any other status before the loop
							// decides whether to retry.
							pResumeTransfer.onDownloadResult(getUrl(), true);
						}
					}
				}

			} catch (final ClientProtocolException e) {
				QDLog.e("qzdownloader", "ClientProtocolException", e);
				result.getStatus().setFailed(8);
			} catch (final SocketTimeoutException e) {
				QDLog.e("qzdownloader", "SocketTimeoutException", e);
				result.getStatus().setFailed(9);
			} catch (final ConnectTimeoutException e) {
				QDLog.e("qzdownloader", "ConnectTimeoutException", e);
				result.getStatus().setFailed(7);
			} catch (final SocketException e) {
				// The IP that failed at socket level is dropped, so the next attempt's DNS lookup
				// can return a different one.
				DnsService.getInstance().dropCurrentIp(getDomain());
				QDLog.e("qzdownloader", "SocketException", e);
				result.getStatus().setFailed(10);
			} catch (final IOException e) {
				// 包括域名解析失败
				QDLog.e("qzdownloader", "IOException", e);
				result.getStatus().setFailed(11);
			} catch (final IllegalStateException e) {
				QDLog.e("qzdownloader", "IllegalStateException", e);
				result.getStatus().setFailed(14);
			} catch (final HashCheckException e) {
				QDLog.e("qzdownloader", "HashCheckException", e);
				result.getStatus().setFailed(15);
			} catch (final Throwable e) {
				QDLog.e("qzdownloader", "", e);
				// Only this branch records the throwable, so the failure log and report carry an
				// exception object just for unexpected errors.
				exception = e;
				result.getStatus().setFailed(e);
			} finally {
				// retry counts finished attempts, and the next attempt records it as
				// currAttempCount.
				++retry;
				result.getProcess().setDuration(start, SystemClock.uptimeMillis());

				NetworkUtils.DNS dns = NetworkStatus.getInstance(mContext).getDNS();
				String remoteAddress = TaskHelper.generateAddressInfo(context, true);
				String localAddress = TaskHelper.generateAddressInfo(context, false);

				connect_retry = 0;
				exe_time = 0;
				exe_retry = 0;

				send_req_time = 0;
				recv_rsp_time = 0;

				// On failure, the temp file and response are handed to the resume helper so a
				// later attempt can continue from the partial data.
				if (!result.getStatus().isSucceed() && pResumeTransfer != null) {
					pResumeTransfer.addCacheTmpFile(getUrl(), result.getPath(), response);
				}

				// For a cancelled job, no log or timing data is added, and the report passed to
				// the handler keeps only its initial fields.
				if (!jc.isCancelled()) {
					recvDesc += "--[" + result.getContent().size + ","
							+ t_recv_data + "]";
					if (!result.getStatus().isSucceed()) {
						QDLog.e("qzdownloader",
								"Downloader, fail to download:" + getUrl()
										+ ", dns=" + dns
										+ ", remoteAddress=" + remoteAddress
										+ ", localAddress=" + localAddress
										+ ", thread="
										+ Thread.currentThread().getId()
										+ ", apn="
										+ NetworkManager.getApnValue()
										+ ", allowProxy=" + mAllowProxy
										+ ", apnProxy="
										+ mAPNProxy
										+ ", useProxy="
										+ (mAllowProxy ? NetworkUtils
												.getProxy(mContext,
														mAPNProxy)
												: null)
										+ ", netAvailable="
										+ NetworkUtils
												.isNetworkAvailable(mContext)
										+ ", contentType="
										+ result.getContent().type
										+ ", duration="
										+ result.getProcess().duration
										+ ", totalDuration="
										+ (SystemClock.uptimeMillis() - mTimeStamp)
										+ ", size=("
										+ result.getContent().length
										+ ","
										+ result.getContent().size
										+ ")"
										+ ", realsize="
										+ result.getContent().realsize
										+ ", retry="
										+ "("
										+ (getCurrAttemptCount())
										+ ","
										+ (getTotalAttemptCount())
										+ ")"
										+ ", reason=" + result.getStatus().getFailReason()
										+ ", httpStatus=" + httpStatus
										+ " ipUrl:" + mRealUrl
										+ ", strategyId="
										+ (pCurrStrategyInfo != null ? pCurrStrategyInfo.id
												: 0)
										+ ", clientip="
										+ result.getContent().clientip
										+ ", getIP:(" + getIPTime + ")"
										+ ", connect:(" + connect_time
										+ "," + connect_retry + ")"
										+ ", exeReqest:(" + exe_time + ","
										+ exe_retry + ")" + ", sendReq:("
										+ send_req_time + ")"
										+ ", recvRsp:(" + recv_rsp_time
										+ ")" + ", recvData:(" + recvDesc
										+ ")" + ", Concurrent:("
										+ getTaskConcurrentCount() + ")"
										+ ", mobileProxy="
										+ (mDownloadTaskHandler != null ? mDownloadTaskHandler
												.getCustomProxy() : null),
										exception);

					} else {
						QDLog.i("qzdownloader",
								"Downloader, succeed to download:"
										+ getUrl() + ", dns=" + dns
										+ ", remoteAddress=" + remoteAddress
										+ ", localAddress=" + localAddress
										+ ", thread="
										+ Thread.currentThread().getId()
										+ ", apn="
										+ NetworkManager.getApnValue()
										+ ", allowProxy=" + mAllowProxy
										+ ", apnProxy="
										+ mAPNProxy
										+ ", useProxy="
										+ (mAllowProxy ? NetworkUtils
												.getProxy(mContext,
														mAPNProxy)
												: null) + ", duration="
										+ result.getProcess().duration
										+ ", totalDuration="
										+ (SystemClock.uptimeMillis() - mTimeStamp)
										+ ", size=("
										+ result.getContent().length
										+ ","
										+ result.getContent().size
										+ ")"
										+ ", realsize="
										+ result.getContent().realsize
										+ ", retry="
										+ "("
										+ (getCurrAttemptCount())
										+ ","
										+ (getTotalAttemptCount())
										+ ")"
										+ ", httpStatus="
										+ httpStatus
										+ ", contentType="
										+ result.getContent().type
										+ " ipUrl:"
										+ mRealUrl
										+ ", strategyId="
										+ (pCurrStrategyInfo != null ? pCurrStrategyInfo.id
												: 0)
										+ ", clientip="
										+ result.getContent().clientip
										+ ", getIP:(" + getIPTime + ")"
										+ ", connect:(" + connect_time
										+ "," + connect_retry + ")"
										+ ", exeReqest:(" + exe_time + ","
										+ exe_retry + ")" + ", sendReq:("
										+ send_req_time + ")"
										+ ", recvRsp:(" + recv_rsp_time
										+ ")" + ", recvData:(" + recvDesc
										+ ")" + ", Concurrent:("
										+ getTaskConcurrentCount() + ")"
										+ ", mobileProxy="
										+ (mDownloadTaskHandler != null ? mDownloadTaskHandler
												.getCustomProxy() : null));
					}


					// IP strategies are told whether the host taken from mRealUrl worked, so they
					// can rank their addresses.
					if (DownloadGlobalStrategy.Strategy_BACKUPIP.id == pCurrStrategyInfo.id) {
						if (pBackupIPConfigStrategy != null) {
							try {
								pBackupIPConfigStrategy.onIPAccessResult(getDomain(), Utils.getDomin(mRealUrl), result.getStatus().isSucceed());
							} catch (final Exception e) {
								QDLog.i("qzdownloader", "", e);
							}
						}
					}
					if (DownloadGlobalStrategy.Strategy_DomainDirect.id == pCurrStrategyInfo.id) {
						// 更新域名直连策略
						if (pDirectIPConfigStrategy != null) {
							try {
								pDirectIPConfigStrategy.onIPAccessResult(getDomain(), Utils.getDomin(mRealUrl), result.getStatus().isSucceed());
							} catch (final Exception e) {
								QDLog.i("qzdownloader", "", e);
							}
						}
					}

					report.endTime = System.currentTimeMillis();
					report.fileSize = getContentLength();
					report.response = response;
					report.httpStatus = httpStatus;
					report.exception = exception;


					report.dns = (dns == null ? null : dns.toString());
					// The socket's actual peer IP, when available, replaces the strategy IP
					// recorded earlier.
					String sip = TaskHelper.generateAddressIP(context, true);
					if (!TextUtils.isEmpty(sip)) {
						report.remoteAddress = sip;
					}
					report.localAddress = localAddress;

					report.clientip = result.getContent().clientip;
					report.totaltime = SystemClock.uptimeMillis() - mTimeStamp;
					// Waiting time is total elapsed time minus this attempt's duration. For
					// example, 5000 ms since construction minus a 1200 ms attempt gives 3800.
					report.t_wait = SystemClock.uptimeMillis() - mTimeStamp - result.getProcess().duration;
					report.t_prepare = getIPTime;
					report.t_conn = connect_time;
					report.t_recvrsp = recv_rsp_time;
					report.t_recvdata = t_recv_data;
					report.t_process = 0;
					report.concurrent = getTaskConcurrentCount();

					report.isHttpDNS = DnsService.getInstance().isFromHttpDNS(getDomain());

					result.setReport(report);
				}
				// The handler runs after every attempt, whether it failed, succeeded or was
				// cancelled, not only at the end.
				handleDownloadReportForTask(jc, result, report);
				if (request != null) {
					// Aborting frees the connection even after success, so no request outlives its
					// attempt.
					request.abort();
					request = null;
				}
				cleanExpireConnection();
			}

			// Success, or an exhausted attempt budget, ends the task; otherwise the loop starts
			// another attempt.
			if (finished || !canAttempt()) {
				releasePower();
				return;
			}
		}
		// Reached only when cancellation stopped the loop; the handler gets a null report in that
		// case.
		handleDownloadReportForTask(jc, result, null);
		releasePower();
	}
}
