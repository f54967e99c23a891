/*
 * Streams an HTTP response body straight into the file at mSavePath, resuming at the offset a
 * Content-Range header gives. handleResponse first calls handleHeader, which fills the result's
 * content fields and the range fields. It then rejects an empty save path, too little free space
 * (ensureStorageSpace) and empty or page-like content types. Next it writes the body through a
 * pooled buffer into a RandomAccessFile placed at the range start. While writing it reports
 * progress, waits once a target size is passed, and otherwise paces reads against a per-second
 * byte quota.
 */
package com.tencent.qqmusicsdk.network.downloader.impl;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.qqmusicsdk.network.downloader.DownloadResult;
import com.tencent.qqmusicsdk.network.module.base.QDLog;
import com.tencent.qqmusicsdk.network.utils.BytesBufferPool;
import com.tencent.qqmusicsdk.network.utils.thread.ThreadPool;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * 直接写文件的下载任务
 * */
public class StreamDownloadTask extends FastDownloadTask {

	private static final String TAG = "qzdownloader";

	/**
	 * These stay 0 when no Content-Range header matches, which handleResponse reads as a full body
	 * written from offset 0.
	 */
	private long rangeStart;
	private long rangeEnd;
	private long realTotal;

	public StreamDownloadTask(Context context, HttpClient client, String host,
							  String url, boolean globalSync) {
		super(context, client, host, url, globalSync);
	}

	/**
	 * 处理头信息
	 */
	@Override
	protected boolean handleHeader(HttpResponse response,
								   DownloadResult result, ThreadPool.JobContext jc) {
		HttpEntity entity = response.getEntity();

		mContentLength = entity.getContentLength();
		result.getContent().length = mContentLength;

		Header header = entity.getContentType();
		if (header != null) {
			result.getContent().type = header.getValue();
		}

		header = entity.getContentEncoding();
		if (header != null) {
			result.getContent().encoding = header.getValue();
		}

		Header[] headers = response.getAllHeaders();
		if (headers != null) {
			int count = headers.length;
			for (int i = 0; i < count; ++i) {
				if ("Client-Ip".equalsIgnoreCase(headers[i].getName())) {
					result.getContent().clientip = headers[i].getValue();
				} else if ("Content-Range".equalsIgnoreCase(headers[i]
						.getName())) {
					String rangeStr = headers[i].getValue();
					// For a value such as "bytes 100-199/1000", this gives start 100, end 199 and
					// total 1000.
					Pattern p = Pattern.compile("(\\d+)-(\\d+)\\/(\\d+)");
					Matcher m = p.matcher(rangeStr);
					if (m.find()) {
						this.rangeStart = Long.parseLong(m.group(1));
						this.rangeEnd = Long.parseLong(m.group(2));
						this.realTotal = Long.parseLong(m.group(3));
						QDLog.i(TAG, "get range start:" + rangeStart + " end:"
								+ rangeEnd + " total:" + realTotal);
					}
				} else if ("Server-Check"
						.equalsIgnoreCase(headers[i].getName())) {
					result.getContent().serverCheck = headers[i].getValue();
					QDLog.i(TAG, "server check:"
							+ result.getContent().serverCheck);
				} else if ("Server-md5"
						.equalsIgnoreCase(headers[i].getName())) {
					result.getContent().serverMD5 = headers[i].getValue();
					QDLog.i(TAG, "server md5:"
							+ result.getContent().serverMD5);
				}
			}
		}

		// If the Size header is present but does not parse as an int, the error is swallowed and
		// mRealFileLength and realsize keep their earlier values.
		header = response.getFirstHeader("Size");
		if (header != null) {
			try {
				String headerValue = header.getValue();
				mRealFileLength = Integer.parseInt(headerValue);
				result.getContent().realsize = mRealFileLength;
			} catch (Throwable e) {
			}
		} else {
			mRealFileLength = -1;
			result.getContent().realsize = -1;
		}

		return !jc.isCancelled(); // 任务未被取消时继续
	}

