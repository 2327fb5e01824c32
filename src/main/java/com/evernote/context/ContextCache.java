package com.evernote.context;

import android.util.LruCache;

import app.model2.ContextResult;

/**
 * The context (related notes and content) last fetched for each note, kept in memory with the note's update
 * sequence number: a result is given back only while the note has not changed since it was fetched.
 */
public class ContextCache {

    /** How many notes' results are kept; the least recently used goes first. */
    private static final int MAX_NOTES = 32;

    private static final ContextCache INSTANCE = new ContextCache();

    private final LruCache<String, Entry> results = new LruCache<>(MAX_NOTES);

    public static ContextCache getInstance() {
        return INSTANCE;
    }

    /**
     * The result kept for the note, or null when none is kept or the note's usn moved since (the stale one is
     * dropped).
     */
    public ContextResult getCachedResult(String noteGuid, int usn) {
        if (noteGuid == null) {
            return null;
        }
        Entry entry = results.get(noteGuid);
        if (entry == null) {
            return null;
        }
        if (entry.usn != usn) {
            results.remove(noteGuid);
            return null;
        }
        return entry.result;
    }

    /** Keeps a fetched result for the note at the given usn (replacing any older one). */
    public void putResult(String noteGuid, int usn, ContextResult result) {
        if (noteGuid == null || result == null) {
            return;
        }
        results.put(noteGuid, new Entry(usn, result));
    }

    /** Forgets every kept result (sign-out, account switch). */
    public void clear() {
        results.evictAll();
    }

    private static final class Entry {
        final int usn;
        final ContextResult result;

        Entry(int usn, ContextResult result) {
            this.usn = usn;
            this.result = result;
        }
    }
}
