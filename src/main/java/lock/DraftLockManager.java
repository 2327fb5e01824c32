package lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per note guid, so that a note's draft and cached content are not read while another
 * thread rewrites them. The locks are reentrant: the thread holding a guid may lock it again and
 * must unlock it as often.
 */
public final class DraftLockManager {

    private static final DraftLockManager INSTANCE = new DraftLockManager();

    private final ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

    private DraftLockManager() {
    }

    public static DraftLockManager getInstance() {
        return INSTANCE;
    }

    /** A null guid (none named, as for the list of all notes) is held under a key of its own. */
    private static String key(String guid) {
        return guid == null ? "" : guid;
    }

    private ReentrantLock lockFor(String guid) {
        ReentrantLock lock = locks.get(key(guid));
        if (lock == null) {
            ReentrantLock created = new ReentrantLock();
            lock = locks.putIfAbsent(key(guid), created);
            if (lock == null) {
                lock = created;
            }
        }
        return lock;
    }

    /**
     * Waits until no other thread holds the guid, then holds it.
     */
    public void lock(String guid) {
        lockFor(guid).lock();
    }

    /**
     * Gives back one hold of the guid; a thread that does not hold it changes nothing.
     */
    public void unlock(String guid) {
        ReentrantLock lock = locks.get(key(guid));
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /**
     * Holds both guids. They are always taken in the same order, so two threads locking the same
     * pair cannot wait on each other.
     */
    public void acquirePair(String first, String second) {
        if (key(first).compareTo(key(second)) <= 0) {
            lock(first);
            lock(second);
        } else {
            lock(second);
            lock(first);
        }
    }

    /**
     * Whether some thread holds the guid now.
     */
    public boolean isLocked(String guid) {
        ReentrantLock lock = locks.get(key(guid));
        return lock != null && lock.isLocked();
    }
}
