/*
 * Keeps each running download as a Task thread in a concurrent map, under an index taken from an
 * atomic counter; download returns that index, and cancelDownload uses it to find the task. A task
 * connects and checks the status. On 206 it takes the write offset and the total from
 * Content-Range. It then streams the body into the file, calling onProgress after each chunk. It
 * ends by removing itself from the map and calling onSuccess, onCancel or onError.
 */
package com.tencent.qqmusicsdk.network;

import android.content.Context;

import com.tencent.qqmusicsdk.network.protocol.NetworkCallback;
import com.tencent.qqmusicsdk.network.protocol.NetworkInterface;
import com.tencent.qqmusicsdk.network.protocol.NetworkRequest;
import com.tencent.qqmusicsdk.sdklog.SDKLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's song downloader (found by AudioPlayerManager by name): each download runs on its own
 * thread, sends the request's headers (Range, Referer) and writes the answer into the local file
 * at the offset the Range starts at, reporting the file length reached as progress.
 * Error codes: 2 storage full or unwritable, 3 HTTP error status, 7 connect timeout, 9 read
 * timeout, 11 other I/O failure.
 */
public class DownloadService implements NetworkInterface {

    private static final String TAG = "DownloadService";
    /**
     * Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static DownloadService sInstance;

    private final AtomicInteger mNextIndex = new AtomicInteger(0);
    private final Map<Integer, Task> mTasks = new ConcurrentHashMap<Integer, Task>();

    public static synchronized DownloadService getDefault() {
        if (sInstance == null) {
            sInstance = new DownloadService();
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public int download(NetworkRequest request, NetworkCallback callback) {
        if (request == null || request.url == null || request.localPath == null) {
            throw new IllegalArgumentException("download needs a url and a local path");
        }
        // Each call gets the next number, starting at 0.
        int index = mNextIndex.getAndIncrement();
        Task task = new Task(index, request, callback);
        // The task is in the map before its thread starts, so a cancel right after download
        // returns still finds it.
        mTasks.put(index, task);
        task.start();
        return index;
    }

    @Override
    public void cancelDownload(int index) {
        // A task that has already finished is no longer in the map, so cancelling it does nothing.
        Task task = mTasks.get(index);
        if (task != null) {
            // The flag is what the run loop and finishError check; the interrupt is sent as well.
            task.mCancelled = true;
            task.interrupt();
        }
    }

    private class Task extends Thread {
        private final int mIndex;
        private final NetworkRequest mRequest;
        private final NetworkCallback mCallback;
        private volatile boolean mCancelled = false;

        Task(int index, NetworkRequest request, NetworkCallback callback) {
            super("qqmusic_download_" + index);
            mIndex = index;
            mRequest = request;
            mCallback = callback;
        }

        @Override
        public void run() {
            int httpCode = 0;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(mRequest.url).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                if (mRequest.header != null) {
                    for (Map.Entry<String, String> header : mRequest.header.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                try {
                    conn.connect();
                } catch (SocketTimeoutException e) {
                    finishError(7, 0);
                    return;
                }
                httpCode = conn.getResponseCode();
                // Only 200 and 206 go on; any other status is error 3, with the status passed
                // along.
                if (httpCode != HttpURLConnection.HTTP_OK && httpCode != HttpURLConnection.HTTP_PARTIAL) {
                    finishError(3, httpCode);
                    return;
                }
                long offset = 0;
                // getContentLengthLong gives -1 when the length is unknown.
                long total = conn.getContentLengthLong();
                if (httpCode == HttpURLConnection.HTTP_PARTIAL) {
                    String contentRange = conn.getHeaderField("Content-Range");
                    // "bytes a-b/total"
                    if (contentRange != null && contentRange.startsWith("bytes ")) {
                        // For "bytes 1000-4999/5000" the split gives 1000, 4999 and 5000, so
                        // writing starts at byte 1000 and total is 5000; a total of "*" means
                        // unknown.
                        String[] parts = contentRange.substring(6).split("[-/]");
                        offset = Long.parseLong(parts[0].trim());
                        total = "*".equals(parts[2].trim()) ? -1 : Long.parseLong(parts[2].trim());
                    }
                }
                // An unknown total reaches onProgress as 0.
                if (total < 0) {
                    total = 0;
                }
                RandomAccessFile file;
                try {
                    // Mode "rw" creates the file if needed and keeps its existing bytes, so a
                    // resumed download writes after the part already there; failing to open is
                    // error 2.
                    file = new RandomAccessFile(mRequest.localPath, "rw");
                } catch (IOException e) {
                    finishError(2, httpCode);
                    return;
                }
                InputStream in = conn.getInputStream();
                try {
                    file.seek(offset);
                    byte[] buf = new byte[8192];
                    long position = offset;
                    int len;
                    // A read of 0 or -1 bytes ends the loop. Cancel is checked only after a chunk
                    // arrives, so a blocked read delays it until data or a timeout comes.
                    while ((len = in.read(buf)) > 0) {
                        if (mCancelled) {
                            break;
                        }
                        try {
                            file.write(buf, 0, len);
                        } catch (IOException e) {
                            // A write failure, such as a full disk, is error 2; the report goes
                            // out before the finally block closes both streams.
                            finishError(2, httpCode);
                            return;
                        }
                        position += len;
                        // position counts from the range start, so in the resume above the first
                        // full chunk reports 1000 + 8192.
                        mCallback.onProgress(mRequest, position, total);
                    }
                } finally {
                    in.close();
                    file.close();
                }
                mTasks.remove(mIndex);
                // A cancel that broke the loop still comes here and is reported as onCancel rather
                // than success.
                if (mCancelled) {
                    mCallback.onCancel(mRequest);
                } else {
                    mCallback.onSuccess(mRequest);
                }
            } catch (SocketTimeoutException e) {
                // This catch must come before the IOException one because SocketTimeoutException
                // is a subclass; timeouts while reading the status or the body become 9.
                finishError(9, httpCode);
            } catch (IOException e) {
                // Any other I/O failure, including one from closing the streams, is error 11.
                finishError(11, httpCode);
            } finally {
                // disconnect runs on every path, including the early returns.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void finishError(int errCode, int httpCode) {
            mTasks.remove(mIndex);
            // Once a cancel has been requested, any failure is reported as onCancel and is not
            // logged.
            if (mCancelled) {
                mCallback.onCancel(mRequest);
                return;
            }
            SDKLog.e(TAG, "download " + mRequest.url + " failed: " + errCode + ", http " + httpCode);
            mCallback.onError(mRequest, errCode, httpCode);
        }
    }
}
