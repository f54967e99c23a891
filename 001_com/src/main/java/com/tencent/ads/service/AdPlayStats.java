/*
 * Keeps ad play statistics in memory and persists them to shared preferences: today's play count,
 * the last play time overall, and the last play time of each order id. The constructor loads
 * everything once, including the per-order entries kept under prefixed keys. The mutators change
 * only memory, so save must be called to persist them. The daily count resets lazily when the date
 * string changes.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ads.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What ads played: the count today, the last play time, and the last play time of each order
 * (prefs "ad_play_stats").
 */
public class AdPlayStats {
    private static final String PREFS = "ad_play_stats";
    private static final String KEY_DAY = "day";
    private static final String KEY_COUNT = "count";
    private static final String KEY_LAST = "last";
    private static final String OID_PREFIX = "oid_";

    private static AdPlayStats instance;

    private String day;
    private int playedCount;
    private long lastPlayTime;
    private final ConcurrentHashMap<Long, Long> oidPlayTimes = new ConcurrentHashMap<Long, Long>();

    private AdPlayStats() {
        SharedPreferences prefs = prefs();
        day = prefs.getString(KEY_DAY, today());
        playedCount = prefs.getInt(KEY_COUNT, 0);
        lastPlayTime = prefs.getLong(KEY_LAST, 0L);
        // Per-order times are stored as "oid_" plus the id; an entry whose suffix is not a number
        // or whose value is not a long is skipped.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(OID_PREFIX) && entry.getValue() instanceof Long) {
                try {
                    oidPlayTimes.put(Long.parseLong(entry.getKey().substring(OID_PREFIX.length())), (Long) entry.getValue());
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    public static synchronized AdPlayStats getInstance() {
        if (instance == null) {
            instance = new AdPlayStats();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return Utils.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Ads played today; the count starts again each day. */
    public synchronized int getPlayedCount() {
        // When the stored yyyyMMdd string differs from today's, the day is replaced and the count
        // starts again at 0 before it is returned.
        if (!today().equals(day)) {
            day = today();
            playedCount = 0;
        }
        return playedCount;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public long getLastPlayTime(long oid) {
        Long time = oidPlayTimes.get(oid);
        return time == null ? 0L : time;
    }

    /**
     * Only memory is updated; the time is the wall clock in milliseconds.
     */
    public void recordPlayed(long oid) {
        long now = System.currentTimeMillis();
        oidPlayTimes.put(oid, now);
        lastPlayTime = now;
    }

    public synchronized void increasePlayCount() {
        // Calling getPlayedCount first resets a stale day, so the first play of a new day gives 1,
        // not yesterday's count plus one.
        getPlayedCount();
        playedCount++;
    }

    public synchronized void save() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(KEY_DAY, day);
        editor.putInt(KEY_COUNT, playedCount);
        editor.putLong(KEY_LAST, lastPlayTime);
        // Every order in the map is rewritten on each save, and this class never removes any.
        for (Map.Entry<Long, Long> entry : oidPlayTimes.entrySet()) {
            editor.putLong(OID_PREFIX + entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
