package com.tencent.ktsdk.host;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in, on 127.0.0.1, for the servers the TV SDK talks to: GUID, ticket (skey), log upload,
 * and the sign-in/vip servers. One port speaks both HTTPS and plain HTTP (the first byte of a
 * connection tells which), as the SDK reaches the same host both ways. A run points the SDK at it
 * through the setting ConfigDataMng.HOST_PROPERTY. The vip server answers "not a vip" for every
 * account; the static methods play the account server's side (a user signs in, a token expires).
 */
public class KtServerStandIn {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static KtServerStandIn sInstance;

    private final ServerSocket mServer;
    private final SSLContext mSsl;
    private final Map<String, String> mGuidSecrets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mSkeys = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mVideoUsers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, int[]> mVideoBids = new ConcurrentHashMap<String, int[]>();
    private final Map<String, CyclicBarrier> mSlowChecks = new ConcurrentHashMap<String, CyclicBarrier>();
    private final List<String> mUploadedLogs = new ArrayList<String>();
    private final List<String> mPlainPaths = new CopyOnWriteArrayList<String>();

    /** Starts the server once per JVM, trusted by this JVM's HTTPS, and returns it. */
    public static synchronized KtServerStandIn start() throws Exception {
        if (sInstance == null) {
            sInstance = new KtServerStandIn();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sInstance.mSsl.getSocketFactory());
        return sInstance;
    }

