package com.tencent.ktsdk.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in, on 127.0.0.1 over HTTPS, for the carousel's channel server on the licence domain
 * (/i-tvbin/rotate_play/query_channel_list and query_program_in_channel). A run points the licence
 * domain at it (CommonShellAPI.LICENSE_DOMAIN_PROPERTY) and gives it the channels and their
 * programmes; the answers are built from that data: the channel list with an md5sum of its
 * content, and a channel's programmes with the server time (ret 30001 for a channel it does not
 * have). The certificate is the one KtServerStandIn makes this JVM trust.
 */
public class RotateServerStandIn {
    public static final int RET_CHANNEL_NOT_EXIST = 30001;

    private static RotateServerStandIn sInstance;

    private final HttpsServer mServer;
    private final Map<String, JSONObject> mChannels = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONArray> mPrograms = new HashMap<String, JSONArray>();
    private final List<String> mRequests = new ArrayList<String>();
    private long mServerTime = -1;

    /**
     * Starts the server once per JVM (KtServerStandIn.start must have run, for the trust) and
     * checks from the calling thread that it answers. That first request also sets up the JVM's
     * TLS classes on the test's thread: under Robolectric, set up first on a worker thread while
     * this server runs, they failed to initialise.
     */
    public static synchronized RotateServerStandIn start() throws Exception {
        if (sInstance == null) {
            sInstance = new RotateServerStandIn();
            HttpURLConnection http = (HttpURLConnection) new URL("https://" + sInstance.host()
                    + "/i-tvbin/rotate_play/query_channel_list").openConnection();
            if (http.getResponseCode() != 200) {
                throw new IllegalStateException("rotate server stand-in does not answer");
            }
            http.disconnect();
        }
        sInstance.clear();
        return sInstance;
    }

    private RotateServerStandIn() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = RotateServerStandIn.class.getClassLoader().getResourceAsStream("standin-server.p12");
        ks.load(in, "standin".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/i-tvbin/rotate_play/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        mServer.start();
    }

    /** host:port that the licence-domain setting takes. */
    public String host() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void clear() {
        mChannels.clear();
        mPrograms.clear();
        mRequests.clear();
        mServerTime = -1;
    }

    /** Plays the carousel editor: a channel (player 0 auto, 1 system, 2 own) at the end of the list. */
    public synchronized void addChannel(String id, String title, int player) throws Exception {
        mChannels.put(id, new JSONObject().put("channel_id", id).put("title", title).put("player", player)
                .put("pay_list", new JSONArray()).put("tags", new JSONArray()));
        if (!mPrograms.containsKey(id)) {
            mPrograms.put(id, new JSONArray());
        }
    }

    /** Plays the carousel editor: the channel needs this vip bid (bid type 1..3) to be played. */
    public synchronized void channelNeedsPay(String id, int bid, int bidType, String desc) throws Exception {
        mChannels.get(id).getJSONArray("pay_list")
                .put(new JSONObject().put("bid", bid).put("bid_type", bidType).put("bid_desc", desc));
    }

    public synchronized void addTag(String id, String desc) throws Exception {
        mChannels.get(id).getJSONArray("tags").put(new JSONObject().put("tag_desc", desc));
    }

    /** Plays the carousel editor: the channel is taken off. */
    public synchronized void removeChannel(String id) {
        mChannels.remove(id);
        mPrograms.remove(id);
    }

    /** Plays the carousel schedule: a programme of the channel starting at playTime (epoch s). */
    public synchronized void addProgram(String channelId, String vid, String cid, String title, long durationSec,
            long playTime, int drm) throws Exception {
        mPrograms.get(channelId).put(new JSONObject().put("vid", vid).put("cid", cid).put("title", title)
                .put("duration", durationSec).put("play_time", playTime).put("drm", drm));
    }

    /** The server's clock (epoch s); by default the real one. */
    public synchronized void setServerTime(long epochSec) {
        mServerTime = epochSec;
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> q = query(query);
            JSONObject answer;
            synchronized (this) {
                mRequests.add(path + (query == null ? "" : "?" + query));
                if (path.endsWith("/query_channel_list")) {
                    answer = channelList();
                } else if (path.endsWith("/query_program_in_channel")) {
                    answer = programs(q.get("channel_id"));
                } else {
                    answer = result(404, null);
                }
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private JSONObject channelList() throws Exception {
        JSONArray channels = new JSONArray();
        for (JSONObject c : mChannels.values()) {
            channels.put(c);
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder sum = new StringBuilder();
        for (byte b : md5.digest(channels.toString().getBytes(StandardCharsets.UTF_8))) {
            sum.append(String.format("%02x", b));
        }
        return result(0, new JSONObject().put("md5sum", sum.toString()).put("channels", channels));
    }

    private JSONObject programs(String channelId) throws Exception {
        if (channelId == null || !mChannels.containsKey(channelId)) {
            return result(RET_CHANNEL_NOT_EXIST, null);
        }
        long now = mServerTime >= 0 ? mServerTime : System.currentTimeMillis() / 1000;
        return result(0, new JSONObject().put("server_time", now).put("programs", mPrograms.get(channelId)));
    }

    private static JSONObject result(int ret, JSONObject data) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("ret", ret).put("msg", ret == 0 ? "" : "error"))
                .put("data", data == null ? new JSONObject() : data);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                map.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
