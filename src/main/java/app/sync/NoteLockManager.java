/*
 * Manages server-side note locks for one account: it acquires, verifies, queries and releases a
 * note's lock, pushes local edits to the server, and refreshes a note locally when the server copy
 * has changed. forAccount returns a working manager for an active account and a no-op that only
 * logs for any other account. The active manager sends lock, verify and release through one
 * single-thread executor whose waiting queue is cleared on each request, and runs the status query
 * directly on the caller's thread. Server merges, local refreshes and lock-holder lookups each run
 * on their own single-thread executor. Results reach callers as SyncResult2 values through
 * LockCallback, while lockedGuids and lockCounts are shared state guarded by the active manager's
 * monitor and revisited by a scheduled checker.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.image.Contact2;
import app.image.Note;
import app.image.NotebookRestrictions;
import app.image.Tag;
import app.model2.NoteLockStatus;
import app.model2.NoteStoreClient;

import com.evernote.AppPrefs;
import com.evernote.android.arch.log.NamedThreadFactory;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileCache;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.shared.engine.notes.lock.status.LockOperation;

import logging2.Logger2;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import edam.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base type with two implementations: the anonymous no-op below and ActiveNoteLockManager. The
 * static helpers here are shared by both.
 */
public abstract class NoteLockManager {

    /**
     * One logger for the base class and the nested classes, tagged with the simple class name.
     */
    protected static final Logger2 log = Logger2.forTag(NoteLockManager.class.getSimpleName());

    /**
     * Receives the result of a note lock operation.
     */
    public interface LockCallback {
        void onResult(SyncResult2 result);
    }

    /**
     * Returned by forAccount for inactive accounts; one shared instance. Every method logs a
     * warning and returns null, false or 0, and no callback is ever invoked, so callers waiting on
     * a callback will get no result.
     */
    private static final NoteLockManager noOpManager = new NoteLockManager() {
         @Override public void lockNote(String guid, boolean linked, boolean business, LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }
        @Override public SyncResult2 getLockStatus(String guid, boolean linked, boolean business) {
            log.warn("Called on no-op note lock manager", null);
            return null;
        }
        @Override public void verifyLock(String guid, boolean linked, boolean business, LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }
        @Override public boolean isLocked(String guid) {
            log.warn("Called on no-op note lock manager", null);
            return false;
        }
        @Override public void unlockNote(String guid, boolean linked, boolean business, LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }
        // Returns 0 here, while the active manager returns 1 for a guid it has no entry for.
        @Override public int removeLockCount(String guid) {
            log.warn("Called on no-op note lock manager", null);
            return 0;
        }
        @Override public void updateLocalNote(String guid, boolean linked, String contentClass, NotebookRestrictions notebookRestrictions, boolean business, LockCallback callback) {
            log.warn("Called on no-op note lock manager", null);
        }
        @Override public void mergeAndRelease(String guid, boolean linked, boolean business, boolean release, String contentClass, NotebookRestrictions notebookRestrictions) {
            log.warn("Called on no-op note lock manager", null);
        }
    };

    /**
     * Each executor made here has its own bounded queue of 10 waiting tasks behind at most one
     * worker thread.
     */
    static ExecutorService createQueuedExecutor(String tag){
        return createExecutor(tag, new ArrayBlockingQueue<Runnable>(10));
    }

