/*
 * Keeps HTTP cookies in a two-level in-memory map (domain, then cookie name) and mirrors the
 * persistent ones into a private SharedPreferences file as hex-encoded, Java-serialized
 * SerializableCookie values. The constructor reloads unexpired entries from that file. add checks
 * a cookie's domain and files it through storeCookie, and get returns the matching live cookies,
 * placing first any cookies built from the session's cookie string for configured URL prefixes.
 * Nothing reaches the file until saveToPrefs rewrites it from memory; clearCookies and removeAll
 * wipe both copies.
 */
package com.tencent.ads.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ads.service.AdSessionManager;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;
import com.tencent.tads.utility.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentCookieStore implements CookieStore
{
    private final SharedPreferences prefs;
    /**
     * The outer key is the domain as stored, possibly with a leading dot, and the inner key is the
     * cookie name. Two cookies with the same domain and name but different paths therefore
     * overwrite each other. Concurrent maps let get and saveToPrefs remove expired entries while
     * iterating.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, ExpiringCookie>> cookieMap;

    public PersistentCookieStore()
    {
        // Utils.CONTEXT is used when set; the application context is only the fallback.
        Context context = Utils.CONTEXT;
        if(context == null)
        {
            context = AppInfo.getApplication().getApplicationContext();
        }
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("ad.CookiePrefsFile", 0);
        cookieMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, ExpiringCookie>>();

        // Entries that are not strings, fail to decode, have expired or lack a domain are skipped.
        // They stay in the file until the next saveToPrefs or clearCookies.
        Map<String, ?> prefsMap = prefs.getAll();
        if(prefsMap != null)
        {
            for (Map.Entry<String, ?> entry : prefsMap.entrySet())
            {
                Object entryVal = entry.getValue();
                if(entryVal != null && (entryVal instanceof String))
                {
                    SerializableCookie serializableCookie = decodeCookie((String) entryVal);
                    if(serializableCookie != null)
                    {
                        HttpCookie httpCookie = serializableCookie.getCookie();
                        Date expiry = serializableCookie.getExpiry();

                        int result = expiry.compareTo(new Date());
                        if (result > 0)
                        {
                            if(httpCookie != null)
                            {
                                String domain = httpCookie.getDomain();
                                if(domain != null)
                                {
                                    ConcurrentHashMap<String, ExpiringCookie> map = cookieMap
                                            .get(domain);
                                    if(map == null)
                                    {
                                        map = new ConcurrentHashMap<String, ExpiringCookie>();
                                        cookieMap.put(domain, map);
                                    }
                                    // The prefs key is not reused: the cookie is refiled by its
                                    // own domain and name, the same layout storeCookie builds.
                                    map.put(httpCookie.getName(), new ExpiringCookie(httpCookie, expiry));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Files the cookie under its domain as given, with no host check; add does that check first. A
     * live cookie replaces a same-named one in that domain, while an already expired one (for
     * example max-age 0) deletes it. Example: max-age 3600 gives an expiry of now plus 3,600,000
     * ms.
     */
    public void storeCookie(HttpCookie httpCookie)
    {
        String domain = httpCookie.getDomain();
        ConcurrentHashMap<String, ExpiringCookie> map = cookieMap.get(domain);
        if(map == null)
        {
            map = new ConcurrentHashMap<String, ExpiringCookie>();
            cookieMap.put(domain, map);
        }
        // A session cookie (max-age -1) lasts as long as the process keeps the store.
        Date expiry = httpCookie.getMaxAge() < 0 ? new Date(Long.MAX_VALUE) : new Date(System.currentTimeMillis()+httpCookie.getMaxAge()*1000);
        if (!httpCookie.hasExpired())
        {
            map.put(httpCookie.getName(), new ExpiringCookie(httpCookie, expiry));
        }
        else
        {
            map.remove(httpCookie.getName());
        }
    }

    /**
     * commit writes synchronously, so the file is emptied before the in-memory map is.
     */
    public void clearCookies()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        cookieMap.clear();
    }

    @Override
    public List<HttpCookie> getCookies()
    {
        return null;
    }

    /**
     * Returns the serialized bytes as uppercase hex, or null when the cookie is null or
     * serialization throws.
     */
    protected String encodeCookie(SerializableCookie cookie)
    {
        String encoded = null;
        if (cookie != null)
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try
            {
                ObjectOutputStream outputStream = new ObjectOutputStream(os);
                outputStream.writeObject(cookie);
            }
            catch (Exception e)
            {
                return encoded;
            }
            encoded = bytesToHex(os.toByteArray());
        }
        return encoded;
    }

    /**
     * Reverses encodeCookie. Any failure, such as an odd-length string that makes hexToBytes read
     * past the end or a stream holding another type, is logged and yields null, so the constructor
     * skips that entry.
     */
    protected SerializableCookie decodeCookie(String cookieStr)
    {
        SerializableCookie cookie = null;
        try
        {
            byte[] bytes = hexToBytes(cookieStr);

            ByteArrayInputStream is = new ByteArrayInputStream(bytes);
            ObjectInputStream inputStream = new ObjectInputStream(is);

            cookie = (SerializableCookie)inputStream.readObject();
        }
        catch (Exception e)
        {
            SLog.d("PersistentCookieStore" , "decodeCookie failed");
        }

        return cookie;
    }

    /**
     * Two zero-padded hex digits per byte: byte -1 becomes v 255 and "FF", and byte 10 becomes "0"
     * plus "a", uppercased to "0A".
     */
    protected String bytesToHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte element : bytes)
        {
            int v = element & 0xff;
            if (v < 16)
            {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reads digit pairs high nibble first: "0A" gives (0 << 4) + 10 = 10. With an odd length the
     * last pair reads one character past the end and throws.
     */
    protected byte[] hexToBytes(String hexString)
    {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte)((Character.digit(hexString.charAt(i), 16) << 4) + Character
                    .digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    @Override
    public void add(URI uri, HttpCookie httpCookie)
    {
        if(uri != null && httpCookie != null)
        {
            String host = uri.getHost();
            if(!TextUtils.isEmpty(host))
            {
                String domain = httpCookie.getDomain();
                // A cookie is kept only when its domain is empty or domain-matches the request
                // host. Otherwise it is dropped without notice.
                if(TextUtils.isEmpty(domain) || domainMatches(domain, host))
                {
                    if(TextUtils.isEmpty(domain))
                    {
                        // A cookie with no domain is filed under the exact request host, so later
                        // lookups find it by domain match.
                        httpCookie.setDomain(host);
                    }
                    storeCookie(httpCookie);
                }
            }
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public List<HttpCookie> get(URI uri)
    {
        List<HttpCookie> list2Return = new ArrayList<HttpCookie>();
        if(uri != null)
        {
            String host = uri.getHost();
            if(!TextUtils.isEmpty(host))
            {
                // 先将配置中的cookie信息放进去
                List<HttpCookie> configCookies = getCookiesFromConfig(uri.toString());
                if(configCookies != null)
                {
                    list2Return.addAll(configCookies);
                }

                Set<String> domainSet = cookieMap.keySet();
                for(String domain : domainSet)
                {
                    // Domain keys must equal the host or be a dot-bounded suffix of it.
                    if(host != null && domainMatches(domain, host))
                    {
                        Set<Map.Entry<String, ExpiringCookie>> cookieSet = cookieMap
                                .get(domain).entrySet();
                        for(Map.Entry<String, ExpiringCookie> entry : cookieSet)
                        {
                            if(entry != null)
                            {
                                ExpiringCookie expiringCookie = entry.getValue();
                                if(expiringCookie != null)
                                {
                                    HttpCookie cookie = expiringCookie.getCookie();
                                    if(cookie != null)
                                    {
                                        String key = entry.getKey();
                                        Date date = expiringCookie.getExpiry();
                                        int result = date.compareTo(new Date());
                                        if (result > 0)
                                        {
                                            list2Return.add(cookie);
                                        }
                                        else
                                        {
                                            // Removing from the inner ConcurrentHashMap while
                                            // iterating its entry set does not throw
                                            // ConcurrentModificationException.
                                            cookieMap.get(domain).remove(key);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list2Return;
    }

    /**
     * Adds cookies only for URLs starting with one of the three ImpressionConfig prefixes. The
     * session cookie string is split on semicolons and each piece is parsed by HttpCookie.parse.
     * If any piece throws (parse rejects malformed input with IllegalArgumentException), the whole
     * result is null rather than a partial list; an empty cookie string also gives null.
     */
    private List<HttpCookie> getCookiesFromConfig(String getUrl)
    {
        if(getUrl == null)
        {
            return null;
        }

        if (!(getUrl.startsWith(ImpressionConfig.getInstance().getFirstUrlPrefix())
                || getUrl.startsWith(ImpressionConfig.getInstance().getSecondUrlPrefix())
                || getUrl.startsWith(ImpressionConfig.getInstance().getThirdUrlPrefix())))
        {
            return null;
        }

        String cookieString = AdSessionManager.getInstance().getCookieString();
        try{
            if(!TextUtils.isEmpty(cookieString))
            {
                List<HttpCookie> cookies = new ArrayList<HttpCookie>();
                String[] entries = cookieString.split(";");
                for(String entry : entries)
                {
                    if(!TextUtils.isEmpty(entry))
                    {
                        List<HttpCookie> parsedCookies = HttpCookie.parse(entry);
                        if(parsedCookies != null)
                        {
                            cookies.addAll(parsedCookies);
                        }
                    }
                }
                return cookies;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The domain matches when the host equals it without its leading dot, or ends with a dot plus
     * that bare domain whose inner dot is neither first nor last. Example: ".y.z" and host "x.y.z"
     * give bare "y.z" and dot 1, so the host ends with ".y.z" and matches. "z" has no dot, so it
     * matches only host "z".
     */
    private static boolean domainMatches(String domain, String host)
    {
        String bare = domain.startsWith(".") ? domain.substring(1) : domain;
        if (host.equals(bare))
        {
            return true;
        }
        int dot = bare.indexOf('.');
        return dot > 0 && dot < bare.length() - 1 && host.endsWith("." + bare);
    }

    @Override
    public List<URI> getURIs()
    {
        return null;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie)
    {
        boolean result = false;
        String host = uri.getHost();
        Set<String> domainSet = cookieMap.keySet();
        for(String domain : domainSet)
        {
            if(host.endsWith(domain))
            {
                if(cookieMap.get(domain) != null)
                {
                    cookieMap.get(domain).remove(cookie.getName());
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean removeAll()
    {
        // Worked out before clearing, so the result reports whether memory or the file held
        // anything.
        boolean changed = !cookieMap.isEmpty() || !prefs.getAll().isEmpty();
        clearCookies();
        return changed;
    }

    /**
     * Puts every unexpired cookie that has a max-age under the key domain + name and prunes
     * expired ones from memory. Android applies editor.clear() before the puts on commit whatever
     * the call order, so the file ends up holding exactly these entries. Does nothing when the map
     * is empty.
     */
    public void saveToPrefs()
    {
        if(prefs != null && cookieMap != null && !cookieMap.isEmpty())
        {
            SharedPreferences.Editor editor = prefs.edit();
            Set<String> domainSet = cookieMap.keySet();
            for(String domain : domainSet)
            {
                Set<Map.Entry<String, ExpiringCookie>> cookieSet = cookieMap.get(domain).entrySet();
                for(Map.Entry<String, ExpiringCookie> entry : cookieSet)
                {
                    if(entry != null)
                    {
                        String key = entry.getKey();
                        ExpiringCookie expiringCookie = entry.getValue();
                        if(expiringCookie != null)
                        {
                            HttpCookie cookie = expiringCookie.getCookie();
                            if(cookie != null)
                            {
                                Date date = expiringCookie.getExpiry();
                                int result = date.compareTo(new Date());
                                if (result > 0)
                                {
                                    // Session cookies (max-age -1) stay in memory only.
                                    if (cookie.getMaxAge() >= 0)
                                    {
                                        // The saved expiry is the absolute date from storeCookie,
                                        // which the constructor compares with the time of the next
                                        // load.
                                        editor.putString(domain+key, encodeCookie(new SerializableCookie(cookie, date)));
                                    }
                                }
                                else
                                {
                                    cookieMap.get(domain).remove(key);
                                }
                            }
                        }
                    }
                }
            }
            editor.clear();
            editor.commit();
        }
    }
}
