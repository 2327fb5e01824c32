package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.provider.ResourceProvider;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;
import account.UserAccount;
import com.evernote.util.ParcelUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import app.image.Accounting;
import app.image.LinkedNotebook;
import app.image.Note;
import app.image.NoteAttributes;
import app.image.Notebook;
import app.image.ServiceLevel;
import app.image.Tag;
import app.image.User;
import app.model2.SyncChunk;
import app.model2.SyncChunkFilter;
import app.types.NotebookPrivilegeLevel;
import edam.EDAMNotFoundException;
import edam.EDAMUserException;
import edam.ErrorCode;
import io.reactivex.Observable;
import logging2.Logger2;
import notestore.SyncExtras;
import com.evernote.engine.gnome.GnomeEngine;
import query.Converter;

/**
 * The sync engine. A sync is queued with {@link #requestSync} (or one of its other names) and runs
 * on the service's worker thread, one account at a time: local changes (notebooks, tags, notes)
 * are uploaded, then the changes since the account's last update count are downloaded chunk by
 * chunk and written to the account's database, then linked and business notebooks follow. Its
 * progress and its end are posted as {@link SyncEvent2}s through the app's
 * {@link SyncStateManager}. Every step talks to the service through the account's session; when
 * the service can't be reached, the step throws and the sync ends with a SyncError event.
 */
public class SyncService extends EvernoteJobIntentService {

    static final Logger2 LOGGER = Logger2.forClass(SyncService.class);

    /** Guards {@link #sPendingAccounts}: the accounts queued and not yet started. */
    public static final Object ACCOUNTS_LOCK = new Object();
    /** Guards {@link #syncingAccounts}: the accounts whose sync runs; notified when one ends. */
    public static final Object lock = new Object();

    static final Set<Account2> sPendingAccounts = new HashSet<>();
    static final Set<Account2> syncingAccounts = new HashSet<>();

    /** Entries asked for in one sync chunk. */
    private static final int MAX_ENTRIES = 100;
    /** How long {@link #postponeSync()} holds back background syncs. */
    private static final long POSTPONE_MS = 30 * 1000L;

    /** Sync modes of {@link #runSync(EvernoteSession, Context, Account2, int)}. */
    public static final int SYNC_MODE_FULL = 0;
    public static final int SYNC_MODE_UPLOAD = 1;
    public static final int SYNC_MODE_DOWNLOAD = 2;

    private static volatile boolean sPaused;
    private static volatile boolean sPending;
    private static volatile boolean sCancelled;
    private static volatile boolean sRunning;
    private static volatile long sPostponedUntil;
    private static volatile Thread sSyncThread;

    /** Where a sync request comes from; background types may be postponed. */
    public enum SyncOptionSource {
        BY_APP,
        BY_APP_IMP,
        MANUAL,
        FOREGROUND,
        AUTO
    }

    /**
     * Parcel layout is syncUserObject, syncType ordinal, syncMessages, then account id, with -1 for
     * none. The Parcel constructor must read in exactly this order.
     */
    public static class SyncOptions implements Parcelable {

        public static final Parcelable.Creator CREATOR = new SyncOptionsCreator();

        public boolean syncUserObject;
        public SyncOptionSource syncType;
        private boolean syncMessages;
        private UserAccount account;

        public SyncOptions() {
            syncUserObject = false;
            syncType = SyncOptionSource.BY_APP;
            syncMessages = true;
        }

        /**
         * Options built here never sync messages and start with syncUserObject false.
         */
        public SyncOptions(UserAccount account, boolean syncLinkedNotebooks, SyncOptionSource syncType, boolean sendCrashReports) {
            this.syncUserObject = false;
            syncMessages = true;
            this.syncType = syncType;
            setSyncMessages(false);
            setAccount(account);
        }

        public SyncOptions(boolean syncUserObject, SyncOptionSource syncType) {
            this.syncMessages = true;
            this.syncUserObject = syncUserObject;
            this.syncType = syncType;
        }

        /**
         * syncUserObject stays false and account stays null.
         */
        public SyncOptions(SyncOptionSource syncType) {
            this.syncMessages = true;
            this.syncType = syncType;
        }

        public SyncOptions(Parcel p) {
            this.syncMessages = true;
            syncUserObject = ParcelUtil.readBoolean(p);
            // The enum position is stored, so reordering or inserting SyncOptionSource constants
            // changes how existing parcels and job extras are read back. An out-of-range value
            // throws.
            syncType = SyncOptionSource.values()[p.readInt()];
            syncMessages = ParcelUtil.readBoolean(p);
            account = AccountUtils.accountManager().getAccountById(p.readInt());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            ParcelUtil.writeBoolean(out, syncUserObject);
            out.writeInt(syncType.ordinal());
            ParcelUtil.writeBoolean(out, syncMessages);
            out.writeInt(account == null ? -1 : account.getUserId());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Background runs are allowed only for types other than BY_APP_IMP, MANUAL and FOREGROUND,
         * and never when the user object is to be synced.
         */
        public final boolean isBackgroundAllowed() {
            return syncType != SyncOptionSource.BY_APP_IMP && syncType != SyncOptionSource.MANUAL && syncType != SyncOptionSource.FOREGROUND && !syncUserObject;
        }

        @Override
        public boolean equals(Object o) {
            // Only syncType and syncUserObject are compared; account and syncMessages do not
            // affect equality.
            return o instanceof SyncOptions && ((SyncOptions) o).syncType == syncType && ((SyncOptions) o).syncUserObject == syncUserObject;
        }

        @Override
        public int hashCode() {
            return syncType.hashCode() * 2 + (syncUserObject ? 1 : 0);
        }

        public final boolean getSyncMessages() {
            return syncMessages;
        }

        private void setSyncMessages(boolean syncMessages) {
            this.syncMessages = syncMessages;
        }

        public final UserAccount getAccount() {
            return account;
        }

        private void setAccount(UserAccount account) {
            this.account = account;
        }

        protected final void writeToExtras(com.evernote.android.job.util.support.PersistableBundleCompat extras) {
            extras.putBoolean("SYNC_USER_OBJECT", syncUserObject);
            extras.putInt("SYNC_TYPE_ORDINAL", syncType.ordinal());
            extras.putBoolean("SYNC_MESSAGES", syncMessages);
            // The account id is written only when an account is set; fromExtras falls back to -1
            // when the key is absent.
            if (account != null) {
                extras.putInt("SYNC_ACCOUNT_ID", account.getUserId());
            }
        }

        static SyncOptions fromExtras(com.evernote.android.job.util.support.PersistableBundleCompat extras) {
            // All three keys must be present or null is returned; the account key is optional.
            if (extras != null && extras.containsKey("SYNC_USER_OBJECT") && extras.containsKey("SYNC_TYPE_ORDINAL") && extras.containsKey("SYNC_MESSAGES")) {
                SyncOptions options = new SyncOptions();
                options.syncUserObject = extras.getBoolean("SYNC_USER_OBJECT", options.syncUserObject);
                options.syncMessages = extras.getBoolean("SYNC_MESSAGES", options.syncMessages);
                options.syncType = SyncOptionSource.values()[extras.getInt("SYNC_TYPE_ORDINAL", options.syncType.ordinal())];

                options.account = AccountUtils.accountManager().getAccountById(extras.getInt("SYNC_ACCOUNT_ID", -1));
                return options;
            } else {
                return null;
            }
        }
    }