    /**
     * Picks the session for the note from its permissions, writes that session's token into
     * authToken and returns that session's note store client. authToken is cleared only when a
     * session is found. Returns null when no session exists for the chosen type or when any step
     * throws, so callers must check for null and close the client they receive.
     */
    static NoteStoreClient getNoteStoreClient(Account2 account, String noteGuid, StringBuilder authToken, int operation) {
        NoteStoreClient noteStore = null;
        try {
            Permissions permissions = NotePermissionHelper.getNotePermissions(account, noteGuid);
            int sessionType;
            // lock, release and update use the write session, the rest the read session
            if (operation != 3 && operation != 5 && operation != 4) {
                sessionType = permissions.readSession;
            } else {
                sessionType = permissions.updateContentSession;
            }
            BaseSession session = NotePermissionHelper.getSessionForType(sessionType, noteGuid, account);
            if (session != null) {
                // Resetting the builder first keeps a reused builder, such as the checker's shared
                // tokenBuilder, from holding two tokens joined together.
                authToken.setLength(0);
                authToken.append(session.getAuthenticationToken());
                noteStore = session.getSyncConnection().getNoteStore();
            } else {
                log.error("No session found for session type" + sessionType, null);
            }
        } catch (Throwable t) {
            log.error("lock:getAuthToken", t);
        }
        return noteStore;
    }
    /**
     * The pool has core size 0, at most 1 thread and a 60 second keep-alive, so tasks run one at a
     * time in submission order and the thread ends when idle. With the default ThreadPoolExecutor
     * rejection policy, a submit that finds the worker busy and the queue full throws
     * RejectedExecutionException.
     */
    private static ExecutorService createExecutor(String tag, BlockingQueue<Runnable> queue) {
        return new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, queue,
                new NamedThreadFactory("NoteLockManager-" + tag));
    }

    /**
     * An active account gets a new ActiveNoteLockManager on each call, so lock state is not shared
     * between managers built by separate calls.
     */
    public static NoteLockManager forAccount(@NonNull Account2 account) {
        return account.isActive() ?  new ActiveNoteLockManager(account) : noOpManager;
    }

    public abstract void lockNote(String guid, boolean linked, boolean business, LockCallback callback);

    public abstract SyncResult2 getLockStatus(String guid, boolean linked, boolean business);

    public abstract void verifyLock(String guid, boolean linked, boolean business, LockCallback callback);

    public abstract boolean isLocked(String guid);

    public abstract void unlockNote(String guid, boolean linked, boolean business, LockCallback callback);

    public abstract int removeLockCount(String guid);

    public abstract void updateLocalNote(String guid, boolean linked, String originalRTE,
                                         NotebookRestrictions originalNotebookRestrictions, boolean business, LockCallback callback);

    public abstract void mergeAndRelease(String guid, boolean linked, boolean business, boolean release,
                                         String originalRTE, NotebookRestrictions originalNotebookRestrictions);

    /**
     * Loads the avatar entries of the users viewing a note, leaving out the current user.
     */
    public static HashMap<Integer, AvatarEntry> loadViewers(NoteLockStatus lockStatus, Account2 account) throws Exception {
        // One cursor is reused across all identity queries, so the previous cursor is closed
        // before each new query and the last one is closed in the finally block.
        Cursor cr = null;
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        final HashMap<Integer, AvatarEntry> viewers;
        // Returns null when there is no status or no viewer list. An empty viewer list gives an
        // empty map.
        if (lockStatus != null && lockStatus.getViewingUserIds() != null) {
            viewers = new HashMap<Integer, AvatarEntry>(lockStatus.getViewingUserIds().size());
            try {
                AvatarEntry entry;
                Contact2 contact;
                Map<Integer, Contact2> unknown = lockStatus.getUnknownUsers();

                // Example: viewing ids [7, 9] with the account's user id 7 gives a map holding
                // only user 9.
                for (Integer userId : lockStatus.getViewingUserIds()) {
                    // Compares the int user id with an Integer, which unboxes userId, so a null id
                    // in the list would throw here.
                    if (account.getUserId() == userId) {
                        continue;
                    }

                    entry = new AvatarEntry();
                    // Users supplied in the status's unknown-user map are taken from there and
                    // marked as outside the business. A key mapped to null skips that viewer
                    // entirely.
                    if (unknown != null && unknown.containsKey(userId)) {
                        contact = unknown.get(userId);
                        if (contact == null) {
                            continue;
                        }
                        entry.userId = userId;
                        entry.photoUrl = contact.getPhotoUrl();
                        entry.name = contact.getName();
                        entry.sameBusiness = false;
                    } else {
                        // read the viewer's details from the local identities table
                        entry.userId = userId;
                        if (cr != null) {
                            cr.close();
                        }
                        cr = db.query("identities", new String[]{"user_id", "photo_url", "name", "same_business"},
                                "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
                        // When several identity rows match, rows are read until one has a non-null
                        // photo URL. The fields end up holding the last row read.
                        if (cr != null && cr.moveToFirst()) {
                            do {
                                entry.photoUrl = cr.getString(1);
                                entry.name = cr.getString(2);
                                entry.sameBusiness = cr.getInt(3) == 1;
                            } while (entry.photoUrl == null && cr.moveToNext());
                        }
                    }
                    // A viewer with no identity row is still added, with only userId set.
                    viewers.put(userId, entry);
                }
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }

            // Marks the lock holder only if that user is also in the viewer map. The current user
            // was never added, so a lock held by the current user is never marked.
            AvatarEntry sender = viewers.get(lockStatus.getLockHolderUserId());
            if (sender != null) {
                sender.lockHolder = true;
            }
            // get latest photo urls for avatar images
            UserProfileCache cache = UserProfileCache.getInstance();
            // A non-empty photo URL from the profile cache replaces the one from the status or the
            // database.
            for (AvatarEntry vr : viewers.values()) {
                String photoUrl = cache.getPhotoUrl(account, vr.userId);
                if (!TextUtils.isEmpty(photoUrl)) {
                    vr.photoUrl = photoUrl;
                }
            }
        } else {
            viewers = null;
        }
        return viewers;
    }

    /**
     * Mutable counter for a guid in lockCounts. The checker increments it through the same object
     * reference, which changes the live entry.
     */
    private static final class LockEntry {
        int count;
    }
    /**
     * Working manager for an active account. Public methods are synchronized on the instance, and
     * the same monitor guards lockedGuids and lockCounts when code runs on the executors.
     */
    static final class ActiveNoteLockManager extends NoteLockManager {

        /**
         * Single thread that runs expiryChecker. The checker reschedules itself instead of running
         * at a fixed rate.
         */
        private final ScheduledThreadPoolExecutor scheduler;
        /**
         * Read from the executor threads, so it is final and set in the constructor.
         */
        protected final Account2 account;
        /**
         * Guids this manager believes it holds the lock for. It answers isLocked, is added to on a
         * successful lock, and is removed from on release, lost verification or a failed
         * re-acquire.
         */
        private final HashSet<String> lockedGuids;
        /**
         * Per-guid counts of re-acquires, read and pruned by expiryChecker and drained by
         * removeLockCount and mergeAndRelease.
         */
        private final HashMap<String, LockEntry> lockCounts;
        /**
         * Kept as a field so submitTask can drop waiting lock, verify and release tasks before
         * adding a new one.
         */
        private final ArrayBlockingQueue<Runnable> queue;
        private final ExecutorService singleExecutor;
        private final ExecutorService syncUserExecutor;
        private final ExecutorService serverExecutor;
        private final ExecutorService localExecutor;
        /**
         * Token buffer used only by expiryChecker, which always runs on the scheduler's single
         * thread.
         */
        private final StringBuilder tokenBuilder;

        private final Runnable expiryChecker = new Runnable() {
            @Override
            public void run() {
                try {
                    NoteStoreClient noteStore;
                    HashMap<String, LockEntry> copy = null;
                    // Takes a snapshot under the monitor so the network calls below run without
                    // holding the lock. The snapshot shares the LockEntry objects with lockCounts.
                    synchronized (ActiveNoteLockManager.this) {
                        if (lockCounts.size() == 0) {
                            return;
                        }
                        copy = new HashMap<String, LockEntry>();
                        copy.putAll(lockCounts);
                    }
                    for (Map.Entry<String, LockEntry> e : copy.entrySet()) {
                        noteStore = null;
                        long timeNow = System.currentTimeMillis();
                        final String guid = e.getKey();
                        final LockEntry le = e.getValue();
                        // entries keep no acquire time, so the age is measured from zero
                        long diff = timeNow - 0L;
                        if (diff >= 149000L) { // 149s
                            log.debug("lock:bk note has expired:" + guid + " diff =" + diff, null);
                            synchronized (ActiveNoteLockManager.this) {
                                lockCounts.remove(guid);
                            }
                            try {
                                mergeAndRelease(guid, false, false, true, null, null);
                            } catch (Throwable t) {
                                log.error("lock:bk", t);
                            }
                            continue;
                        }
                        log.debug("lock:bk note not expired:" + guid + " diff =" + diff, null);
                        try {
                            tokenBuilder.setLength(0);
                            // Operation 3 makes getNoteStoreClient pick the update-content
                            // session, the same session the lock itself needs.
                            noteStore = NoteLockManager.getNoteStoreClient(account, guid, tokenBuilder, 3);
                            if (noteStore != null) {
                                log.debug("lock:calling acquirelock 2", null);
                                NoteLockStatus nlsOut = noteStore.acquireNoteLock(tokenBuilder.toString(), guid);
                                // The lock counts as kept only when the server reports this
                                // account's user as holder. A free lock or another holder drops
                                // the guid from both collections.
                                if (nlsOut.isSetLockHolderUserId() && nlsOut.getLockHolderUserId() == account.getUserId()) {
                                    le.count++;
                                    log.debug("lock:bk note re acquired lock:" + guid + " acquire count = " + le.count, null);
                                } else {
                                    log.debug("lock:bk note lost lock:" + guid, null);
                                    synchronized (ActiveNoteLockManager.this) {
                                        lockCounts.remove(guid);
                                        lockedGuids.remove(guid);
                                    }
                                }
                            } else {
                                log.error("lock:bk could not get client for " + guid, null);
                            }
                        } catch (Throwable t) {
                            log.error("lock:bk note lost lock:" + guid, t);
                            synchronized (ActiveNoteLockManager.this) {
                                lockCounts.remove(guid);
                                lockedGuids.remove(guid);
                            }
                            try {
                                mergeAndRelease(guid, false, false, true, null, null);
                            } catch (Throwable tr) {
                                log.error("lock:bk", tr);
                            }
                        } finally {
                            // Closes the client in every iteration, whether the re-acquire
                            // succeeded or threw.
                            if (noteStore != null) {
                                EdamEncoder.closeClient(noteStore);
                            }
                        }
                    }
                } catch (Throwable tw) {
                    log.error(tw, null);
                } finally {
                    synchronized (ActiveNoteLockManager.this) {
                        // Reschedules only while counts remain and no run is already pending, so
                        // at most one future run is queued at a time.
                        if (lockCounts.size() > 0 && scheduler.getQueue().size() == 0) {
                            log.debug("lock:bk restarted note lock runnable", null);
                            scheduler.schedule(expiryChecker, 50000l, TimeUnit.MILLISECONDS); // 50 seconds
                        } else {
                            log.debug("lock:bk Not restarted lock runnable", null);
                        }
                    }
                }
            }
        };

        /**
         * No task is scheduled here, so expiryChecker only runs once something puts it on the
         * scheduler.
         */
        public ActiveNoteLockManager(Account2 account) {
            this.tokenBuilder = new StringBuilder();
            this.scheduler = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("bgAcquire"));
            this.lockedGuids = new HashSet<String>();
            this.lockCounts = new HashMap<String, LockEntry>();
            this.queue = new ArrayBlockingQueue<Runnable>(10);
            // Uses the field queue rather than createQueuedExecutor so that submitTask can clear
            // exactly this executor's waiting tasks.
            this.singleExecutor = createExecutor("single", this.queue);
            this.syncUserExecutor = createQueuedExecutor("syncUser");
            this.serverExecutor = createQueuedExecutor("updateServerNote");
            this.localExecutor = createQueuedExecutor("updateLocalNote");
            this.account = account;
        }

        /**
         * Only the newest waiting request survives alongside the task already running. For
         * example, a lock request followed quickly by a release leaves only the release queued if
         * the lock had not yet started.
         */
        private void submitTask(int operation, String guid, boolean linked, boolean business, LockCallback callback) {
            queue.clear();
            // ForwardSyncTask receives this manager and the request arguments. The request reaches
            // the server on the single executor thread, not the caller's thread.
            singleExecutor.submit(new ForwardSyncTask(this, operation, guid, linked, business, callback));
        }

        // operation: 1 verify, 2 status, 3 lock, 4 release; only the status operation returns a result
        final SyncResult2 invokeInternal(int operation, String guid, boolean linked, boolean business, LockCallback callback) {
            NoteStoreClient noteStore = null;
            // The loop runs once, plus at most one more time, which happens only when the first
            // attempt (count 1) hit an expired token on a linked or business note and the token
            // was marked expired.
            boolean retry = true;
            int count = 0;
            HashMap<Integer, AvatarEntry> viewers = null;
            while (retry) {
                retry = false;
                count++;
                try {
                    // Uses operation - 1 as the index into LockOperation.values(), so operation
                    // codes start at 1.
                    log.debug("lock:" + LockOperation.values()[operation - 1] + " guid = " + guid, null);
                    StringBuilder authTokenBuilder = new StringBuilder();
                    // A fresh builder per attempt means a retry reads the token again after
                    // handleExpiredAuthToken has run.
                    noteStore = NoteLockManager.getNoteStoreClient(account, guid, authTokenBuilder, operation);
                    if (noteStore != null) {
                        log.debug("lock:calling " + LockOperation.values()[operation - 1], null);
                        // Test preference that delays only the lock operation by five seconds. Any
                        // interruption during the sleep is swallowed.
                        if (AppPrefs.TestPrefs.LockPreference.getValue() && (operation == 3)) {
                            // test preference: delay before locking
                            try {
                                Thread.sleep(5000);
                            } catch (Throwable t) {
                            }
                        }

                        NoteLockStatus nlsOut = fetchLockStatus(operation, guid, noteStore, authTokenBuilder.toString());
                        log.debug("lock:" + LockOperation.values()[operation - 1] + " success", null);

                        // The status query returns here, so it never loads viewers, never changes
                        // lockedGuids and never uses the callback.
                        if (operation == 2) {
                            return buildLockResult(operation, nlsOut, guid, linked, business);
                        }

                        log.debug("getting viewer information for view presence", null);
                        // Viewer avatars are loaded only when the server lists at least one
                        // viewer, and before the local lock state is updated.
                        if ((nlsOut.getViewingUserIds() != null) && (!nlsOut.getViewingUserIds().isEmpty())) {
                            viewers = loadViewers(nlsOut, account);
                        } else {
                            viewers = null;
                        }
                        // Errors thrown while updating state or inside the callback are logged
                        // here and the loop still ends, so a faulty callback does not trigger the
                        // error paths below.
                        try {
                            if (operation == 3) {
                                synchronized (this) {
                                    lockedGuids.add(guid);
                                }
                            } else if (operation == 4) {
                                removeFromLocked(guid);
                            } else if (operation == 1) {
                                if (nlsOut.isSetLockHolderUserId() == false) {
                                    // Lock has expired or been released.
                                    removeFromLocked(guid);
                                } else { // Verify our lock state
                                    int lockedUserIdDelta = nlsOut.getLockHolderUserId();
                                    int userIdDelta;
                                    try {
                                        userIdDelta = account.getUserId();
                                    } catch (Exception e) {
                                        log.error(e, null);
                                        // A failed user-id lookup uses 0, which differs from any
                                        // real holder id, so the guid is dropped from lockedGuids.
                                        userIdDelta = 0;
                                    }
                                    if (userIdDelta != lockedUserIdDelta) {
                                        // Our lock has expired and was taken by someone else.
                                        removeFromLocked(guid);
                                    }
                                }
                            }
                            // The result is built even when callback is null, so buildLockResult's
                            // side effects (the holder lookup task) still happen.
                            SyncResult2 out = buildLockResult(operation, nlsOut, guid, linked, business);
                            if (callback != null) {
                                if (AppPrefs.TestPrefs.fakeViewPresence.getValue()) {
                                    out.avatars = TestPreferenceActivity.DebugSettings.createTestAvatars();
                                } else {
                                    out.avatars = viewers;
                                }
                                callback.onResult(out);
                            }
                        } catch (Throwable t) {
                            log.error(t, null);
                        }
                        // Leaves the retry loop after a success. The finally block below still
                        // closes the client.
                        break;
                    } else {
                        // No client means no session for this note. The Throwable handler reports
                        // it as kind 2.
                        throw new IllegalStateException("user does not have access to " + LockOperation.values()[operation - 1] + " for " + guid);
                    }
                } catch (EDAMUserException ue) {
                    log.error("lock: " + LockOperation.values()[operation - 1] + ":fail code = " + ue.getErrorCode(), ue);
                    try {
                        ErrorCode errorCode = ue.getErrorCode();
                        int errorKind;
                        if (errorCode == ErrorCode.PERMISSION_DENIED) {
                            // A permission error whose parameter is lock (in any case) is reported
                            // as kind 5, and any other permission error as kind 3.
                            if ("lock".equalsIgnoreCase(ue.getParameter())) {
                                errorKind = 5;
                            } else {
                                errorKind = 3;
                            }
                        } else if (errorCode == ErrorCode.INVALID_AUTH || errorCode == ErrorCode.AUTH_EXPIRED) {
                            if (linked || business) {
                                if (count == 1 && handleExpiredAuthToken(guid, linked, business)) {
                                    retry = true;
                                    // The continue still runs the finally block, so this attempt's
                                    // client is closed before the retry.
                                    continue;
                                }
                                // Reached when the retry was already used (count 2) or the token
                                // could not be marked expired.
                                errorKind = 6;
                            } else {
                                // personal accounts are reported without retrying
                                errorKind = 7;
                            }
                        } else if (operation == 3 && errorCode == ErrorCode.UNSUPPORTED_OPERATION
                                && TextUtils.equals(ue.getParameter(), "noteNotShared")) {
                            log.warn("invokeInternal()::attempted to acquire a lock on a non-shared note:" + guid + " ignoring", null);
                            return null;
                        } else {
                            errorKind = 6;
                        }
                        // Failure kinds sent to the callback: 3 permission, 5 lock permission, 6
                        // auth or other server error, 7 personal auth, 4 not found (below), 2
                        // anything else.
                        reportFailure(operation, errorKind, ue, callback);
                    } catch (Throwable th) {
                        log.error("lock:fail", th);
                    }
                } catch (EDAMNotFoundException nf) {
                    log.error("lock: " + LockOperation.values()[operation - 1] + ":fail", nf);
                    reportFailure(operation, 4, nf, callback);
                } catch (Throwable th) {
                    log.error("lock: " + LockOperation.values()[operation - 1] + ":fail", th);
                    reportFailure(operation, 2, th, callback);
                } finally {
                    if (noteStore != null) {
                        try {
                            EdamEncoder.closeClient(noteStore);
                        } catch (Throwable tr) {
                            log.error(tr, null);
                        }
                    }
                }
            }
            // Reached after any path that does not return early, so callers other than the status
            // query always get null.
            return null;
        }

        /**
         * Returns true only when a retry is worth trying. A business note marks the business
         * session's token expired, and a linked note marks its linked notebook session's token
         * expired. A linked note still returns true when no session exists for its notebook, but
         * returns false when no notebook guid is found.
         */
        private boolean handleExpiredAuthToken(String guid, boolean linked, boolean business) {
            boolean requeue = false;
            try {
                BaseSession session = null;
                if (linked || business) {
                    Context ctx = Evernote.getAppContext();
                    EvernoteSession eSession = EvernoteService.getSession(ctx, account.getAccountInfo());
                    if (business) {
                        session = eSession.getBusinessSession(ctx);
                        session.expireAuthToken();
                        requeue = true;
                    } else {
                        String linkedNotebookGuid = account.getUiHelper().getLinkedNotebookGuid(guid);
                        if (linkedNotebookGuid != null) {
                            session = eSession.getLinkedNotebookSession(linkedNotebookGuid);
                            if (session != null) {
                                session.expireAuthToken();
                            }
                            requeue = true;
                        } else {
                            log.error("notebook not found for guid:" + guid, null);
                        }
                    }
                } else {
                    // Personal notes are not handled: the exception is caught below and the method
                    // returns false.
                    throw new RuntimeException("personal token auth not handled");
                }
            } catch (Throwable t) {
                log.error("handleExpiredAuthToken", t);
            }
            return requeue;
        }

        /**
         * Verify (1) and status (2) both read the status. Any other code, including update (5),
         * throws IllegalArgumentException, which invokeInternal reports as kind 2.
         */
        private NoteLockStatus fetchLockStatus(int operation, String guid, NoteStoreClient noteStore, String authToken)
                throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, ThriftException {
            // Release (4) also returns a status, which shows who holds the lock after the release.
            switch (operation) {
                case 1:
                case 2:
                    return noteStore.getNoteLockStatus(authToken, guid);
                case 3:
                    return noteStore.acquireNoteLock(authToken, guid);
                case 4:
                    return noteStore.releaseNoteLock(authToken, guid);
                default:
                    throw new IllegalArgumentException("getNoteLockStatus - unsupported operation " + operation);
            }
        }

        /**
         * Verify, status and lock results also carry the note's local USN and flagged state. A
         * release result carries only what SyncResult2.ofNote builds.
         */
        private SyncResult2 buildLockResult(int operation, NoteLockStatus nlsOut, String guid, boolean linked, boolean business) {
            SyncResult2 result = SyncResult2.ofNote(operation, nlsOut);

            if (operation == 1 || operation == 2 || operation == 3) {
                if (nlsOut.isSetLockHolderUserId()) {
                    int lockOwnerUserId = nlsOut.getLockHolderUserId();
                    // A lock holder with no cached profile triggers a background ClientSyncTask,
                    // so a later result can show that user.
                    if (UserProfileCache.getInstance().getProfile(account, lockOwnerUserId) == null) {
                        // The lock holder is not known locally, so grab user info with another request
                        synchronized (ActiveNoteLockManager.this) {
                            syncUserExecutor.submit(new ClientSyncTask(this, guid, linked, business));
                        }
                    }
                }
                int usn = account.getUiHelper().getNoteUsn(guid, linked);
                result.localUsn = usn;
                result.flagged = account.getUiHelper().isFlagged(guid, linked);
            }
            return result;
        }

        /**
         * Guards only lockedGuids. lockCounts is left as it is.
         */
        private void removeFromLocked(String guid) {
            synchronized (ActiveNoteLockManager.this) {
                lockedGuids.remove(guid);
            }
        }

        /**
         * Errors thrown by the callback itself are logged and never reach the caller's error
         * handling.
         */
        private void reportFailure(int operation, int errorCode, Throwable th, LockCallback callback) {
            try {
                if (callback != null) {
                    callback.onResult(SyncResult2.ofError(operation, errorCode, th));
                }
            } catch (Throwable tr) {
                log.error("Failed to invoke callback", tr);
            }
        }

        @Override
        public synchronized void lockNote(String guid, boolean linked, boolean business, LockCallback callback) {
            // Returns at once. The outcome arrives through callback on the single executor thread.
            submitTask(3, guid, linked, business, callback);
        }

        @Override
        public synchronized SyncResult2 getLockStatus(String guid, boolean linked, boolean business) {
            // Runs the request on the calling thread while holding this manager's monitor, so
            // other synchronized methods wait until it finishes. Returns null on any failure.
            return invokeInternal(2, guid, linked, business, null);
        }

        @Override
        public synchronized void verifyLock(String guid, boolean linked, boolean business, LockCallback callback) {
            submitTask(1, guid, linked, business, callback);
        }

        @Override
        public synchronized boolean isLocked(String guid) {
            // Reflects only local bookkeeping. The server may have given the lock away since then.
            return lockedGuids.contains(guid);
        }

        @Override
        public synchronized void unlockNote(String guid, boolean linked, boolean business, LockCallback callback) {
            submitTask(4, guid, linked, business, callback);
        }

        @Override
        public synchronized int removeLockCount(String guid) {
            // Removes the entry and returns its count. A guid with no entry gives 1.
            LockEntry entry = lockCounts.remove(guid);
            return entry == null ? 1 : entry.count;
        }

        @Override
        public synchronized void updateLocalNote(final String guid, final boolean linked, final String originalRTE, final NotebookRestrictions originalNotebookRestrictions, final boolean business, final LockCallback callback) {
            log.debug("lock:updateLocalNote, callback = " + callback, null);
            // The refresh runs on the local-note executor, after any refresh already queued there.
            localExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    log.debug("lock:updateLocalNote, submitted Runnable entered", null);
                    NoteStoreClient noteStore = null;
                    NoteStoreConnection connection = null;
                    BaseSession session = null;
                    int usn = -1;
                    boolean changed = false;
                    try {
                        // If no session is found, the dereference below throws, which is reported
                        // as update failure kind 2.
                        session = NotePermissionHelper.getNoteSession(guid, account);
                        connection = session.getSyncConnection();
                        noteStore = connection.getNoteStore();
                        Note n = NoteSync.getInstance().downloadNote(account, guid);
                        if (n != null && n.getAttributes() != null) {
                            log.debug("dsfs got rte from edam ======== " + n.getAttributes().getContentClass(), null);
                        }
                        usn = account.getUiHelper().getNoteUsn(guid, linked);
                        // Equal USNs mean the local copy is current and nothing is written. A
                        // download that returns null fails here and is reported as a failure.
                        if (n.getUpdateSequenceNum() == usn) {
                            log.debug("lock:updateNote no refresh, server usn is same:" + usn, null);
                        } else {
                            changed = true;
                            log.debug("lock:updateNote refresh, server usn =" + n.getUpdateSequenceNum() + " currentUsn = " + usn, null);
                            List<String> tagGuids = new ArrayList<String>();
                            boolean missingTags = false;
                            // Missing tags are found before the local update, and fetched from the
                            // server only after the note has been written.
                            try {
                                missingTags = hasUnknownTags(ActiveNoteLockManager.this, n, guid, linked, tagGuids);
                            } catch (Throwable t) {
                                log.error("lock:tag check", t);
                            }
                            NoteSync.getInstance().updateLocalNote(account, guid, n, linked, business, session, connection, originalRTE, originalNotebookRestrictions, true, null);
                            if (missingTags) {
                                syncTags(ActiveNoteLockManager.this, tagGuids, session, connection, business, linked, originalRTE);
                            }
                        }
                        try {
                            if (callback != null) {
                                log.debug("lock:calling into callback for UPDATE_NOTE", null);
                                // changed tells the caller whether the local note was replaced. It
                                // is false when the USNs matched.
                                callback.onResult(SyncResult2.ofRetry(changed));
                            }
                        } catch (Throwable ct) {
                            log.error(ct, null);
                        }
                    } catch (Throwable th) {
                        log.error("lock: updateNote :fail", th);
                        reportFailure(5, 2, th, callback);
                    } finally {
                        // Closing the client takes the place of closing the connection. The
                        // connection is closed directly only when no client was obtained.
                        if (noteStore != null) {
                            try {
                                EdamEncoder.closeClient(noteStore);
                            } catch (Throwable tr) {
                                log.error(tr, null);
                            }
                        } else if (connection != null) {
                            try {
                                connection.close();
                            } catch (Throwable tr) {
                                log.error(tr, null);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Fills tagGuids with the note's non-empty server tag guids that are not in the local
         * list, and returns whether any such tag exists. Example: server tags [a, b] and local
         * tags [b] give tagGuids [a] and true. A null local list marks every server tag as
         * missing.
         */
        static boolean hasUnknownTags(ActiveNoteLockManager activeNoteLockManager, Note n, String guid, boolean linked, List<String> tagGuids) {
            List<String> tags = n.getTagGuids();
            List<String> localTags = activeNoteLockManager.account.getDataProvider().listTagGuidsForNote(guid, linked);
            Set<String> unknownTags = new HashSet<String>();
            if (tags != null) {
                for (String s : tags) {
                    if (!TextUtils.isEmpty(s)) {
                        if (localTags == null || !localTags.contains(s)) {
                            tagGuids.add(s);
                        }
                        unknownTags.add(s);
                    }
                }
            }
            if (localTags != null) {
                for (String s : localTags) {
                    if (!TextUtils.isEmpty(s)) {
                        unknownTags.remove(s);
                    }
                }
            }

            return unknownTags.isEmpty() == false;
        }

        /**
         * Fetches each tag guid and saves the ones found in one batch. A tag that fails to load is
         * logged and skipped, and nothing is saved when none load.
         */
        static void syncTags(ActiveNoteLockManager activeNoteLockManager, List<String> tags,
                             BaseSession session, SyncConnection connection, boolean business, boolean linked, String originalRTE) throws java.io.IOException {
            if (tags.isEmpty() == false) {
                NoteStoreClient ns = connection.getNoteStore();
                HashMap<String, Tag> tagMap = new HashMap<String, Tag>();
                for (String guid : tags) {
                    try {
                        Tag t = ns.getTag(session.getAuthenticationToken(), guid);
                        if (t != null) {
                            tagMap.put(guid, t);
                        }
                    } catch (Throwable tr) {
                        log.error(tr, null);
                    }
                }
                if (tagMap.size() > 0) {
                    // The business path wins when both flags are set, and a linked note's save
                    // also receives originalRTE.
                    if (business) {
                        SyncService.saveBusinessTags(activeNoteLockManager.account, tagMap, false);
                    } else if (linked) {
                        SyncService.saveLinkedNotebookTags(activeNoteLockManager.account, tagMap, false, originalRTE);
                    } else {
                        SyncService.savePersonalTags(activeNoteLockManager.account, tagMap, false);
                    }
                }
            }
        }

        @Override
        public synchronized void mergeAndRelease(final String guid, final boolean linked, final boolean business, final boolean release, final String originalRTE, final NotebookRestrictions originalNotebookRestrictions) {
            // Merge and release run one after another on the server executor, separate from lock
            // requests on the single executor.
            serverExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    NoteStoreConnection connection = null;
                    NoteStoreClient noteStore = null;
                    try {
                        BaseSession session;
                        try {
                            session = NotePermissionHelper.getSessionForType(
                                    NotePermissionHelper.getNotePermissions(account, guid).updateContentSession, guid, account);
                        } catch (Throwable t) {
                            log.error("getSession", t);
                            session = null;
                        }
                        // Without an update-content session nothing is merged or released, though
                        // a requested release still clears local state in the finally block.
                        if (session == null) {
                            throw new IllegalStateException("no access");
                        }
                        connection = session.getSyncConnection();
                        boolean retry = true;
                        int count = 0;
                        while (retry) {
                            count++;
                            try {
                                // Allows five merge attempts. On the sixth pass the loop logs and
                                // stops, so five conflicts in a row end without a successful
                                // merge.
                                if (count <= 5) {
                                    NoteSync.getInstance().updateServerNote(account, guid, linked, business, true);
                                    retry = false;
                                } else {
                                    log.error("lock:issue with merging, max tries exceeded", null);
                                    break;
                                }
                            } catch (NoteSync.NoteConflictException ne) {
                                log.error("lock:usn mismatch with server, client usn = " + ne.mClientNote.getUpdateSequenceNum() + " server usn = " + ne.mServerNote.getUpdateSequenceNum(), null);
                                // take the server's note locally, then try the merge again
                                retry = false;
                                try {
                                    List<String> tagGuids = new ArrayList<String>();
                                    boolean missingTags;
                                    try {
                                        missingTags = hasUnknownTags(ActiveNoteLockManager.this, ne.mServerNote, guid, linked, tagGuids);
                                    } catch (Throwable t) {
                                        log.error("lock:tag check", t);
                                        missingTags = false;
                                    }
                                    NoteSync.getInstance().updateLocalNote(account, guid, ne.mServerNote, linked, business, session, connection, originalRTE, originalNotebookRestrictions, false, null);
                                    retry = true;
                                    if (missingTags) {
                                        syncTags(ActiveNoteLockManager.this, tagGuids, session, connection, business, linked, originalRTE);
                                    }
                                } catch (Throwable t) {
                                    log.error("lock:issue with merging", t);
                                }
                            } catch (Throwable t) {
                                log.error("lock:", t);
                                retry = false;
                            }
                        }
                        // The release runs whether or not the merge succeeded, using the same
                        // session's token.
                        if (release) {
                            noteStore = connection.getNoteStore();
                            NoteLockStatus nlsOut = noteStore.releaseNoteLock(session.getAuthenticationToken(), guid);
                            if (nlsOut.isSetLockHolderUserId()) {
                                log.debug("lock:bk lock release, note locked by" + nlsOut.getLockHolderUserId(), null);
                            } else {
                                log.debug("lock:bk lock released, lock free", null);
                            }
                        }
                    } catch (Throwable th) {
                        log.error("lock:", th);
                    } finally {
                        // Local state is cleared for a release even when the server release
                        // failed. Both collections lose the guid.
                        if (release) {
                            synchronized (ActiveNoteLockManager.this) {
                                try {
                                    lockedGuids.remove(guid);
                                    lockCounts.remove(guid);
                                } catch (Throwable t) {
                                    log.error(t, null);
                                }
                            }
                            if (noteStore != null) {
                                try {
                                    EdamEncoder.closeClient(noteStore);
                                } catch (Throwable tr) {
                                    log.error(tr, null);
                                }
                            } else if (connection != null) {
                                try {
                                    connection.close();
                                } catch (Throwable tr) {
                                    log.error(tr, null);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
