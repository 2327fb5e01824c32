package com.evernote.note.composer.draft;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import logging2.Logger2;

/**
 * Serializes the work on one note's files: whoever rewrites or clears a note's directory (its draft, its cached
 * ENML/HTML, its resources) holds that note's lock meanwhile (ResourceProvider). Locks are per note guid, reentrant
 * for the thread that holds them, and dropped from the table once the last holder lets go.
 */
public final class DraftManager {

    private static final Logger2 LOG = Logger2.forClass(DraftManager.class);

    private static final DraftManager INSTANCE = new DraftManager();

    /** Lock of each note some thread holds or waits for, with the number of holders and waiters. */
    private final Map<String, NoteLock> locks = new HashMap<>();

    private static final class NoteLock {
        final ReentrantLock lock = new ReentrantLock();
        int users;
    }

    private DraftManager() {
    }

    public static DraftManager getInstance() {
        return INSTANCE;
    }

    /** Blocks until the calling thread holds the note's lock (again, if it holds it already). */
    public void lockNote(String noteGuid) {
        NoteLock noteLock;
        synchronized (locks) {
            noteLock = locks.get(noteGuid);
            if (noteLock == null) {
                noteLock = new NoteLock();
                locks.put(noteGuid, noteLock);
            }
            noteLock.users++;
        }
        noteLock.lock.lock();
    }

    /**
     * Releases one hold of the note's lock.
     *
     * @throws IOException when the calling thread does not hold the note's lock
     */
    public void unlockNote(String noteGuid) throws IOException {
        synchronized (locks) {
            NoteLock noteLock = locks.get(noteGuid);
            if (noteLock == null || !noteLock.lock.isHeldByCurrentThread()) {
                LOG.warn("unlockNote - note " + noteGuid + " is not locked by this thread", null);
                throw new IOException("note " + noteGuid + " is not locked by this thread");
            }
            noteLock.lock.unlock();
            noteLock.users--;
            if (noteLock.users == 0) {
                locks.remove(noteGuid);
            }
        }
    }

    /**
     * Whether some note's files are being written or cleared right now (some note is locked), so that temporary
     * files may still be needed and must not be wiped.
     */
    public boolean hasCriticalData() {
        synchronized (locks) {
            return !locks.isEmpty();
        }
    }
}
