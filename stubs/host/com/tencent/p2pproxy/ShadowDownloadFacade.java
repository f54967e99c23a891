package com.tencent.p2pproxy;

import com.tencent.httpproxy.record.DownloadRecord;
import com.tencent.httpproxy.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the P2P download proxy library (libp2pproxy.so) behind DownloadFacade's natives.
 * A play (startPlayByVid) or an offline download (startDownload) asks the Java side for the
 * video's vinfo (getVInfo) and then its vkey (getVkey), as the library does; the CGI answers come
 * back through setVInfoXml/setVKeyXml. It then downloads the file over HTTP from the CDN address
 * of the vinfo into the proxy's storage, and reports through pushCallerMessage: play info (204),
 * data connected (206), download finished (205), errors (200/203/207); offline started (309),
 * progress (303), finished (302), error (301).
 */
@Implements(DownloadFacade.class)
public class ShadowDownloadFacade {

    /** Version of this stand-in library. */
    static final String VERSION = "V1.0.0.1";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private static String cacheDir;
    private static String dataDir;
    private static final Map<String, Object> userData = new ConcurrentHashMap<String, Object>();
    private static final Map<Integer, Task> plays = new ConcurrentHashMap<Integer, Task>();
    /** Tasks waiting for a CGI answer, in the order they asked (an answer names only the vid). */
    private static final List<Task> waiting = new CopyOnWriteArrayList<Task>();
    private static final Map<String, DownloadRecord> records = new ConcurrentHashMap<String, DownloadRecord>();
    private static volatile Task current;

    @Implementation
    protected int initNative(String extDir, String intDir, String config) {
        cacheDir = extDir;
        dataDir = intDir;
        return 0;
    }

    @Implementation
    protected byte[] getVersionEx() {
        return VERSION.getBytes(UTF8);
    }

    @Implementation
    protected void setUserDataString(String key, String value) {
        userData.put(key, value);
    }

    @Implementation
    protected void setUserDataInt(String key, int value) {
        userData.put(key, value);
    }

    @Implementation
    protected int startPlayByVid(int requestType, String vid, String format, boolean immediately,
                                 long startTime, long endTime, int taskType, int useOfflineCache) {
        Task task = new Task(nextId.getAndIncrement(), false, requestType, vid, format, cacheDir);
        plays.put(task.id, task);
        current = task;
        task.requestVinfo();
        return task.id;
    }

    @Implementation
    protected boolean startDownload(String vid, String format, String guid, boolean isDRM, boolean autoStart,
                                    int playClipNo, String headUrl, int formatId) {
        Task task = new Task(nextId.getAndIncrement(), true, 2, vid, format, dataDir);
        push(309, bytes(task.recordId), bytes(task.recordInfo()), null, null, null);
        task.requestVinfo();
        return true;
    }

    @Implementation
    protected void stopPlay(int playId) {
        Task task = plays.remove(playId);
        if (task != null) {
            task.stopped = true;
        }
    }

    @Implementation
    protected byte[] buildPlayURLMP4(int playId, boolean realUrl) {
        Task task = plays.get(playId);
        return task == null || task.file == null ? null : bytes("file://" + task.file.getAbsolutePath());
    }

    @Implementation
    protected byte[] getCurrentPlayCDNURL() {
        Task task = current;
        return task == null ? null : bytes(task.cdnUrl);
    }

    @Implementation
    protected long getCurrentOffset(int playId) {
        Task task = plays.get(playId);
        return task == null ? 0 : task.downloaded;
    }

    @Implementation
    protected long getTotalOffset(int playId) {
        Task task = plays.get(playId);
        return task == null ? 0 : task.total;
    }

    @Implementation
    protected int getErrorCode(int playId) {
        Task task = plays.get(playId);
        return task == null ? 0 : task.errorCode;
    }

    @Implementation
    protected DownloadRecord getRecord(String recordId) {
        return records.get(recordId);
    }

    @Implementation
    protected static void setVInfoXml(String vid, String xml, int errCode) {
        Task task = answered(vid, false);
        if (task != null) {
            task.onVinfo(xml, errCode);
        }
    }

    @Implementation
    protected static void setVKeyXml(String vid, String xml, int videoType, int errCode) {
        Task task = answered(vid, true);
        if (task != null) {
            task.onVkey(xml, errCode);
        }
    }

    /** The first task of the vid that waits for its vinfo, or (keyed) for its vkey, taken from the waiting. */
    private static Task answered(String vid, boolean keyed) {
        for (Task task : waiting) {
            if (task.vid.equals(vid) && (task.fileName != null) == keyed && waiting.remove(task)) {
                return task;
            }
        }
        return null;
    }

