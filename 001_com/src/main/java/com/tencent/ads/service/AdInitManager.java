/*
 * Sends report pings on one lazily created daemon thread, so pings run one at a time in the order
 * they were submitted. The report method hands each event to a ReportRetryTask, and startReport
 * runs a ReportQueueRunner on the same thread. Events saved for retry are stored in preferences
 * under their failUrl, which serves as the key. loadCachedEvents puts them back on reportQueue.
 */
package com.tencent.ads.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ads.utility.Utils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends the SDK's report pings on a worker thread. A ping that fails is queued and kept in prefs
 * ("ad_report_events") until a later run of the queue gets it through or gives it up.
 */
public class AdInitManager {
    private static final String PREFS = "ad_report_events";
    private static final AdInitManager instance = new AdInitManager();

    /**
     * A concurrent queue, so tasks on the worker thread and callers on other threads can add and
     * take events without holding this object's lock.
     */
    final Queue<ReportEvent> reportQueue = new ConcurrentLinkedQueue<ReportEvent>();
    private ExecutorService executor;
    /**
     * Appended to the current time, so two events saved in the same millisecond still get distinct
     * keys, such as <millis>_0 and <millis>_1.
     */
    private int eventSeq;

    private AdInitManager() {
    }

    public static AdInitManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first callers create only one executor. Later calls do
     * nothing.
     */
    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AdReport");
                    // A daemon thread, so pending pings never keep the process alive.
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    /** Sends one ping now; on failure it joins the retry queue. */
    public void report(ReportEvent event) {
        // Calling init before every submit means callers need no separate setup step.
        init();
        executor.execute(new ReportRetryTask(this, event));
    }

    public void startReport() {
        init();
        executor.execute(new ReportQueueRunner(this));
    }

    private static SharedPreferences prefs() {
        // Utils.CONTEXT must be set before this runs; if it is null, this throws a
        // NullPointerException.
        return Utils.CONTEXT.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    synchronized void saveEvent(ReportEvent event) {
        if (event.getFailUrl() == null) {
            // An unsaved event gets its key here and keeps it, so updateEvent and
            // removeCachedEvent later reach the same entry.
            event.setFailUrl(System.currentTimeMillis() + "_" + (eventSeq++));
        }
        // commit writes synchronously, so the entry is stored by the time this returns.
        prefs().edit().putString(event.getFailUrl(), event.toCacheString()).commit();
    }

    synchronized void updateEvent(ReportEvent event) {
        // An event that was never saved has no key, so nothing is written for it.
        if (event.getFailUrl() != null) {
            prefs().edit().putString(event.getFailUrl(), event.toCacheString()).commit();
        }
    }

    synchronized void removeCachedEvent(String failUrl) {
        if (failUrl != null) {
            prefs().edit().remove(failUrl).commit();
        }
    }

    /** Queues the pings kept from earlier runs. */
    synchronized void loadCachedEvents() {
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            // Values that are not strings are skipped. Entries whose text does not parse back into
            // an event are skipped too, and they stay in the preferences.
            if (entry.getValue() instanceof String) {
                ReportEvent event = ReportEvent.fromCacheString((String) entry.getValue());
                if (event != null) {
                    // The key is restored as the event's failUrl, so later updates or removal hit
                    // the same stored entry.
                    event.setFailUrl(entry.getKey());
                    reportQueue.offer(event);
                }
            }
        }
    }
}
