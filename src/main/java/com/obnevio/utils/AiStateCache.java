package com.obnevio.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The AI states (AiStateUtils) of notes whose list rows carry none. The AI flows record a note's
 * state with update() as they learn it; a list adapter fetches a note's state into its own cache
 * with put(), reads it with get(), and drops its copies with clear(). Notes of linked notebooks are
 * kept apart from the user's own.
 */
public class AiStateCache {

    private static final Map<String, Long> KNOWN = new ConcurrentHashMap<>();

    private final Map<String, Long> states = new ConcurrentHashMap<>();

    /** Records the AI state of the note guid (of a linked notebook when linked); 0 forgets it. */
    public static void update(String guid, boolean linked, long state) {
        if (guid == null) {
            return;
        }
        if (state == 0) {
            KNOWN.remove(key(guid, linked));
        } else {
            KNOWN.put(key(guid, linked), state);
        }
    }

    /** Forgets the states recorded for all notes (the user's data is wiped, as on sign-out). */
    public static void clearAll() {
        KNOWN.clear();
    }

    /** The state this cache holds for the note, or null before put() fetched one. */
    public Long get(String guid) {
        return guid == null ? null : states.get(guid);
    }

    /** Fetches the state recorded for the note (of a linked notebook when linked) into this cache. */
    public void put(String guid, boolean linked) {
        if (guid == null) {
            return;
        }
        Long state = KNOWN.get(key(guid, linked));
        if (state != null) {
            states.put(guid, state);
        } else {
            states.remove(guid);
        }
    }

    public void clear() {
        states.clear();
    }

    private static String key(String guid, boolean linked) {
        return (linked ? "linked:" : "own:") + guid;
    }
}