    static final class SyncOptionsCreator implements Parcelable.Creator<SyncOptions> {
        @Override
        public SyncOptions createFromParcel(Parcel in) {
            return new SyncOptions(in);
        }

        @Override
        public SyncOptions[] newArray(int size) {
            return new SyncOptions[size];
        }
    }

    /** One queued request: the service that runs it, its options and the intent it came with. */
    static final class SyncFunction {
        final SyncService outer;
        final SyncOptions arg;
        final Intent intent;

        SyncFunction(SyncService outer, SyncOptions arg, Intent intent) {
            this.outer = outer;
            this.arg = arg;
            this.intent = intent;
        }
    }

    /** The run of one request, from its start to the completion event of its account. */
    static final class SyncTask {
        final String reason;

        SyncTask(String reason) {
            this.reason = reason;
        }
    }

    /** Thrown between steps when the running sync was cancelled. */
    static final class SyncCancelledException extends Exception {
        SyncCancelledException() {
            super("sync cancelled");
        }
    }

    // ---------------------------------------------------------------- requesting a sync

    /**
     * Queues a sync of the options' account (the active account when they name none). Returns
     * false when syncs are paused (the request is remembered and runs once they resume), when the
     * account can't sync, or when a background sync is postponed.
     */
    public static boolean requestSync(Context context, @Nullable SyncOptions options, String reason) {
        if (options == null) {
            options = new SyncOptions();
        }
        Account2 account = options.getAccount() instanceof Account2 ? (Account2) options.getAccount()
                : AccountUtils.accountManager().getActiveAccountOrDefault();
        if (sPaused) {
            LOGGER.info("requestSync: paused, remembered (" + reason + ")", null);
            sPending = true;
            return false;
        }
        if (!account.isUsable()) {
            LOGGER.info("requestSync: no usable account (" + reason + ")", null);
            return false;
        }
        if (options.isBackgroundAllowed() && System.currentTimeMillis() < sPostponedUntil) {
            LOGGER.info("requestSync: postponed (" + reason + ")", null);
            sPending = true;
            return false;
        }
        synchronized (ACCOUNTS_LOCK) {
            sPendingAccounts.add(account);
        }
        Intent intent = new Intent(context != null ? context : Evernote.getAppContext(), SyncService.class);
        intent.putExtra("options", options);
        intent.putExtra("reason", reason);
        intent.putExtra("messages", options.getSyncMessages());
        AccountUtils.accountManager().putAccountExtra(intent, account);
        LOGGER.info("requestSync: " + account.getUserId() + " " + options.syncType + " (" + reason + ")", null);
        EvernoteJobIntentService.JobEnqueuer.enqueue(SyncService.class, intent);
        return true;
    }

    public static boolean requestSync(@Nullable SyncOptions options, String reason) {
        return requestSync(Evernote.getAppContext(), options, reason);
    }

    public static boolean requestSync(@NonNull Account2 account) {
        SyncOptions options = new SyncOptions();
        options.setAccount(account);
        return requestSync(Evernote.getAppContext(), options, "account " + account.getUserId());
    }

    public static boolean requestSync() {
        return requestSync(Evernote.getAppContext(), null, "requestSync()");
    }

    /** A sync the user or the screen asked for: a postponement does not hold it back. */
    public static boolean startSync(Context context, @Nullable SyncOptions options, String reason) {
        sPostponedUntil = 0;
        return requestSync(context, options, reason);
    }

    public static boolean startSync(@Nullable SyncOptions options, String reason) {
        return startSync(Evernote.getAppContext(), options, reason);
    }

    public static boolean startSync(@NonNull BaseSession session) {
        Account2 account = session.getLoggedInAccount();
        SyncOptions options = new SyncOptions(SyncOptionSource.MANUAL);
        options.setAccount(account);
        return startSync(Evernote.getAppContext(), options, "session of " + account.getUserId());
    }

    public static boolean syncNow(Context context, @Nullable SyncOptions options, String reason) {
        return startSync(context, options, reason);
    }