    /** What the library was last given as user data under the key. */
    public static Object getUserData(String key) {
        return userData.get(key);
    }

    private static void push(int message, Object a1, Object a2, Object a3, Object a4, Object a5) {
        ReflectionHelpers.callStaticMethod(DownloadFacade.class, "pushCallerMessage",
                ClassParameter.from(int.class, message), ClassParameter.from(Object.class, a1),
                ClassParameter.from(Object.class, a2), ClassParameter.from(Object.class, a3),
                ClassParameter.from(Object.class, a4), ClassParameter.from(Object.class, a5));
    }

    private static byte[] bytes(String s) {
        return s == null ? null : s.getBytes(UTF8);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /** One play or offline download: vinfo, vkey, then the file. */
    private static class Task implements Runnable {
        final int id;
        final boolean offline;
        final int requestType;
        final String vid;
        final String format;
        final String dir;
        final String recordId;
        volatile boolean stopped;
        volatile long downloaded;
        volatile long total;
        volatile int errorCode;
        int duration;
        String fileName;
        String cdnUrl;
        File file;

        Task(int id, boolean offline, int requestType, String vid, String format, String dir) {
            this.id = id;
            this.offline = offline;
            this.requestType = requestType;
            this.vid = vid;
            this.format = format;
            this.dir = dir;
            this.recordId = Logger.buildRecordKey(vid, format);
        }

        void requestVinfo() {
            waiting.add(this);
            DownloadFacade.getVInfo(bytes(json("GetVInfo", "requestId", requestId(), "vid", vid, "format", format,
                    "requestType", requestType, "dlType", 1, "isCharge", 0, "isDrm", 0)));
        }

        void onVinfo(String xml, int err) {
            fileName = tag(xml, "fn");
            String base = tag(xml, "url");
            if (err != 0 || fileName == null || base == null) {
                fail(err != 0 ? err : 1, "vinfo", 203);
                return;
            }
            String td = tag(xml, "td");
            duration = td == null ? 0 : (int) Double.parseDouble(td);
            cdnUrl = base + fileName;
            if (!offline) {
                push(204, id, bytes(xml), null, null, null);
            }
            waiting.add(this);
            DownloadFacade.getVkey(bytes(json("GetVkey", "requestId", requestId(), "requestType", requestType,
                    "vid", vid, "formatId", 0, "vt", "", "fileName", fileName)));
        }

        void onVkey(String xml, int err) {
            String key = tag(xml, "key");
            if (err != 0 || key == null) {
                fail(err != 0 ? err : 1, "vkey", 207);
                return;
            }
            cdnUrl = cdnUrl + "?vkey=" + key;
            new Thread(this, "p2p-download-" + id).start();
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(cdnUrl).openConnection();
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    fail(status, "download", 200);
                    return;
                }
                total = conn.getContentLengthLong();
                File folder = new File(dir);
                folder.mkdirs();
                file = new File(folder, fileName);
                if (!offline) {
                    push(206, id, null, null, null, null);
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while (!stopped && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        downloaded += n;
                        if (offline) {
                            int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                            push(303, bytes(recordId), downloaded, percent, total, bytes(""));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (stopped) {
                    return;
                }
                if (offline) {
                    records.put(recordId, new DownloadRecord(DownloadRecord.RECORD_TYPE_OFFLINE, duration));
                    push(302, bytes(recordId), bytes(recordInfo()), null, null, null);
                } else {
                    push(205, id, 1, null, null, null);
                }
            } catch (IOException e) {
                fail(2, "download " + e, 200);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void fail(int code, String reason, int playMessage) {
            errorCode = code;
            if (offline) {
                push(301, bytes(recordId), code, bytes(recordInfo()), null, null);
            } else if (playMessage == 203) {
                push(203, id, code, bytes(reason), null, null);
            } else if (playMessage == 207) {
                push(207, id, null, null, null, null);
            } else {
                push(200, id, code, null, null, null);
            }
        }

        private String requestId() {
            return (offline ? "offline-" : "play-") + id;
        }

        String recordInfo() {
            return json("recordId", recordId, "vid", vid, "format", format, "currentSize", downloaded,
                    "totalSize", total, "path", file == null ? "" : file.getAbsolutePath());
        }
    }

    private static String json(Object... keyValues) {
        try {
            JSONObject o = new JSONObject();
            int i = 0;
            if (keyValues.length % 2 == 1) {
                JSONObject inner = new JSONObject();
                for (i = 1; i < keyValues.length; i += 2) {
                    inner.put((String) keyValues[i], keyValues[i + 1]);
                }
                o.put((String) keyValues[0], inner);
                return o.toString();
            }
            for (; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
