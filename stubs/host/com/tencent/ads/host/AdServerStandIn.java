package com.tencent.ads.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the ad service (ad server, report and monitor server) on 127.0.0.1. The run gives
 * it the ads to serve (orders, durations, click URLs) and the videos' durations; it answers the ad
 * XML request with them and records every request it gets: the ad request, the report pings of
 * the XML, the clicks and the SDK's monitor reports.
 */
public class AdServerStandIn {

    /** One ad order as the run defines it. */
    public static class Ad {
        final long oid;
        final int durationMs;
        final String clickUrl;
        final String type;

        Ad(long oid, int durationMs, String clickUrl, String type) {
            this.oid = oid;
            this.durationMs = durationMs;
            this.clickUrl = clickUrl;
            this.type = type;
        }
    }

    /** One request received: path, query and body. */
    public static class Hit {
        public final String path;
        public final String query;
        public final String body;

        Hit(String path, String query, String body) {
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Ad> ads = new CopyOnWriteArrayList<Ad>();
    private final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
    private final List<String[]> tadOrders = new CopyOnWriteArrayList<String[]>();
    private final Map<String, Integer> videoDurations = new ConcurrentHashMap<String, Integer>();
    /** The empty order (order id 1 in the XML, as the ad service marks "no ad"). */
    private static final Ad EMPTY = new Ad(1, 0, null, "");
    private volatile boolean badXml;
    private volatile int delayMs;

    public AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AdServerStandIn");
                t.setDaemon(true);
                return t;
            }
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A video ad: order id, length and where a click leads. */
    public void addAd(long oid, int durationMs, String clickUrl) {
        ads.add(new Ad(oid, durationMs, clickUrl, ""));
    }

    /** An order of an app ad place ("poster", "banner", "stream", "splash"...) and its page. */
    public void addTadOrder(String loc, String oid, String pageUrl) {
        tadOrders.add(new String[] {loc, oid, pageUrl});
    }

    /** An empty order: the server has no ad for the video, but counts the slot. */
    public void addEmptyAd() {
        ads.add(EMPTY);
    }

    /** The length of a video (by vid), in seconds, that the ad XML gives. */
    public void setVideoDuration(String vid, int seconds) {
        videoDurations.put(vid, seconds);
    }

    /** Answers the ad request with text that is not XML. */
    public void answerBadXml() {
        badXml = true;
    }

    /** Answers the ad request only after this many ms. */
    public void delayAnswers(int ms) {
        delayMs = ms;
    }

    public List<Hit> hits(String path) {
        List<Hit> list = new ArrayList<Hit>();
        for (Hit hit : hits) {
            if (hit.path.equals(path)) {
                list.add(hit);
            }
        }
        return list;
    }

    /** The first hit on the path whose query contains the text, waiting up to timeoutMs. */
    public Hit await(String path, String queryPart, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Hit hit : hits(path)) {
                if (hit.query.contains(queryPart)) {
                    return hit;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readAll(exchange.getRequestBody());
        hits.add(new Hit(path, exchange.getRequestURI().getRawQuery(), body));
        byte[] answer = new byte[0];
        if ("/xml".equals(path)) {
            if (delayMs > 0) {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String xml = query.contains("otype=tad") ? tadXml(query) : adXml(query);
            answer = (badXml ? "<root><adList><item>" : xml).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The app ad place orders of the place asked ("loc=..."), with their ping URLs. */
    private String tadXml(String query) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        for (String[] order : tadOrders) {
            if (query.contains("loc=" + order[0])) {
                String ping = url("/tadping") + "?oid=" + order[1] + "&amp;act=";
                sb.append("<order><oid>").append(order[1]).append("</oid><url>").append(order[2]).append("</url>")
                        .append("<exposure>").append(ping).append("exposure</exposure>")
                        .append("<click>").append(ping).append("click</click>")
                        .append("<mind>").append(ping).append("mind</mind></order>");
            }
        }
        return sb.append("</root>").toString();
    }

    /** The ad XML of the ads given, each with its exposure (0 s) and 5 s progress pings, for the
     *  video asked ("vid=...") with its duration (0 when the run gave none). */
    private String adXml(String query) {
        String vid = "";
        for (String param : query.split("&")) {
            if (param.startsWith("vid=")) {
                vid = param.substring(4);
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
        sb.append("<adLoc><duration>").append(videoDurations.getOrDefault(vid, 0)).append("</duration><isvip>0</isvip>")
                .append("<aid>7001</aid><oaid>7002</oaid><vid2aid>3</vid2aid></adLoc>");
        sb.append("<adGetv><merged>1</merged><oid2url>2</oid2url><id>2</id><br>300</br></adGetv><adList>");
        for (Ad ad : ads) {
            String ping = url("/ping") + "?oid=" + ad.oid + "&amp;t=";
            sb.append("<item><order_id>").append(ad.oid).append("</order_id>");
            sb.append("<duration>").append(ad.durationMs).append("</duration>");
            sb.append("<type>").append(ad.type).append("</type>");
            if (ad.clickUrl != null) {
                sb.append("<link>").append(ad.clickUrl.replace("&", "&amp;")).append("</link>");
                sb.append("<reportUrl>").append(url("/click")).append("?oid=").append(ad.oid)
                        .append("</reportUrl><ReportTime>0</ReportTime>");
            }
            sb.append("<image>");
            if (ad != EMPTY) {
                sb.append("<vid>ad").append(ad.oid).append("</vid><cs>1024</cs><url>").append(url("/video/ad"))
                        .append(ad.oid).append(".mp4</url>");
            }
            sb.append("</image><reportUrlSDK>");
            sb.append("<reportitem><url>").append(ping).append("0</url><reporttime>0</reporttime></reportitem>");
            if (ad != EMPTY) {
                sb.append("<reportitem><url>").append(ping).append("5</url><reporttime>5</reporttime></reportitem>");
            }
            sb.append("</reportUrlSDK></item>");
        }
        sb.append("</adList></root>");
        return sb.toString();
    }
}