    public static boolean triggerSync(Context context, @Nullable SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean sync(Context context, @Nullable SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean requestOneTimeSync(Context context, @Nullable SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean runSync(Context context, @Nullable SyncOptions options, String reason) {
        return requestSync(context, options, reason);
    }

    /** Syncs the active account now, on the calling thread (a worker thread). */
    public static void runSync() {
        syncAccount(AccountUtils.accountManager().getActiveAccountOrDefault());
    }

    /** Syncs the account with the given session now, on the calling thread; see SYNC_MODE_*. */
    public static void runSync(EvernoteSession session, Context context, Account2 account, int syncMode) {
        syncWithSession(context, account, session, syncMode, true);
    }

    // ---------------------------------------------------------------- control and state

    public static void cancelSync() {
        if (isSyncing()) {
            LOGGER.info("cancelSync", null);
            sCancelled = true;
        }
    }

    public static void stopActiveSync() {
        cancelSync();
    }

    /** While paused no sync starts; a request made meanwhile runs once syncs resume. */
    public static void setSyncPaused(boolean paused) {
        sPaused = paused;
        if (!paused && sPending) {
            sPending = false;
            requestSync(Evernote.getAppContext(), null, "resumed");
        }
    }

    /** Holds back background syncs for a while (the user is busy on screen). */
    public static void postponeSync() {
        sPostponedUntil = System.currentTimeMillis() + POSTPONE_MS;
    }

    public static void setSyncPending(boolean pending) {
        sPending = pending;
    }

    public static boolean isSyncing() {
        synchronized (lock) {
            if (!syncingAccounts.isEmpty()) {
                return true;
            }
        }
        synchronized (ACCOUNTS_LOCK) {
            return !sPendingAccounts.isEmpty();
        }
    }

    public static boolean isSyncing(Account2 account) {
        synchronized (lock) {
            if (syncingAccounts.contains(account)) {
                return true;
            }
        }
        synchronized (ACCOUNTS_LOCK) {
            return sPendingAccounts.contains(account);
        }
    }

    public static boolean isSyncActive(Account2 account) {
        return isSyncing(account);
    }

    /** The account's sync runs now (not only queued). */
    public static boolean isAccountSyncRunning(Account2 account) {
        synchronized (lock) {
            return syncingAccounts.contains(account);
        }
    }

    public static boolean isSyncInProgress() {
        return isSyncing();
    }

    public static boolean isSyncRunning() {
        return sRunning;
    }

    public static boolean isRunning() {
        return sRunning;
    }

    public static void setRunning(boolean running) {
        sRunning = running;
    }

    public static boolean serviceBusy() {
        return isSyncing();
    }

    public static boolean isSyncThread() {
        return Thread.currentThread() == sSyncThread;
    }

    /** Blocks until no sync is queued or running (on a worker thread). */
    public static void waitForSyncToFinish() {
        synchronized (lock) {
            while (isSyncing()) {
                try {
                    lock.wait(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public static void waitForSync() {
        waitForSyncToFinish();
    }

    /** A text telling the state, for logs. */
    public static String getSyncState() {
        StringBuilder state = new StringBuilder();
        state.append("running=").append(sRunning).append(" paused=").append(sPaused).append(" pending=").append(sPending)
                .append(" cancelled=").append(sCancelled);
        synchronized (lock) {
            state.append(" syncing=").append(syncingAccounts.size());
        }
        synchronized (ACCOUNTS_LOCK) {
            state.append(" queued=").append(sPendingAccounts.size());
        }
        return state.toString();
    }

    // ---------------------------------------------------------------- events

    public static <T extends SyncEvent2> Observable<T> observeEvents(Class<T> type) {
        return AccountUtils.syncEventSender().getSyncEvents().ofType(type);
    }

    public static <T extends SyncEvent2> Observable<T> observeEvent(Class<T> type) {
        return observeEvents(type);
    }

    public static <T extends SyncEvent2> Observable<T> eventsOf(Class<T> type) {
        return observeEvents(type);
    }

    public static void postEvent(SyncEvent2 event, boolean important) {
        AccountUtils.syncEventSender().sendSyncEvent(event, important);
    }

    public static void postSyncEvent(SyncEvent2 event, boolean important) {
        postEvent(event, important);
    }

    // ---------------------------------------------------------------- the service

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SyncOptions options = intent.getParcelableExtra("options");
        if (options == null) {
            options = new SyncOptions();
        }
        String reason = intent.getStringExtra("reason");
        Account2 account = AccountUtils.accountManager().getAccountFromIntent(intent);
        if (account == null) {
            account = AccountUtils.accountManager().getActiveAccountOrDefault();
        }
        SyncTask task = new SyncTask(reason);
        SyncFunction function = new SyncFunction(this, options, intent);
        sRunning = true;
        sSyncThread = Thread.currentThread();
        sCancelled = false;
        synchronized (lock) {
            syncingAccounts.add(account);
        }
        try {
            @SuppressWarnings("unchecked")
            Callable<Account2> call = new AccountRemovalCall(function, account);
            @SuppressWarnings("unchecked")
            io.reactivex.functions.Function<Throwable, Account2> onError = new SyncErrorMapper(task, account);
            Observable.fromCallable(call).onErrorReturn(onError).blockingSubscribe(new AccountRemovalConsumer(task));
        } finally {
            sSyncThread = null;
            sRunning = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /** Runs one account's sync; called by AccountRemovalCall on the service's thread. */
    void syncAccount(Account2 account, SyncOptions options, boolean messages) {
        syncAccount(this, account, options, messages);
    }

    /** Syncs the account now, on the calling thread (a worker thread). */
    public static void syncAccount(@NonNull Account2 account) {
        synchronized (lock) {
            syncingAccounts.add(account);
        }
        try {
            syncAccount(Evernote.getAppContext(), account, new SyncOptions(), true);
        } finally {
            synchronized (lock) {
                syncingAccounts.remove(account);
                lock.notifyAll();
            }
            postEvent(new SyncEvent2.AccountSyncCompleted(account), false);
        }
    }

    static void syncAccount(Context context, Account2 account, SyncOptions options, boolean messages) {
        if (!account.isUsable()) {
            LOGGER.info("syncAccount: account not usable " + account.getUserId(), null);
            return;
        }
        EvernoteSession session;
        try {
            session = EvernoteService.getSessionForAccount(account);
        } catch (Exception e) {
            LOGGER.error("syncAccount: no session", e);
            postError(account, e, options.syncType);
            return;
        }
        if (options.syncUserObject) {
            try {
                refreshUserAndPremiumInfo(session);
            } catch (Exception e) {
                LOGGER.error("syncAccount: user refresh failed", e);
            }
        }
        syncWithSession(context, account, session, SYNC_MODE_FULL, true);
        if (messages) {
            MessageSyncService.startSync(account);
        }
    }

    /**
     * The sync steps of one account with its session: upload and/or download personal changes,
     * then linked notebooks, then the business account when there is one.
     */
    static void syncWithSession(Context context, Account2 account, EvernoteSession session, int syncMode, boolean notify) {
        if (notify) {
            postEvent(new SyncEvent2.SyncStarted(account), false);
        }
        NoteStoreConnection connection = null;
        try {
            connection = session.getSyncConnection();
            checkCancelled();
            if (syncMode != SYNC_MODE_DOWNLOAD) {
                syncPersonalNotebooks(account, true, session, connection);
                uploadDirtyTags(account, session, connection);
                uploadDirtyNotes(account, session, connection);
            }
            checkCancelled();
            if (syncMode != SYNC_MODE_UPLOAD) {
                syncPersonalChanges(true, account, session, connection);
                checkCancelled();
                syncLinkedNotebooks(account, true, false, session, connection);
                if (account.getAccountInfo().isBusinessAccount()) {
                    BusinessSession business = session.getBusinessSession(context);
                    NoteStoreConnection businessConnection = business.getSyncConnection();
                    try {
                        syncBusinessChanges(account, business, businessConnection, false);
                    } finally {
                        businessConnection.release();
                    }
                }
            }
            account.getAccountInfo().setLastSyncTime(System.currentTimeMillis());
            if (notify) {
                postEvent(new SyncEvent2.SyncDone(account, UsnStore.getUsn(account), true, null,
                        System.currentTimeMillis(), false, false, -1), true);
            }
        } catch (SyncCancelledException e) {
            LOGGER.info("sync cancelled for " + account.getUserId(), null);
            if (notify) {
                postEvent(new SyncEvent2.SyncDone(account, UsnStore.getUsn(account), false, null,
                        System.currentTimeMillis(), false, false, -1), true);
            }
        } catch (Exception e) {
            LOGGER.error("sync failed for " + account.getUserId(), e);
            if (notify) {
                postError(account, e, null);
            }
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    private static void postError(Account2 account, Exception e, @Nullable SyncOptionSource source) {
        postEvent(new SyncEvent2.SyncError(account, e.getMessage(), e.getClass().getName(), System.currentTimeMillis(),
                false, false, source == null ? null : source.name()), true);
    }

    private static void checkCancelled() throws SyncCancelledException {
        if (sCancelled) {
            sCancelled = false;
            throw new SyncCancelledException();
        }
    }

    // ---------------------------------------------------------------- personal account

    /**
     * Downloads the personal changes since the account's update count, chunk by chunk; unless
     * downloadOnly, local changes are uploaded first.
     */
    public static void syncPersonalChanges(boolean downloadOnly, Account2 account, BaseSession session, NoteStoreConnection connection)
            throws Exception {
        if (!downloadOnly) {
            syncPersonalNotebooks(account, true, session, connection);
            uploadDirtyTags(account, session, connection);
            uploadDirtyNotes(account, session, connection);
        }
        SyncExtras state = session.getSyncState(connection);
        int usn = UsnStore.getUsn(account);
        int serverUsn = state.getUpdateCount();
        boolean firstSync = usn == 0;
        String token = session.getAuthenticationToken();
        SyncChunkFilter filter = firstSync ? SyncFilters.getFullFilter() : SyncFilters.getDefaultFilter();
        int startUsn = usn;
        while (usn < serverUsn) {
            checkCancelled();
            SyncChunk chunk = connection.getClient().getFilteredSyncChunk(token, usn, MAX_ENTRIES, filter);
            applyChunk(account, chunk, null);
            if (!chunk.isSetChunkHighUSN() || chunk.getChunkHighUSN() <= usn) {
                break;
            }
            usn = chunk.getChunkHighUSN();
            UsnStore.setUsn(account, usn);
            postEvent(new SyncEvent2.ChunkDone(account, usn, startUsn, serverUsn, null, null, false), false);
        }
        postEvent(new SyncEvent2.MetadataDone(account, firstSync), false);
        // The device counts and the choice screen flag of this sync state go to the device-limit engine.
        GnomeEngine.getInstance().syncComplete(account, state);
    }

    /** Uploads the personal notebooks changed on the device; unless uploadOnly, also stores the service's list. */
    public static void syncPersonalNotebooks(Account2 account, boolean uploadOnly, BaseSession session, NoteStoreConnection connection)
            throws Exception {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        List<Notebook> dirty = new ArrayList<>();
        try (Cursor c = db.query("notebooks", new String[]{"guid", "name", "stack", "usn", "published"}, "dirty=1", null, null, null, null)) {
            while (c.moveToNext()) {
                Notebook notebook = new Notebook();
                notebook.setGuid(c.getString(0));
                notebook.setName(c.getString(1));
                notebook.setStack(c.getString(2));
                notebook.setUpdateSequenceNum(c.getInt(3));
                notebook.setPublished(c.getInt(4) != 0);
                dirty.add(notebook);
            }
        }
        for (Notebook notebook : dirty) {
            String localGuid = notebook.getGuid();
            Notebook stored;
            if (notebook.getUpdateSequenceNum() == 0) {
                notebook.setGuid(null);
                stored = session.createNotebook(connection, notebook);
            } else {
                int usn = connection.getClient().updateNotebook(session.getAuthenticationToken(), notebook);
                stored = notebook;
                stored.setUpdateSequenceNum(usn);
            }
            ContentValues cv = new ContentValues();
            cv.put("guid", stored.getGuid());
            cv.put("usn", stored.getUpdateSequenceNum());
            cv.put("dirty", false);
            db.update("notebooks", cv, "guid=?", new String[]{localGuid});
            if (!localGuid.equals(stored.getGuid())) {
                recordGuidUpdate(db, localGuid, stored.getGuid(), stored.getUpdateSequenceNum());
                ContentValues notes = new ContentValues();
                notes.put("notebook_guid", stored.getGuid());
                db.update("notes", notes, "notebook_guid=?", new String[]{localGuid});
            }
            postEvent(new SyncEvent2.NotebookUploaded(account, stored.getGuid(), localGuid), false);
        }
        if (!uploadOnly) {
            for (Notebook notebook : session.listNotebooks(connection)) {
                saveNotebook(db, notebook);
            }
            postEvent(new SyncEvent2.NotebookUpdated(account), false);
        }
    }

    public static void syncNotebooks(Account2 account, boolean uploadOnly, EvernoteSession session, NoteStoreConnection connection)
            throws Exception {
        syncPersonalNotebooks(account, uploadOnly, session, connection);
    }

    private static void uploadDirtyTags(Account2 account, BaseSession session, NoteStoreConnection connection) throws Exception {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        List<Tag> dirty = new ArrayList<>();
        try (Cursor c = db.query("tags_table", new String[]{"guid", "name", "parent_guid", "usn"}, "dirty=1", null, null, null, null)) {
            while (c.moveToNext()) {
                Tag tag = new Tag();
                tag.setGuid(c.getString(0));
                tag.setName(c.getString(1));
                tag.setParentGuid(c.getString(2));
                tag.setUpdateSequenceNum(c.getInt(3));
                dirty.add(tag);
            }
        }
        int index = 0;
        for (Tag tag : dirty) {
            index++;
            String localGuid = tag.getGuid();
            if (tag.getUpdateSequenceNum() == 0) {
                tag.setGuid(null);
                tag = session.createTag(connection, tag);
            } else {
                tag.setUpdateSequenceNum(session.updateTag(connection, tag));
            }
            ContentValues cv = new ContentValues();
            cv.put("guid", tag.getGuid());
            cv.put("usn", tag.getUpdateSequenceNum());
            cv.put("dirty", false);
            db.update("tags_table", cv, "guid=?", new String[]{localGuid});
            if (!localGuid.equals(tag.getGuid())) {
                recordGuidUpdate(db, localGuid, tag.getGuid(), tag.getUpdateSequenceNum());
                ContentValues noteTag = new ContentValues();
                noteTag.put("tag_guid", tag.getGuid());
                db.update("note_tag", noteTag, "tag_guid=?", new String[]{localGuid});
            }
            postEvent(new SyncEvent2.TagUploaded(account, tag.getGuid(), tag.getName(), tag.getUpdateSequenceNum(), index, dirty.size()), false);
        }
    }

    private static void uploadDirtyNotes(Account2 account, BaseSession session, NoteStoreConnection connection) throws Exception {
        List<String> guids = new ArrayList<>();
        try (Cursor c = account.getDatabase().getReadableDatabase().query("notes", new String[]{"guid"}, "dirty=1", null, null, null, null)) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
            }
        }
        for (String guid : guids) {
            checkCancelled();
            uploadNote(account, true, session, connection, guid, false);
        }
    }

    /**
     * Uploads a personal note changed on the device (created when it has no usn yet, else
     * updated) and stores what the service answers. Returns false when the note is not changed.
     */
    public static boolean uploadNote(Account2 account, boolean notify, BaseSession session, NoteStoreConnection connection,
                                     String guid, boolean force) throws Exception {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        Note note;
        try (Cursor c = db.query("notes", null, "guid=?", new String[]{guid}, null, null, null)) {
            if (!c.moveToFirst()) {
                return false;
            }
            if (!force && c.getInt(c.getColumnIndexOrThrow("dirty")) == 0) {
                return false;
            }
            note = noteFromCursor(account, c, true, false);
        }
        note.setTagGuids(readTagGuids(db, "note_tag", guid, null));
        Note stored = note.getUpdateSequenceNum() == 0 ? session.createNote(connection, clearGuid(note))
                : session.updateNote(connection, note);
        storeUploadedNote(account, db, "notes", guid, stored, null, notify);
        return true;
    }

    /** Uploads a note of a linked notebook with the notebook's own session. */
    public static boolean uploadLinkedNote(Account2 account, LinkedNotebook linkedNotebook, boolean notify,
                                           LinkedNotebookClient linkedSession, @Nullable BaseSession noteSession,
                                           NoteStoreConnection connection, boolean force2, EvernoteSession personalSession,
                                           String guid, boolean force) throws Exception {
        BaseSession session = noteSession != null ? noteSession : linkedSession;
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        Note note;
        try (Cursor c = db.query("linked_notes", null, "guid=? AND linked_notebook_guid=?",
                new String[]{guid, linkedNotebook.getGuid()}, null, null, null)) {
            if (!c.moveToFirst()) {
                return false;
            }
            if (!force && c.getInt(c.getColumnIndexOrThrow("dirty")) == 0) {
                return false;
            }
            note = noteFromCursor(account, c, true, true);
        }
        note.setTagGuids(readTagGuids(db, "linked_note_tag", guid, linkedNotebook.getGuid()));
        Note stored = note.getUpdateSequenceNum() == 0 ? session.createNote(connection, clearGuid(note))
                : session.updateNote(connection, note);
        storeUploadedNote(account, db, "linked_notes", guid, stored, linkedNotebook.getGuid(), notify);
        return true;
    }

    private static Note clearGuid(Note note) {
        note.setGuid(null);
        return note;
    }

    private static void storeUploadedNote(Account2 account, SQLiteDatabase db, String table, String localGuid, Note stored,
                                          @Nullable String linkedNotebookGuid, boolean notify) {
        ContentValues cv = new ContentValues();
        cv.put("guid", stored.getGuid());
        cv.put("usn", stored.getUpdateSequenceNum());
        cv.put("dirty", false);
        String where = linkedNotebookGuid == null ? "guid=?" : "guid=? AND linked_notebook_guid=?";
        String[] args = linkedNotebookGuid == null ? new String[]{localGuid} : new String[]{localGuid, linkedNotebookGuid};
        db.update(table, cv, where, args);
        if (!localGuid.equals(stored.getGuid())) {
            recordGuidUpdate(db, localGuid, stored.getGuid(), stored.getUpdateSequenceNum());
            ContentValues tag = new ContentValues();
            tag.put("note_guid", stored.getGuid());
            db.update(linkedNotebookGuid == null ? "note_tag" : "linked_note_tag", tag, "note_guid=?", new String[]{localGuid});
            db.update(linkedNotebookGuid == null ? "resources" : "linked_resources", tag, "note_guid=?", new String[]{localGuid});
            db.update("snippets_table", tag, "note_guid=?", new String[]{localGuid});
            db.update("search_index", tag, "note_guid=?", new String[]{localGuid});
            FileUtils2.moveFileByPath(account.getLinkedNotebookProvider().getNoteDirPath(localGuid, linkedNotebookGuid != null, false),
                    account.getLinkedNotebookProvider().getNoteDirPath(stored.getGuid(), linkedNotebookGuid != null, false));
            ResourceProvider.moveThumbnailData(localGuid, stored.getGuid(), linkedNotebookGuid != null, account);
        }
        if (notify) {
            postEvent(new SyncEvent2.NoteUploaded(account, stored.getGuid(), localGuid, stored.getTitle(), stored.getUpdateSequenceNum(),
                    -1, 1, 0, linkedNotebookGuid, stored.getAttributes() != null ? stored.getAttributes().getContentClass() : null,
                    null, true, false, stored.isActive(), stored.getNotebookGuid()), false);
        }
    }

    private static void recordGuidUpdate(SQLiteDatabase db, String oldGuid, String newGuid, int usn) {
        ContentValues cv = new ContentValues();
        cv.put("old_guid", oldGuid);
        cv.put("new_guid", newGuid);
        cv.put("usn", usn);
        db.insert("guid_updates", null, cv);
    }

    private static List<String> readTagGuids(SQLiteDatabase db, String table, String noteGuid, @Nullable String linkedNotebookGuid) {
        List<String> guids = new ArrayList<>();
        String where = linkedNotebookGuid == null ? "note_guid=?" : "note_guid=? AND linked_notebook_guid=?";
        String[] args = linkedNotebookGuid == null ? new String[]{noteGuid} : new String[]{noteGuid, linkedNotebookGuid};
        try (Cursor c = db.query(table, new String[]{"tag_guid"}, where, args, null, null, null)) {
            while (c.moveToNext()) {
                guids.add(c.getString(0));
            }
        }
        return guids;
    }

    /** Writes what one chunk holds (personal, or of a linked notebook) into the account's tables. */
    static void applyChunk(Account2 account, SyncChunk chunk, @Nullable String linkedNotebookGuid) throws IOException {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        db.beginTransaction();
        try {
            if (linkedNotebookGuid == null && chunk.getNotebooks() != null) {
                for (Notebook notebook : chunk.getNotebooks()) {
                    saveNotebook(db, notebook);
                    if (notebook.isDefaultNotebook()) {
                        account.getAccountInfo().setDefaultNotebook(notebook.getGuid());
                    }
                }
            }
            if (chunk.getTags() != null) {
                for (Tag tag : chunk.getTags()) {
                    saveTag(db, tag, linkedNotebookGuid);
                }
            }
            if (chunk.getNotes() != null) {
                for (Note note : chunk.getNotes()) {
                    saveNote(db, note, linkedNotebookGuid);
                }
            }
            if (linkedNotebookGuid == null && chunk.getLinkedNotebooks() != null) {
                for (LinkedNotebook linkedNotebook : chunk.getLinkedNotebooks()) {
                    saveLinkedNotebook(db, linkedNotebook, NotebookPrivilegeLevel.ALL);
                }
            }
            String notesTable = linkedNotebookGuid == null ? "notes" : "linked_notes";
            String tagsTable = linkedNotebookGuid == null ? "tags_table" : "linked_tags_table";
            if (chunk.getExpungedNotes() != null) {
                for (String guid : chunk.getExpungedNotes()) {
                    db.delete(notesTable, "guid=?", new String[]{guid});
                    db.delete(linkedNotebookGuid == null ? "note_tag" : "linked_note_tag", "note_guid=?", new String[]{guid});
                }
            }
            if (chunk.getExpungedTags() != null) {
                for (String guid : chunk.getExpungedTags()) {
                    db.delete(tagsTable, "guid=?", new String[]{guid});
                    db.delete(linkedNotebookGuid == null ? "note_tag" : "linked_note_tag", "tag_guid=?", new String[]{guid});
                }
            }
            if (linkedNotebookGuid == null && chunk.getExpungedNotebooks() != null) {
                for (String guid : chunk.getExpungedNotebooks()) {
                    db.delete("notebooks", "guid=?", new String[]{guid});
                    db.delete("notes", "notebook_guid=?", new String[]{guid});
                }
            }
            if (linkedNotebookGuid == null && chunk.getExpungedLinkedNotebooks() != null) {
                for (String guid : chunk.getExpungedLinkedNotebooks()) {
                    db.delete("remote_notebooks", "guid=?", new String[]{guid});
                    db.delete("linked_notes", "linked_notebook_guid=?", new String[]{guid});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void saveNotebook(SQLiteDatabase db, Notebook notebook) {
        ContentValues cv = new ContentValues();
        cv.put("guid", getNotebookGuid(notebook, null));
        cv.put("name", notebook.getName());
        cv.put("usn", notebook.getUpdateSequenceNum());
        cv.put("stack", notebook.getStack());
        cv.put("published", notebook.isPublished());
        cv.put("dirty", false);
        if (db.update("notebooks", cv, "guid=?", new String[]{notebook.getGuid()}) == 0) {
            cv.put("offline", false);
            db.insert("notebooks", null, cv);
        }
    }

    private static void saveTag(SQLiteDatabase db, Tag tag, @Nullable String linkedNotebookGuid) {
        String table = linkedNotebookGuid == null ? "tags_table" : "linked_tags_table";
        ContentValues cv = new ContentValues();
        cv.put("guid", tag.getGuid());
        cv.put("name", tag.getName());
        cv.put("parent_guid", tag.getParentGuid());
        cv.put("usn", tag.getUpdateSequenceNum());
        cv.put("dirty", false);
        if (linkedNotebookGuid != null) {
            cv.put("linked_notebook_guid", linkedNotebookGuid);
        }
        if (db.update(table, cv, "guid=?", new String[]{tag.getGuid()}) == 0) {
            db.insert(table, null, cv);
        }
    }

    static void saveNote(SQLiteDatabase db, Note note, @Nullable String linkedNotebookGuid) {
        String table = linkedNotebookGuid == null ? "notes" : "linked_notes";
        ContentValues cv = new ContentValues();
        cv.put("guid", note.getGuid());
        cv.put("notebook_guid", note.getNotebookGuid());
        cv.put("title", note.getTitle());
        cv.put("content_length", note.getContentLength());
        cv.put("content_hash", note.getContentHash());
        cv.put("created", note.getCreated());
        cv.put("updated", note.getUpdated());
        cv.put("deleted", note.getDeleted());
        cv.put("is_active", note.isActive());
        cv.put("usn", note.getUpdateSequenceNum());
        cv.put("dirty", false);
        NoteAttributes attributes = note.getAttributes();
        if (attributes != null) {
            cv.put("subject_date", attributes.getSubjectDate());
            cv.put("latitude", attributes.getLatitude());
            cv.put("longitude", attributes.getLongitude());
            cv.put("altitude", attributes.getAltitude());
            cv.put("author", attributes.getAuthor());
            cv.put("source", attributes.getSource());
            cv.put("source_url", attributes.getSourceURL());
            cv.put("source_app", attributes.getSourceApplication());
            cv.put("place_name", attributes.getPlaceName());
            cv.put("content_class", attributes.getContentClass());
            cv.put("task_date", attributes.getReminderOrder());
            cv.put("task_complete_date", attributes.getReminderDoneTime());
            cv.put("task_due_date", attributes.getReminderTime());
        }
        if (linkedNotebookGuid != null) {
            cv.put("linked_notebook_guid", linkedNotebookGuid);
        }
        String where = linkedNotebookGuid == null ? "guid=?" : "guid=? AND linked_notebook_guid=?";
        String[] args = linkedNotebookGuid == null ? new String[]{note.getGuid()} : new String[]{note.getGuid(), linkedNotebookGuid};
        if (db.update(table, cv, where, args) == 0) {
            cv.put("cached", false);
            db.insert(table, null, cv);
        }
        String tagTable = linkedNotebookGuid == null ? "note_tag" : "linked_note_tag";
        db.delete(tagTable, linkedNotebookGuid == null ? "note_guid=?" : "note_guid=? AND linked_notebook_guid=?", args);
        if (note.getTagGuids() != null) {
            for (String tagGuid : note.getTagGuids()) {
                ContentValues tag = new ContentValues();
                tag.put("note_guid", note.getGuid());
                tag.put("tag_guid", tagGuid);
                if (linkedNotebookGuid != null) {
                    tag.put("linked_notebook_guid", linkedNotebookGuid);
                }
                db.insert(tagTable, null, tag);
            }
        }
    }

    // ---------------------------------------------------------------- tags of a note being saved

    public static void savePersonalTags(Account2 account, Map<String, Tag> tags, boolean dirty) throws IOException {
        saveTags(account, tags, dirty, null, 0);
    }

    /** Tags of the account's business: kept with the linked tags, under the business id. */
    public static void saveBusinessTags(Account2 account, Map<String, Tag> tags, boolean dirty) throws IOException {
        saveTags(account, tags, dirty, null, account.getAccountInfo().getBusinessId());
    }

    public static void saveLinkedNotebookTags(Account2 account, Map<String, Tag> tags, boolean dirty, String linkedNotebookGuid)
            throws IOException {
        saveTags(account, tags, dirty, linkedNotebookGuid, 0);
    }

    private static void saveTags(Account2 account, Map<String, Tag> tags, boolean dirty, @Nullable String linkedNotebookGuid,
                                 int businessId) throws IOException {
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        boolean linked = linkedNotebookGuid != null || businessId > 0;
        String table = linked ? "linked_tags_table" : "tags_table";
        for (Tag tag : tags.values()) {
            ContentValues cv = new ContentValues();
            cv.put("guid", tag.getGuid());
            cv.put("name", tag.getName());
            cv.put("parent_guid", tag.getParentGuid());
            cv.put("usn", tag.getUpdateSequenceNum());
            cv.put("dirty", dirty);
            if (linkedNotebookGuid != null) {
                cv.put("linked_notebook_guid", linkedNotebookGuid);
            }
            if (businessId > 0) {
                cv.put("business_id", businessId);
            }
            if (db.update(table, cv, "guid=?", new String[]{tag.getGuid()}) == 0) {
                db.insert(table, null, cv);
            }
        }
    }

    // ---------------------------------------------------------------- linked and business notebooks

    /** Syncs every linked notebook of the account that is not revoked. */
    public static void syncLinkedNotebooks(Account2 account, boolean download, boolean notify, EvernoteSession session,
                                           NoteStoreConnection connection) throws Exception {
        List<LinkedNotebook> linkedNotebooks = new ArrayList<>();
        try (Cursor c = account.getDatabase().getReadableDatabase().query("remote_notebooks", LINKED_NOTEBOOK_PROJECTION,
                "sync_mode!=?", new String[]{String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue())}, null, null, null)) {
            while (c.moveToNext()) {
                linkedNotebooks.add(linkedNotebookFromCursor(c));
            }
        }
        for (LinkedNotebook linkedNotebook : linkedNotebooks) {
            checkCancelled();
            try {
                syncLinkedNotebookContent(account, linkedNotebook, session, download);
            } catch (EDAMNotFoundException | EDAMUserException e) {
                if (isRevokedException(e)) {
                    reportRevoked(Evernote.getAppContext(), linkedNotebook.getGuid(), "linked notebook sync");
                } else {
                    throw e;
                }
            }
            if (notify) {
                postEvent(new SyncEvent2.LinkedNotebookUpdated(account, linkedNotebook.getGuid()), false);
            }
        }
    }

    /** Stores a newly joined linked notebook with its privilege, then downloads its content. */
    public static void syncLinkedNotebook(Account2 account, LinkedNotebook linkedNotebook, EvernoteSession session,
                                          NotebookPrivilegeLevel privilege) throws Exception {
        saveLinkedNotebook(account.getDatabase().getWritableDatabase(), linkedNotebook, privilege);
        postEvent(new SyncEvent2.LinkedNotebookAdded(account), false);
        syncLinkedNotebookContent(account, linkedNotebook, session, true);
        postEvent(new SyncEvent2.LinkedNotebookUpdated(account, linkedNotebook.getGuid()), false);
    }

    public static void syncLinkedNotebookContent(Account2 account, LinkedNotebook linkedNotebook, EvernoteSession session,
                                                  boolean download) throws Exception {
        LinkedNotebookClient linkedSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebook);
        NoteStoreConnection connection = linkedSession.getSyncConnection();
        try {
            List<String> dirty = new ArrayList<>();
            try (Cursor c = account.getDatabase().getReadableDatabase().query("linked_notes", new String[]{"guid"},
                    "dirty=1 AND linked_notebook_guid=?", new String[]{linkedNotebook.getGuid()}, null, null, null)) {
                while (c.moveToNext()) {
                    dirty.add(c.getString(0));
                }
            }
            for (String guid : dirty) {
                uploadLinkedNote(account, linkedNotebook, true, linkedSession, null, connection, false, session, guid, false);
            }
            if (!download) {
                return;
            }
            String token = linkedSession.getAuthenticationToken();
            int usn = linkedNotebook.getUpdateSequenceNum();
            while (true) {
                checkCancelled();
                SyncChunk chunk = connection.getClient().getLinkedNotebookSyncChunk(token, linkedNotebook, usn, MAX_ENTRIES, false);
                applyChunk(account, chunk, linkedNotebook.getGuid());
                if (!chunk.isSetChunkHighUSN() || chunk.getChunkHighUSN() <= usn) {
                    break;
                }
                usn = chunk.getChunkHighUSN();
                ContentValues cv = new ContentValues();
                cv.put("usn", usn);
                account.getDatabase().getWritableDatabase().update("remote_notebooks", cv, "guid=?",
                        new String[]{linkedNotebook.getGuid()});
                postEvent(new SyncEvent2.ChunkDone(account, usn, linkedNotebook.getUpdateSequenceNum(), chunk.getUpdateCount(),
                        linkedNotebook.getShareName(), linkedNotebook.getGuid(), false), false);
                if (usn >= chunk.getUpdateCount()) {
                    break;
                }
            }
        } finally {
            connection.release();
        }
    }

    private static void saveLinkedNotebook(SQLiteDatabase db, LinkedNotebook linkedNotebook, NotebookPrivilegeLevel privilege) {
        ContentValues cv = new ContentValues();
        cv.put("guid", linkedNotebook.getGuid());
        cv.put("usn", linkedNotebook.getUpdateSequenceNum());
        cv.put("share_name", linkedNotebook.getShareName());
        cv.put("user_name", linkedNotebook.getUsername());
        cv.put("shard_id", linkedNotebook.getShardId());
        cv.put("share_key", linkedNotebook.getSharedNotebookGlobalId());
        cv.put("uri", linkedNotebook.getUri());
        cv.put("notestore_url", linkedNotebook.getNoteStoreUrl());
        cv.put("web_prefix_url", linkedNotebook.getWebApiUrlPrefix());
        cv.put("stack", linkedNotebook.getStack());
        cv.put("business_id", linkedNotebook.getBusinessId());
        cv.put("sync_mode", privilege.getValue());
        cv.put("dirty", false);
        if (db.update("remote_notebooks", cv, "guid=?", new String[]{linkedNotebook.getGuid()}) == 0) {
            cv.put("uploaded", 0);
            db.insert("remote_notebooks", null, cv);
        }
    }

    /** Downloads the business account's changes (its notebooks come as linked notebooks). */
    public static void syncBusinessChanges(Account2 account, BusinessSession session, NoteStoreConnection connection,
                                           boolean downloadOnly) throws Exception {
        if (!downloadOnly) {
            uploadDirtyNotes(account, session, connection);
        }
        SyncExtras state = session.getSyncState(connection);
        int usn = UsnStore.getBusinessUsn(account);
        int serverUsn = state.getUpdateCount();
        String token = session.getAuthenticationToken();
        int startUsn = usn;
        while (usn < serverUsn) {
            checkCancelled();
            SyncChunk chunk = connection.getClient().getFilteredSyncChunk(token, usn, MAX_ENTRIES, SyncFilters.getDefaultFilter());
            if (chunk.getNotebooks() != null) {
                SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                for (Notebook notebook : chunk.getNotebooks()) {
                    saveBusinessNotebook(db, notebook, account.getAccountInfo().getBusinessId());
                }
            }
            if (!chunk.isSetChunkHighUSN() || chunk.getChunkHighUSN() <= usn) {
                break;
            }
            usn = chunk.getChunkHighUSN();
            UsnStore.setBusinessUsn(account, usn);
            postEvent(new SyncEvent2.ChunkDone(account, usn, startUsn, serverUsn, null, null, true), false);
        }
    }

    /** Links the business notebook the user just joined to the account and syncs it. */
    public static void syncBusinessNotebookLink(Account2 account, Notebook notebook, EvernoteSession session, boolean notify)
            throws Exception {
        addBusinessNotebook(account, notebook, session, notify);
        BusinessSession business = session.getBusinessSession(Evernote.getAppContext());
        NoteStoreConnection connection = business.getSyncConnection();
        try {
            syncBusinessChanges(account, business, connection, true);
        } finally {
            connection.release();
        }
    }

    /** Adds the row of a business notebook the account can use. */
    public static void addBusinessNotebook(Account2 account, Notebook notebook, EvernoteSession session, boolean notify)
            throws IOException {
        saveBusinessNotebook(account.getDatabase().getWritableDatabase(), notebook, account.getAccountInfo().getBusinessId());
        if (notify) {
            postEvent(new SyncEvent2.NotebookUpdated(account), false);
        }
    }

    private static void saveBusinessNotebook(SQLiteDatabase db, Notebook notebook, int businessId) {
        ContentValues cv = new ContentValues();
        cv.put("guid", notebook.getGuid());
        cv.put("notebook_guid", notebook.getGuid());
        cv.put("share_name", notebook.getName());
        cv.put("stack", notebook.getStack());
        cv.put("usn", notebook.getUpdateSequenceNum());
        cv.put("business_id", notebook.getBusinessNotebook() != null ? businessId : 0);
        cv.put("sync_mode", NotebookPrivilegeLevel.META.getValue());
        cv.put("dirty", false);
        if (db.update("remote_notebooks", cv, "guid=?", new String[]{notebook.getGuid()}) == 0) {
            cv.put("uploaded", 0);
            db.insert("remote_notebooks", null, cv);
        }
    }

    // ---------------------------------------------------------------- user, premium and settings

    /** Stores what the user object tells about the account: URLs, names, service level, premium. */
    public static void updateUserAndPremium(EvernoteSession session, Context context, User user, @Nullable Accounting accounting) {
        Account2 account = session.getLoggedInAccount();
        AccountInfo2 info = account.getAccountInfo();
        session.userInfoUpdated(user, info);
        ServiceLevel oldLevel = info.getServiceLevel();
        ServiceLevel newLevel = user.getServiceLevel();
        if (newLevel != null && newLevel != oldLevel) {
            info.setServiceLevel(newLevel, true);
            postEvent(new SyncEvent2.ServiceLevelChanged(account, newLevel, oldLevel), false);
        }
        Accounting premium = accounting != null ? accounting : user.getAccounting();
        if (premium != null) {
            info.setPremiumExpiration(premium.getPremiumServiceExpiration(), false);
            info.setUploadLimit(premium.getUploadLimit(), false);
            info.setUploadLimitEnd(premium.getUploadLimitEnd(), false);
            info.applyPendingChanges();
        }
    }

    /** Asks the service for the user object (and with it the premium state) and stores it. */
    public static void refreshUserAndPremiumInfo(EvernoteSession session) throws Exception {
        session.refreshUser();
    }

    public static void forceRefreshUserAndPremiumInfo(Account2 account) throws Exception {
        refreshUserAndPremiumInfo(EvernoteService.getSessionForAccount(account));
    }

    public static void forceRefreshAccountInfo(Account2 account) throws Exception {
        forceRefreshUserAndPremiumInfo(account);
    }

    /** The user's settings (e.g. the email digests) come with the user object. */
    public static void refreshUserSettings(EvernoteSession session) throws Exception {
        session.refreshUser();
    }

    /** After the user changed settings kept on the service: reads them back as the service holds them. */
    public static void savePreferences(EvernoteSession session) throws Exception {
        session.refreshUser();
    }

    // ---------------------------------------------------------------- errors

    /** The service no longer lets the account see the object (a revoked share). */
    public static boolean isRevokedException(Exception e) {
        if (e instanceof EDAMNotFoundException) {
            return true;
        }
        if (e instanceof EDAMUserException) {
            ErrorCode code = ((EDAMUserException) e).getErrorCode();
            return code == ErrorCode.PERMISSION_DENIED || code == ErrorCode.INVALID_AUTH;
        }
        return false;
    }

    /**
     * Handles a failure that SyncService knows how to deal with (a revoked share or authorization:
     * reported through reportRevoked) and returns true; false for any other failure, which the
     * caller rethrows.
     */
    public static boolean handleSyncError(Account2 account, Exception e) {
        if (isRevokedException(e)) {
            reportRevoked(Evernote.getAppContext(), null, "sync of " + account.getUserId());
            return true;
        }
        return false;
    }

    /** Marks the linked notebook revoked (when named) and syncs so that its content goes away. */
    public static void reportRevoked(Context context, @Nullable String linkedNotebookGuid, String reason) {
        LOGGER.warn("reportRevoked " + linkedNotebookGuid + ": " + reason, null);
        Account2 account = AccountUtils.accountManager().getActiveAccountOrDefault();
        if (linkedNotebookGuid != null && account.isUsable()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("sync_mode", NotebookPrivilegeLevel.REVOKED.getValue());
                account.getDatabase().getWritableDatabase().update("remote_notebooks", cv, "guid=?", new String[]{linkedNotebookGuid});
                postEvent(new SyncEvent2.LinkedNotebookUpdated(account, linkedNotebookGuid), false);
            } catch (Exception e) {
                LOGGER.error("reportRevoked", e);
            }
        }
        requestSync(context, null, "revoked: " + reason);
    }

    /** The business needs its single sign-on: the account is marked so that the screens ask for it. */
    public static boolean isBusinessSsoRequired(Account2 account, EDAMUserException e) {
        boolean required = e.getErrorCode() == ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED;
        if (required) {
            account.getAccountInfo().setBusinessSsoNeeded(true);
        }
        return required;
    }

    public static boolean isSsoFailure(Account2 account, EDAMUserException e) {
        return isBusinessSsoRequired(account, e);
    }

    // ---------------------------------------------------------------- rows

    /**
     * The remote_notebooks columns in the order the converters read them: LinkedNotebookInfo reads
     * the user name at 10 and the owner's user id at 19.
     */
    public static final String[] LINKED_NOTEBOOK_PROJECTION = {
            "guid", "usn", "share_name", "shard_id", "share_key", "uri", "uploaded", "sync_mode", "notebook_guid",
            "notestore_url", "user_name", "web_prefix_url", "stack", "dirty", "permissions", "business_id",
            "subscription_settings", "are_subscription_settings_dirty", "share_id", "user_id"};

    public static final String[] NOTEBOOK_COLUMNS = LINKED_NOTEBOOK_PROJECTION;

    public static final Converter<LinkedNotebook> LINKED_NOTEBOOK_CONVERTER = new Converter<LinkedNotebook>() {
        @Override
        public LinkedNotebook convert(Cursor cursor) {
            return linkedNotebookFromCursor(cursor);
        }
    };

    /** The linked notebook of a row read with {@link #LINKED_NOTEBOOK_PROJECTION}. */
    public static LinkedNotebook linkedNotebookFromCursor(Cursor cursor) {
        LinkedNotebook linkedNotebook = new LinkedNotebook();
        linkedNotebook.setGuid(cursor.getString(0));
        linkedNotebook.setUpdateSequenceNum(cursor.getInt(1));
        linkedNotebook.setShareName(cursor.getString(2));
        linkedNotebook.setShardId(cursor.getString(3));
        linkedNotebook.setSharedNotebookGlobalId(cursor.getString(4));
        linkedNotebook.setUri(cursor.getString(5));
        linkedNotebook.setNoteStoreUrl(cursor.getString(9));
        linkedNotebook.setUsername(cursor.getString(10));
        linkedNotebook.setWebApiUrlPrefix(cursor.getString(11));
        linkedNotebook.setStack(cursor.getString(12));
        linkedNotebook.setBusinessId(cursor.getInt(15));
        return linkedNotebook;
    }

    public static LinkedNotebook toLinkedNotebook(Cursor cursor) {
        return linkedNotebookFromCursor(cursor);
    }

    public static LinkedNotebook readLinkedNotebook(Cursor cursor) {
        return linkedNotebookFromCursor(cursor);
    }

    public static LinkedNotebook getLinkedNotebook(Cursor cursor) {
        return linkedNotebookFromCursor(cursor);
    }

    /** The note of a notes (or linked_notes) row; with its ENML content when includeContent. */
    public static Note noteFromCursor(Account2 account, Cursor cursor, boolean includeContent) throws IOException {
        return noteFromCursor(account, cursor, includeContent, false);
    }

    public static Note linkedNoteFromCursor(Account2 account, Cursor cursor, boolean includeContent) throws IOException {
        return noteFromCursor(account, cursor, includeContent, true);
    }

    public static Note noteFromCursor(Account2 account, Cursor cursor, boolean includeContent, boolean linked) throws IOException {
        Note note = new Note();
        note.setGuid(string(cursor, "guid"));
        note.setNotebookGuid(string(cursor, "notebook_guid"));
        note.setTitle(string(cursor, "title"));
        note.setContentLength(integer(cursor, "content_length"));
        note.setCreated(number(cursor, "created"));
        note.setUpdated(number(cursor, "updated"));
        note.setDeleted(number(cursor, "deleted"));
        note.setActive(integer(cursor, "is_active") != 0);
        note.setUpdateSequenceNum(integer(cursor, "usn"));
        NoteAttributes attributes = new NoteAttributes();
        attributes.setSubjectDate(number(cursor, "subject_date"));
        attributes.setAuthor(string(cursor, "author"));
        attributes.setSource(string(cursor, "source"));
        attributes.setSourceURL(string(cursor, "source_url"));
        attributes.setSourceApplication(string(cursor, "source_app"));
        attributes.setPlaceName(string(cursor, "place_name"));
        attributes.setContentClass(string(cursor, "content_class"));
        attributes.setReminderOrder(number(cursor, "task_date"));
        attributes.setReminderDoneTime(number(cursor, "task_complete_date"));
        attributes.setReminderTime(number(cursor, "task_due_date"));
        note.setAttributes(attributes);
        if (includeContent) {
            note.setContent(generateEnmlContent(account, note.getGuid(), linked));
        }
        return note;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }

    /** The ENML content of the note as stored on the device. */
    public static String generateEnmlContent(Account2 account, String guid, boolean linked) throws IOException {
        try (InputStream in = account.getLinkedNotebookProvider().openNoteContent(guid, linked)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The GUID a notebook is kept under: the business notebook's link when it has one. */
    public static String getNotebookGuid(Notebook notebook, @Nullable LinkedNotebook linkedNotebook) {
        return linkedNotebook != null && !TextUtils.isEmpty(linkedNotebook.getGuid()) ? linkedNotebook.getGuid() : notebook.getGuid();
    }

    /** The name of the notebook's owner as shown to others; the user name when the contact has none. */
    public static String getContactDisplayName(Notebook notebook, String username) {
        User contact = notebook.getContact();
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        }
        return username;
    }

    /** The help page about notes that could not be synced. */
    public static Uri getUnsyncedNotesUri() {
        String supportUrl = AccountUtils.accountManager().getActiveAccountOrDefault().getAccountInfo().getSupportUrl();
        return Uri.parse(supportUrl != null ? supportUrl : "https://help.notes.example").buildUpon()
                .appendQueryParameter("q", "unsynced notes").build();
    }
}
