package com.tencent.httpproxy.host;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.httpproxy.DownloadProxyManager;
import com.tencent.httpproxy.utils.DeviceUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the video platform's CGI servers and CDN on 127.0.0.1: /getvinfo answers a
 * published video's file name, size, duration, CDN address and the formats it is published in (the served one first: the
 * asked one, else one the video has); /getvkey hands out a key for a file; /video/FILE serves the file's bytes to a
 * request that carries a key handed out for it.
 * Unknown videos and files get 404, a wrong key 403. The run points the app's proxy setting
 * "httpproxy_config" at it (see {@link #start(Context)}).
 */
public class VideoCgiServer {

    private static VideoCgiServer instance;

    private final HttpServer server;
    private final Map<String, Video> videosByFile = new ConcurrentSkipListMap<String, Video>();
    private final Map<String, String> filesByKey = new ConcurrentHashMap<String, String>();

    private static class Video {
        final String vid;
        final String format;
        final String fileName;
        final byte[] data;
        final int durationSeconds;

        Video(String vid, String format, String fileName, byte[] data, int durationSeconds) {
            this.vid = vid;
            this.format = format;
            this.fileName = fileName;
            this.data = data;
            this.durationSeconds = durationSeconds;
        }
    }

    /**
     * The server of this run, started on first use. The app's proxy setting points here: saved,
     * for the proxy's start to read, and applied, for a proxy started by an earlier test's app.
     */
    public static synchronized VideoCgiServer start(Context app) throws IOException {
        if (instance == null) {
            instance = new VideoCgiServer();
        }
        DeviceUtil.saveConfig(app, instance.serverConfig());
        DownloadProxyManager.setServerConfig(instance.serverConfig());
        return instance;
    }

    private VideoCgiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "video-cgi-server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.createContext("/getvinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex);
                Video v = videosByFile.get(fileName(q.get("vid"), q.get("format")));
                for (Video o : videosByFile.values()) {
                    if (v == null && o.vid.equals(q.get("vid"))) {
                        v = o;
                    }
                }
                if (v == null) {
                    send(ex, 404, "<root><em>404</em><msg>no such video</msg></root>".getBytes("UTF-8"));
                    return;
                }
                StringBuilder fl = new StringBuilder("<fi><name>" + v.format + "</name></fi>");
                for (Video o : videosByFile.values()) {
                    if (o.vid.equals(v.vid) && o != v) {
                        fl.append("<fi><name>").append(o.format).append("</name></fi>");
                    }
                }
                send(ex, 200, ("<root><fl>" + fl + "</fl><vl><vi><vid>" + v.vid + "</vid><fn>" + v.fileName + "</fn><fs>"
                        + v.data.length + "</fs><td>" + v.durationSeconds + "</td><ul><ui><url>" + baseUrl()
                        + "/video/</url></ui></ul></vi></vl></root>").getBytes("UTF-8"));
            }
        });
        server.createContext("/getvkey", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String file = query(ex).get("filename");
                if (file == null || !videosByFile.containsKey(file)) {
                    send(ex, 404, "<root><em>404</em><msg>no such file</msg></root>".getBytes("UTF-8"));
                    return;
                }
                String key = UUID.randomUUID().toString().replace("-", "");
                filesByKey.put(key, file);
                send(ex, 200, ("<root><key>" + key + "</key><filename>" + file + "</filename></root>").getBytes("UTF-8"));
            }
        });
        server.createContext("/video/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String file = ex.getRequestURI().getPath().substring("/video/".length());
                Video v = videosByFile.get(file);
                String key = query(ex).get("vkey");
                if (v == null) {
                    send(ex, 404, new byte[0]);
                } else if (key == null || !file.equals(filesByKey.get(key))) {
                    send(ex, 403, new byte[0]);
                } else {
                    send(ex, 200, v.data);
                }
            }
        });
        server.start();
    }

    /** The platform publishes a video: its file can then be looked up, keyed and fetched. */
    public void publishVideo(String vid, String format, byte[] data, int durationSeconds) {
        String file = fileName(vid, format);
        videosByFile.put(file, new Video(vid, format, file, data, durationSeconds));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The proxy's server config pointing its vinfo and vkey CGIs here. */
    public String serverConfig() {
        return "{\"httpproxy_config\":{\"CgiRetryTime\":1,\"CgiRequestTimeout\":5000,"
                + "\"vinfo_cgi_host\":\"" + baseUrl() + "/getvinfo\",\"vkey_cgi_host\":\"" + baseUrl() + "/getvkey\"}}";
    }

    private static String fileName(String vid, String format) {
        return vid + "." + format + ".mp4";
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