	/*
	 * 处理response，将response的流直接写入文件中
	 */
	@Override
	protected boolean handleResponse(HttpResponse response,
									 DownloadResult result, ThreadPool.JobContext jc, int serverCode)
			throws Exception {
		if (jc.isCancelled()) // 需要支持取消
		{
			return false;
		}

		// This must run first, because the range fields it sets decide below where the file is
		// written and what progress totals are reported.
		if (!handleHeader(response, result, jc)) {
			return false;
		}

		long totalstart = System.currentTimeMillis();
		if (TextUtils.isEmpty(mSavePath)) {
			QDLog.e(TAG, "empty savepath");
			return false;
		} else {
			QDLog.e(TAG, "save path to " + mSavePath);
		}
		// A content length of 0 or less counts as enough space, so a body of unknown length passes
		// this check.
		if (!ensureStorageSpace(mSavePath, mContentLength)) {
			result.getStatus().setFailed(2); // 存储空间不足
			return false;
		}

		String contenttype = result.getContent().type;
		// An empty or missing type fails with code 12 too, so responses without a Content-Type are
		// never written.
		if (TextUtils.isEmpty(contenttype) ||
				contenttype.contains("text/html") ||
				contenttype.contains("text/vnd.wap.wml") ||
				contenttype.contains("application/vnd.wap.wmlc")) {
			result.getStatus().setFailed(12); // 内容类型不匹配
			return false;
		}

		result.setPath(mSavePath);

		boolean bSuccess = true;
		RandomAccessFile raf = null;

		InputStream in = null;
		int count = 0;
		int readCount = 0;
		byte[] bytes = null;
		long totalSize = mContentLength;
		long downloadSize = 0;

		// The buffer goes back to the pool on every path.
		BytesBufferPool.BytesBuffer buffer = sBytesBufferPool.get();
		bytes = buffer.data;

		File orgFile = new File(mSavePath);

		if (!DownloadTask.TaskHelper.ensureFile(orgFile, false)) {
			result.getStatus().setFailed(13); // 创建文件失败
			// The buffer is recycled by hand here because the try/finally that recycles it on the
			// other paths has not been entered yet.
			sBytesBufferPool.recycle(buffer);
			return false;
		}

		try {
			in = response.getEntity().getContent();
			raf = new RandomAccessFile(orgFile, "rw");
			int offset = 0;
			long cacheSize = orgFile.length();

			long realTotalSize;
			long realStart;
			// Without a Content-Range the body is the whole file, written from offset 0 below, so
			// the total is the body's length and progress counts from 0.
			if (realTotal != 0) {
				realTotalSize = realTotal;
			} else {
				realTotalSize = totalSize;
			}

			if (rangeStart != 0) {
				realStart = rangeStart;
			} else {
				realStart = 0;
			}

			// If the existing file is shorter than the range start, it is first extended so the
			// seek lands at the start. For example, a 50-byte file with range start 100 is set to
			// 100 bytes and writing begins at 100. Otherwise the file is overwritten from
			// rangeStart, which is 0 without a Content-Range.
			if (cacheSize < rangeStart) {
				raf.setLength(rangeStart);
				raf.seek(rangeStart);
				QDLog.i(TAG, "reset file length from " + cacheSize + " to:" + rangeStart);
			} else if (cacheSize >= rangeStart){
				raf.seek(rangeStart); // 只有大于等于才增加，否则覆盖，或跳空
				QDLog.i(TAG, "seek file start to:" + rangeStart);
			}

			QDLog.i(TAG, "start write from:" + rangeStart + " size:" + mContentLength
							+ " target size:" + mDownloadTargetSize);

			long curTime = System.currentTimeMillis();
			long nextCheckTime = curTime + 1000;
			long nextMinSpeed = downloadRequest.minSpeed;

			// A nextCheckTime of 0 turns off the speed branch below, so there is no pacing.
			if (nextMinSpeed == 0) { // 不限速
				nextCheckTime = 0;
			}

			// Partial reads collect in the buffer through offset and are written only as full
			// 8192-byte chunks. For example, reads of 5000 then 3192 bytes give one 8192-byte
			// write. This assumes the pooled buffer holds at least 8192 bytes.
			while ((count = in.read(bytes, offset, 8192
					- offset)) > 0) {

				++readCount;
				if (jc.isCancelled()) {
					QDLog.i(TAG, "cancel write file");
					bSuccess = false;
					break;
				}

				// 缓冲区写满才落盘，否则继续补位
				if (count + offset == 8192) {
					raf.write(bytes, 0, count + offset);
					downloadSize += (count + offset);
					// This is the absolute file position reached. It changes only on full-chunk
					// writes, not on the final partial write.
					mInheritedRange = downloadSize + realStart;
					offset = 0;
				} else {
					offset += count; // 补位
				}

				// 基于已下载文件，这里主要是更新文件大小，以响应或模拟进度
				result.getContent().size = downloadSize;

				if (totalSize > 0) {
					// Progress passes the absolute position (written bytes plus the range start)
					// against the real total.
					notifyDownloadProgress(this.mUrlKey, realTotalSize, downloadSize + realStart);
				}

				if(mDownloadTargetSize > 0) { // 播放下载一段，免轮担心占用太多存储问题
					// 需要跳出循环，等待播放器追加
					if(downloadSize + realStart > mDownloadTargetSize) {
						try {
							Thread.sleep(500); // 等待500ms后，继续检查
						} catch (InterruptedException e) {
							QDLog.e(TAG, "failed to sleep");
						}
					}
					nextCheckTime = System.currentTimeMillis() + 1000;
					nextMinSpeed = downloadRequest.minSpeed + downloadSize;
				} else if(nextCheckTime > 0) { // 更系速率判定条件
					// Each second has a byte quota of minSpeed. For example, with minSpeed 100000
					// and the quota reached 600 ms into the second, the loop sleeps 400 ms and the
					// next quota becomes 200000. If the quota is reached more than 100 ms late,
					// minSpeed is raised by 20% and added to the next quota instead.
					if (downloadSize >= nextMinSpeed) {
						curTime = System.currentTimeMillis();
						if (curTime > (nextCheckTime + 100)) { // 下载慢于控制速度，100毫秒容忍
							downloadRequest.minSpeed *= 1.2; // 增加20%
						} else {
							try {
								Thread.sleep(nextCheckTime - curTime);
							} catch (InterruptedException e) {
								QDLog.e(TAG, "failed to sleep");
							}
						}

						nextCheckTime += 1000;
						nextMinSpeed += downloadRequest.minSpeed;
					}
				}
			}

			if (bSuccess) {
				// Once the stream ends, bytes still held in the buffer are written. On cancel this
				// step is skipped, so those bytes are dropped.
				if (count <= 0 && offset > 0) {
					raf.write(bytes, 0, offset); // 补齐写
					downloadSize += offset;
					notifyDownloadProgress(this.mUrlKey, realTotalSize, downloadSize + realStart);
				}

				// This is the time in ms from after header handling to the end of the body.
				t_recv_data = System.currentTimeMillis() - totalstart;

				result.getContent().size = downloadSize;
			}
		} finally {
			if (in != null) {
				in.close();
			}

			if (raf != null) {
				raf.close();
			}

			sBytesBufferPool.recycle(buffer);

			QDLog.i(TAG, "finish write total:" + mContentLength + " real write:" + downloadSize
							+ " read count:" + readCount);
		}

		return bSuccess;
	}

	@Override
	protected boolean ensureStorageSpace(String dstPath, long ensureSize) {
		boolean result = false;
		if (TextUtils.isEmpty(dstPath)) {
			return result;
		}

		try {
			File targetFile = new File(dstPath);

			// A size of 0 or less (unknown length) counts as fitting.
			if (ensureSize <= 0) {
				result = true;
			} else {

				// 向上找到已存在的目录以查询可用空间
				File parentFile = targetFile;
				// StatFs needs an existing path, so the loop walks up to the nearest existing
				// ancestor.
				while (!parentFile.exists()) {
					parentFile = parentFile.getParentFile();
				}

				StatFs fsStat = new StatFs(parentFile.getAbsolutePath());
				// The cast to long before multiplying keeps large volumes from overflowing int.
				// The free space must be strictly greater than the size.
				long freeSpace = ((long) fsStat.getAvailableBlocks())
						* fsStat.getBlockSize();

				result = freeSpace > ensureSize;
			}
		} catch (Exception e) {
		}

		return result;
	}
}
