package com.telranix.ai.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of AI replies keyed by the whole prompt. Least recently used entries are
 * dropped beyond MAX_ENTRIES, and entries expire after TTL_MS.
 */
public final class AiCache {

    private static final int MAX_ENTRIES = 32;
    private static final long TTL_MS = 60L * 60 * 1000;

    private static final LinkedHashMap<String, Entry> CACHE =
            new LinkedHashMap<String, Entry>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
                    return size() > MAX_ENTRIES;
                }
            };

    private static final class Entry {
        final String reply;
        final long storedAt;

        Entry(String reply, long storedAt) {
            this.reply = reply;
            this.storedAt = storedAt;
        }
    }

    private AiCache() {}

    /** The cached reply, or null on a miss or when the entry has expired. */
    public static synchronized String get(String prompt) {
        if (prompt == null) return null;
        Entry e = CACHE.get(prompt);
        if (e == null) return null;
        if (System.currentTimeMillis() - e.storedAt > TTL_MS) {
            CACHE.remove(prompt);
            return null;
        }
        return e.reply;
    }

    public static synchronized void put(String prompt, String reply) {
        if (prompt == null || reply == null) return;
        CACHE.put(prompt, new Entry(reply, System.currentTimeMillis()));
    }
}
