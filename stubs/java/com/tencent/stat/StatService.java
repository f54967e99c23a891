package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the MTA statistics SDK's StatService: events are queued as the SDK would queue
 * them for its server; {@link #takeSentEvents} plays the statistics server receiving the queue.
 */
public class StatService {
    public static final String KV = "kv";
    public static final String BEGIN = "begin";
    public static final String END = "end";
    public static final String EVENT = "event";

    /** One queued event. */
    public static class Event {
        public final String type;
        public final String eventId;
        public final Properties properties;
        public final String[] args;

        Event(String type, String eventId, Properties properties, String[] args) {
            this.type = type;
            this.eventId = eventId;
            this.properties = properties;
            this.args = args;
        }
    }

    private static final List<Event> sQueue = new ArrayList<Event>();

    public static void trackCustomKVEvent(Context ctx, String eventId, Properties prop) {
        queue(new Event(KV, eventId, copy(prop), null));
    }

    public static void trackCustomBeginKVEvent(Context ctx, String eventId, Properties prop) {
        queue(new Event(BEGIN, eventId, copy(prop), null));
    }

    public static void trackCustomEndKVEvent(Context ctx, String eventId, Properties prop) {
        queue(new Event(END, eventId, copy(prop), null));
    }

    public static void trackCustomEvent(Context ctx, String eventId, String... args) {
        queue(new Event(EVENT, eventId, null, args));
    }

    /** Plays the statistics server: takes every event queued so far. */
    public static synchronized List<Event> takeSentEvents() {
        List<Event> sent = new ArrayList<Event>(sQueue);
        sQueue.clear();
        return sent;
    }

    private static synchronized void queue(Event event) {
        sQueue.add(event);
    }

    private static Properties copy(Properties prop) {
        Properties p = new Properties();
        if (prop != null) {
            p.putAll(prop);
        }
        return p;
    }
}