    private KtServerStandIn() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = KtServerStandIn.class.getClassLoader().getResourceAsStream("standin-server.p12");
        ks.load(in, "standin".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ks);
        mSsl = SSLContext.getInstance("TLS", "SunJSSE");
        mSsl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "KtServerStandIn");
        t.setDaemon(true);
        t.start();
    }

    /** host:port that the SDK setting takes. */
    public String host() {
        return "127.0.0.1:" + mServer.getLocalPort();
    }

    public String secretOf(String guid) {
        return mGuidSecrets.get(guid);
    }

    public String skeyOf(String id) {
        return mSkeys.get(id);
    }

    /** The paths asked for over plain HTTP. */
    public List<String> plainPaths() {
        return mPlainPaths;
    }

    public synchronized List<String> uploadedLogs() {
        return new ArrayList<String>(mUploadedLogs);
    }

    /** Plays the account server: a video-account user with this vuid, vtoken and access token. */
    public void addVideoUser(long vuid, String vtoken, String accessToken) {
        mVideoUsers.put(String.valueOf(vuid), vtoken + "|" + accessToken);
    }

    /** Plays the account server: a signed-in QQ user with this token. */
    public void addToken(String openid, String accessToken) {
        mTokens.put(accessToken, openid);
    }

    /** Plays the account server: the token expires. */
    public void expireToken(String accessToken) {
        mTokens.remove(accessToken);
    }

    /** Plays a slow account server: the next check of this token meets the run at the barrier when
     *  it arrives, and is answered when the run meets it there again. */
    public void slowTokenCheck(String accessToken, CyclicBarrier barrier) {
        mSlowChecks.put(accessToken, barrier);
    }

    /** Plays the video catalogue: the vip bids a cid needs. */
    public void setVideoBids(String cid, int... bids) {
        mVideoBids.put(cid, bids);
    }

    private void acceptLoop() {
        while (true) {
            try {
                final Socket s = mServer.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket raw) {
        try {
            InputStream rawIn = raw.getInputStream();
            int first = rawIn.read();
            if (first < 0) {
                raw.close();
                return;
            }
            ByteArrayInputStream consumed = new ByteArrayInputStream(new byte[]{(byte) first});
            Socket s = raw;
            InputStream in;
            if (first == 0x16) {
                SSLSocket ssl = (SSLSocket) mSsl.getSocketFactory().createSocket(raw, consumed, true);
                ssl.setUseClientMode(false);
                s = ssl;
                in = new BufferedInputStream(ssl.getInputStream());
            } else {
                in = new BufferedInputStream(new SequenceInputStream(consumed, rawIn));
            }
            String requestLine = readLine(in);
            if (requestLine == null) {
                s.close();
                return;
            }
            int length = 0;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            int off = 0;
            while (off < length) {
                int n = in.read(body, off, length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> q = query(target);
            if (s == raw) {
                mPlainPaths.add(path);
            }
            String type = "application/json";
            String answer;
            if (path.startsWith("/i-tvbin/pay/tpl")) {
                type = "text/html";
                answer = "<html><body>" + q.get("page") + "</body></html>";
            } else {
                answer = answer(path, q, new String(body, StandardCharsets.UTF_8)).toString();
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
            s.close();
        } catch (Exception e) {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
        }
    }

    private JSONObject answer(String path, Map<String, String> q, String body) throws Exception {
        if ("/pivos-tvbin/auth/get_guid".equals(path)) {
            if ("4".equals(q.get("flag"))) {
                return result(mGuidSecrets.containsKey(q.get("guid")) ? 0 : 1, null);
            }
            String guid = randomHex(16);
            String secret = randomHex(8);
            mGuidSecrets.put(guid, secret);
            return result(0, new JSONObject().put("guid", guid).put("guid_secret", secret));
        }
        if ("/pivos-tvbin/auth/get_tvskey".equals(path)) {
            String[] t = TicketCodec.parseClientTicket(q.get("ticket_client"));
            String guid = q.get("guid");
            if (t == null || !t[0].equals(guid) || !t[1].equals(mGuidSecrets.get(guid))) {
                return result(1, new JSONObject().put("sys_time", System.currentTimeMillis() / 1000));
            }
            String skey = randomHex(12);
            mSkeys.put(guid, skey);
            return result(0, new JSONObject().put("ticket_server", TicketCodec.serverTicket(skey, t[2], guid))
                    .put("expires", 3600));
        }
        if ("/i-tvbin/open/get_sesskey".equals(path)) {
            String[] t = TicketCodec.parseClientTicket(q.get("ticket_client"));
            String vuid = q.get("vuid");
            String user = mVideoUsers.get(vuid);
            if (t == null || user == null || !t[0].equals(vuid) || !user.equals(t[1] + "|" + q.get("access_token"))) {
                return result(1, new JSONObject().put("sys_time", System.currentTimeMillis() / 1000));
            }
            String skey = randomHex(12);
            mSkeys.put(vuid, skey);
            return result(0, new JSONObject().put("ticket_server", TicketCodec.serverTicket(skey, t[2], vuid))
                    .put("expire_in", 7200));
        }
        if ("/pivos-tvbin/log/upload_log".equals(path)) {
            synchronized (this) {
                mUploadedLogs.add(body);
            }
            return result(0, null);
        }
        if ("/i-tvbin/open/get_vip_info".equals(path)) {
            if (!mTokens.containsKey(q.get("access_token"))) {
                return new JSONObject().put("ret", 100031);
            }
            JSONArray infos = new JSONArray();
            infos.put(new JSONObject().put("vip_bid", 1).put("vip", 0).put("start", 0).put("end", 0));
            return new JSONObject().put("ret", 0).put("vipInfos", infos);
        }
        if ("/i-tvbin/open/get_video_bids".equals(path)) {
            int[] bids = mVideoBids.get(q.get("cid"));
            if (bids == null) {
                return new JSONObject().put("ret", 1);
            }
            JSONArray arr = new JSONArray();
            for (int b : bids) {
                arr.put(b);
            }
            return new JSONObject().put("ret", 0).put("need_bids", arr);
        }
        if ("/i-tvbin/open/refresh_token".equals(path)) {
            String openid = mTokens.get(q.get("access_token"));
            if (openid == null || !openid.equals(q.get("openid"))) {
                return new JSONObject().put("ret", 1);
            }
            return new JSONObject().put("ret", 0).put("access_token", q.get("access_token"));
        }
        if ("/i-tvbin/open/check_token".equals(path)) {
            CyclicBarrier slow = mSlowChecks.remove(q.get("access_token"));
            if (slow != null) {
                slow.await(15, TimeUnit.SECONDS);
                slow.await(15, TimeUnit.SECONDS);
            }
            return new JSONObject().put("ret", 0).put("expired", mTokens.containsKey(q.get("access_token")) ? 0 : 1);
        }
        return result(404, null);
    }

    private static JSONObject result(int ret, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("result", new JSONObject().put("ret", ret));
        json.put("data", data == null ? new JSONObject() : data);
        return json;
    }

    private static Map<String, String> query(String target) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        int idx = target.indexOf('?');
        if (idx < 0) {
            return map;
        }
        for (String kv : target.substring(idx + 1).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                map.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return TicketCodec.hex(b);
    }
}
