package presence;

import android.os.Handler;
import android.os.Looper;

import com.evernote.client.Account2;

import app.sync.NoteLockManager;
import app.sync.SyncResult2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches who else has a note open. The viewers come with the note's lock status, which the
 * account's NoteLockManager asks the service for (verify operation); each answer is handed to the
 * listener as a ViewerUpdate. A watch asks again every POLL_INTERVAL_MS while its listener is
 * still referenced (the listener is held weakly, so a finished screen ends its watch), and a new
 * watch of the same note replaces the old one.
 */
public class NotePresence {

    /** Gets the viewers of a watched note; may be called off the UI thread. */
    public interface ViewersListener {
        void onViewersChanged(ViewerUpdate update);
    }

    static final long POLL_INTERVAL_MS = 30_000L;

    private final Account2 account;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Watch> watches = new HashMap<>();

    public NotePresence(Account2 account) {
        this.account = account;
    }

    /** Starts (or restarts) watching the viewers of the note; the first answer comes at once. */
    public synchronized void watchNoteViewers(String noteGuid, boolean linked, boolean business, ViewersListener listener) {
        if (noteGuid == null || listener == null) {
            return;
        }
        Watch old = watches.remove(noteGuid);
        if (old != null) {
            old.cancelled = true;
            handler.removeCallbacks(old);
        }
        Watch watch = new Watch(noteGuid, linked, business, listener);
        watches.put(noteGuid, watch);
        handler.post(watch);
    }

    /** Stops watching the note; the listener gets no further updates. */
    public synchronized void stopWatching(String noteGuid) {
        Watch old = watches.remove(noteGuid);
        if (old != null) {
            old.cancelled = true;
            handler.removeCallbacks(old);
        }
    }

    private synchronized void ended(Watch watch) {
        if (watches.get(watch.guid) == watch) {
            watches.remove(watch.guid);
        }
    }

    private final class Watch implements Runnable, NoteLockManager.LockCallback {
        final String guid;
        final boolean linked;
        final boolean business;
        final WeakReference<ViewersListener> listenerRef;
        volatile boolean cancelled;

        Watch(String guid, boolean linked, boolean business, ViewersListener listener) {
            this.guid = guid;
            this.linked = linked;
            this.business = business;
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void run() {
            if (cancelled || listenerRef.get() == null || !account.isActive()) {
                ended(this);
                return;
            }
            account.getCacheManager().verifyLock(guid, linked, business, this);
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }

        @Override
        public void onResult(SyncResult2 result) {
            ViewersListener listener = listenerRef.get();
            if (cancelled || listener == null || result == null || result.error != null) {
                return;
            }
            listener.onViewersChanged(new ViewerUpdate(guid, result.avatars));
        }
    }
}
