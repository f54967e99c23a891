package com.tencent.qqconnect.tv.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the song servers that the songs' URLs point at: a local HTTP server on 127.0.0.1
 * that serves the files a run puts on it, whole or by Range, and remembers the requests it got.
 */
public class SongServer {

    private static HttpServer server;
    private static final Map<String, byte[]> songs = new HashMap<String, byte[]>();
    private static final List<String> requests = new ArrayList<String>();

    /** Serves data at path; returns its URL. */
    public static synchronized String put(String path, byte[] data) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.start();
        }
        songs.put(path, data);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Requests received so far, as "path range" ("-" without a Range header). */
    public static synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /**
     * Stops outside the lock: HttpServer.stop waits for the dispatcher, which may be serving a
     * request that needs the lock.
     */
    public static void stop() {
        HttpServer running;
        synchronized (SongServer.class) {
            running = server;
            server = null;
            songs.clear();
            requests.clear();
        }
        if (running != null) {
            running.stop(0);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] data;
        synchronized (SongServer.class) {
            requests.add(path + " " + (range == null ? "-" : range));
            data = songs.get(path);
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0;
        int end = data.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            start = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && parts[1].trim().length() > 0) {
                end = Math.min(end, Integer.parseInt(parts[1].trim()));
            }
            if (start > end) {
                exchange.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, end - start + 1);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(data, start, end - start + 1);
        } catch (IOException e) {
            // the client hung up (a cancelled download)
        } finally {
            exchange.close();
        }
    }
}
