/*
 * Moves single notes between the local store and the note-store service. downloadNote and
 * fetchNote pull a note with a shared result spec. updateLocalNote writes that note into the local
 * database through the writer for its space, then may clear cached HTML and ENML. updateServerNote
 * and uploadSingleNote push local edits up. Dirty checks, ENML clears and uploads sit between
 * DraftLockManager lock and unlock calls on the note guid. Each sync connection these methods open
 * is released on both the success path and the failure path.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.image.LinkedNotebook;
import app.image.Note;
import app.image.NotebookRestrictions;
import notestore.NoteResultSpec;
import app.model2.NoteStoreClient;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteDbWriter;
import com.evernote.client.LinkedNotebookClient;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.provider.ResourceProvider;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.util.AccountUtils;

import java.util.ArrayList;
import java.util.HashMap;

import lock.DraftLockManager;
import app.ext.BroadcastKt;
import logging2.Logger2;
import app.note.cursor.NoteRow;

public class NoteSync {

    protected static final Logger2 LOG = Logger2.forTag(NoteSync.class.getSimpleName());
    private static NoteSync INSTANCE = new NoteSync();

    public static NoteSync getInstance() {
        return INSTANCE;
    }

    /**
     * Unchecked exception that carries both the server and client copies of a conflicting note;
     * updateServerNote rethrows it like any other failure but sends no SYNC_ERROR broadcast for
     * it.
     */
    public static class NoteConflictException extends RuntimeException {
        public Note mServerNote;
        public Note mClientNote;

        public NoteConflictException(Note serverNote, Note clientNote) {
            super();
            this.mServerNote = serverNote;
            this.mClientNote = clientNote;
        }
    }

    /**
     * Shared by every fetch here: shared notes are included, while note content, resource data,
     * alternate data and recognition data are all left out, so fetched notes arrive without their
     * body or resource payloads.
     */
    private static final NoteResultSpec syncOptions = new NoteResultSpec();

    static {
        syncOptions.setIncludeSharedNotes(true);
        syncOptions.setIncludeContent(false);
        syncOptions.setIncludeResourcesAlternateData(false);
        syncOptions.setIncludeResourcesData(false);
        syncOptions.setIncludeResourcesRecognition(false);
    }

    /**
     * Picks the session that owns the note through NotePermissionHelper, opens a sync connection
     * on it and fetches the note with syncOptions; any exception from the fetch propagates to the
     * caller after the connection is released.
     */
    public Note downloadNote(
            @NonNull Account2 account,
            String guid
    ) throws Exception {
        LOG.debug("lock:downloadNote: downloading note from server guid =" + guid, null);
        // Starts null so the finally block can tell whether getSyncConnection succeeded before it
        // calls release.
        NoteStoreConnection connection = null;
        BaseSession session = NotePermissionHelper.getNoteSession(guid, account);
        Note note;
        try {
            connection = session.getSyncConnection();
            NoteStoreClient noteStore = connection.getClient();
            note = noteStore.getNoteWithResultSpec(session.getAuthenticationToken(), guid, syncOptions);
        } finally {
            if (connection != null) {
                connection.release();
            }

        }
        return note;
    }

    /**
     * Performs the same fetch as downloadNote but with a session and connection supplied by the
     * caller; it never releases the connection, so the caller keeps ownership of it.
     */
    public Note fetchNote(String guid, BaseSession session, NoteStoreConnection connection) throws Exception {
        NoteStoreClient noteStore = connection.getClient();
        String token = session.getAuthenticationToken();
        return noteStore.getNoteWithResultSpec(token, guid, syncOptions);
    }

    public void updateLocalNote(
            @NonNull Account2 account,
            String guid,
            Note note,
            boolean linked,
            boolean business,
            BaseSession session,
            NoteStoreConnection connection,
            String notebookGuid, NotebookRestrictions restrictions,
            boolean clearEnml,
            String extra
    ) throws Exception {
        LOG.debug("lock:updateLocalnote: guid =" + guid + " linked =" + linked + " business =" + business, null);
        int svgCrashCount = Evernote.svgCrashCount;

        // The writers take a list, so the single note is wrapped in a one-element list.
        ArrayList<Note> notes = new ArrayList<Note>();
        notes.add(note);
        // Business wins over linked: a note flagged as both goes through syncLinkedNotes with a
        // map holding only its notebook row, keyed by that row's guid. blockingGet blocks the
        // calling thread until the row arrives, and the session must be a BusinessSession or the
        // cast fails.
        if (business) {
            HashMap rows = new HashMap<>();
            NoteRow row = account.getNoteStoreProvider().getRemoteNotebooksByNotebookGuid(notebookGuid).blockingGet();
            rows.put(row.getGuid(), row);
            NoteDbWriter.syncLinkedNotes(account, notes, rows, (BusinessSession) session);
        } else if (linked) {
            // Linked notes need the notebook guid and restrictions; personal notes, in the branch
            // below, are written with the passed session and connection.
            NoteDbWriter.updateLinkedNotes(account, notes, notebookGuid, session, restrictions, null);
        } else {
            NoteDbWriter.updateNotes(account, notes, session, connection);
        }

        // The clears are skipped when the note has local changes, so cached HTML and ENML for
        // unsynced edits stay in place.
        boolean hasLocalChanges = account.getUiHelper().hasLocalChanges(guid, linked);
        if (!hasLocalChanges) {
            ResourceProvider.clearHtml(account, guid, linked);
            if (clearEnml) {
                LOG.debug("clearing enml:" + guid, null);

                try {
                    // The ENML clear runs inside the per-guid draft lock, and the finally block
                    // unlocks even when the clear throws.
                    DraftLockManager.getInstance().lock(guid);
                    ResourceProvider.clearEnml(account, guid, linked);
                } finally {
                    DraftLockManager.getInstance().unlock(guid);
                }

                // Listeners on the linked-notebook provider hear about the update for linked and
                // personal notes alike; only the boolean argument differs.
                if (linked) {
                    account.getLinkedNotebookProvider().notifyNoteUpdated(guid, true);
                } else {
                    account.getLinkedNotebookProvider().notifyNoteUpdated(guid, false);
                }

            }
        }

    }

    /**
     * Uploads a note's local edits only when the note is dirty and the user may update its
     * content. If the note is clean or the user lacks permission, the method only logs and returns
     * without throwing. Otherwise it pushes pending changes, syncs notebooks when nothing is
     * pending, uploads under the draft lock and broadcasts SYNC_DONE or SYNC_ERROR.
     */
    public void updateServerNote(
            @NonNull Account2 account,
            String guid,
            Boolean linked,
            Boolean business,
            boolean force
    ) throws Exception {


        LOG.debug("lock:updateServernote: guid =" + guid + " linked =" + linked + " business =" + business, null);

        Context context = Evernote.getAppContext();
        boolean dirty;
        // Resolve the note's space when the caller did not specify it
        if (linked == null || business == null) {
            // The lookup runs when either flag is null, and it then overwrites both flags, even
            // one that was passed non-null. For example, linked=true with business=null on a
            // BUSINESS note becomes true/true, and any space other than LINKED or BUSINESS gives
            // false/false.
            NoteHelper.NoteSpace space = account.getUiHelper().getNoteSpace(guid);
            switch (space) {
                case LINKED:
                    linked = true;
                    business = false;
                    break;
                case BUSINESS:
                    linked = true;
                    business = true;
                    break;
                default:
                    linked = false;
                    business = false;
            }
        }

        try {
            // Dirtiness is read between lock and unlock of the same per-guid draft lock used for
            // ENML clears and uploads.
            DraftLockManager.getInstance().lock(guid);
            dirty = account.getUiHelper().isNoteDirty(guid, linked);
        } finally {
            DraftLockManager.getInstance().unlock(guid);
        }

        if (!dirty) {
            LOG.debug("lock:updateServerNote note is not dirty", null);
        } else {
            Permissions permissions = NotePermissionHelper.getNotePermissions(account, guid);
            if (permissions.noUpdateContent) {
                //user does not have permissions to update this note.
                LOG.error("user does not have permissions to update this note.", null);
            } else {

                // updateContentSession picks the branches below. Type 0 calls uploadNote. Type 1
                // calls uploadLinkedNote with the session cast to LinkedNotebookClient. Type 2
                // calls either one, depending on linked. Any other value uploads nothing but still
                // sends SYNC_DONE.
                int sessionType = permissions.updateContentSession;
                BaseSession session = NotePermissionHelper.getSessionForType(sessionType, guid, account);
                NoteStoreConnection connection = null;

                try {
                    connection = session.getSyncConnection();
                    // Pending changes are pushed before the upload. For type 1 only business notes
                    // get this step, and type 2 skips it entirely.
                    if (sessionType == 0) {
                        SyncService.syncPersonalChanges(true, account, session, connection);
                    } else if (sessionType == 1) {
                        if (business) {
                            SyncService.syncBusinessChanges(account, (BusinessSession) session, connection, true);
                        }
                    }
                    // Notebooks are synced only when the note has no pending resources and no
                    // pending notebooks; a count of 0 or below passes each check.
                    int pendingResources = account.getUiHelper().getPendingResourceCount(guid);
                    if (pendingResources <= 0) {
                        int pendingNotebooks = account.getUiHelper().getPendingNotebookCount(guid, linked);
                        if (pendingNotebooks <= 0) {
                            if (linked) {
                                // Linked notebooks are synced over a separate personal session and
                                // connection, which its own finally block releases; the outer
                                // connection stays open for the upload.
                                EvernoteSession personalSession = EvernoteService.getSession(context, account.getAccountInfo());
                                NoteStoreConnection personalConnection = null;
                                try {
                                    personalConnection = personalSession.getSyncConnection();
                                    SyncService.syncLinkedNotebooks(account, true, true, personalSession, personalConnection);
                                } finally {
                                    if (personalConnection != null) {
                                        personalConnection.release();
                                    }
                                }
                            } else { //非linked笔记，请求同步
                                SyncService.syncPersonalNotebooks(account, true, session, connection);
                            }
                        }
                    }
                    LOG.debug("lock:updateServerNote now uploading note", null);

                    try {
                        // The upload and its broadcast run between lock and unlock of the per-guid
                        // draft lock; the finally block unlocks on success and on failure.
                        DraftLockManager.getInstance().lock(guid);
                        Intent doneIntent;
                        if (sessionType == 0) {
                            SyncService.uploadNote(account, true, session, connection, guid, force);
                        } else if (sessionType == 1) {
                            // Type 1 looks up the linked notebook by the note's guid and passes a
                            // freshly obtained personal session as the session argument after
                            // connection.
                            LinkedNotebook notebook = account.getNoteStoreProvider().getLinkedNotebook(guid);
                            SyncService.uploadLinkedNote(account, notebook, true, (LinkedNotebookClient) session, null, connection, true, EvernoteService.getSession(context, account.getAccountInfo()), guid, force);
                        } else if (sessionType == 2) {
                            if (linked) {
                                LinkedNotebook linkedNotebook = account.getNoteStoreProvider().getLinkedNotebook(guid);
                                EvernoteSession personalSession = EvernoteService.getSession(context, account.getAccountInfo());
                                SyncService.uploadLinkedNote(account, linkedNotebook, true, personalSession.getLinkedNotebookSession(context, linkedNotebook), session, connection, true, personalSession, guid, force);
                            } else {
                                SyncService.uploadNote(account, true, session, connection, guid, force);
                            }
                        }

                        // Reached after any session type, including values with no upload branch;
                        // success and the finish time go out as an ordered broadcast carrying the
                        // account's extras.
                        doneIntent = new Intent("com.obnevio.action.SYNC_DONE");
                        doneIntent.putExtra("time_finished", System.currentTimeMillis());
                        doneIntent.putExtra("success", true);
                        AccountUtils.accountManager().addAccountExtras(doneIntent, account);
                        BroadcastKt.sendAppOrderedBroadcast(context, doneIntent);
                    } catch (Exception e) {
                        // Conflicts are rethrown without a SYNC_ERROR broadcast. Any other failure
                        // first broadcasts its class name, message and finish time, and every
                        // exception is rethrown.
                        if (!(e instanceof NoteConflictException)) {
                            Intent errorIntent = new Intent("com.obnevio.action.SYNC_ERROR");
                            errorIntent.putExtra("type", e.getClass().getName());
                            errorIntent.putExtra("message", e.getMessage());
                            errorIntent.putExtra("time_finished", System.currentTimeMillis());
                            AccountUtils.accountManager().addAccountExtras(errorIntent, account);
                            BroadcastKt.sendAppOrderedBroadcast(context, errorIntent);
                        }

                        throw e;
                    } finally {
                        DraftLockManager.getInstance().unlock(guid);
                    }
                } finally {
                    // Runs after the inner finally has unlocked, and also when an earlier sync
                    // step throws before the upload.
                    if (connection != null) {
                        connection.release();
                    }
                }
                // Logged only when no exception escaped.
                LOG.debug("lock:updateServerNote uploaded note", null);
            }
        }
    }

    /**
     * Uploads one note as a personal note over a fresh session built from the account info and
     * returns whatever SyncService.uploadNote reports. Unlike updateServerNote, it checks neither
     * dirtiness nor permissions and takes no draft lock.
     */
    public boolean uploadSingleNote(@NonNull Account2 account, @NonNull String guid, boolean force)
            throws Exception {
        LOG.debug("lock:uploadSingleNote: 正在上传笔记，noteGuid=" + guid, null);


        Context context = Evernote.getAppContext();
        BaseSession session = EvernoteService.getSession(context, account.getAccountInfo());
        NoteStoreConnection connection = null;

        boolean uploaded;
        try {
            connection = session.getSyncConnection();
            LOG.debug("lock:uploadSingleNote: 开始上传笔记", null);
            uploaded = SyncService.uploadNote(account, true, session, connection, guid, force);
            LOG.debug("lock:uploadSingleNote: 笔记上传" + (uploaded ? "成功" : "失败") + "，guid=" + guid, null);
        } catch (Throwable e) {
            // The connection is released by hand on both paths, here before any Throwable is
            // rethrown and after the try on success, so each path releases it exactly once.
            if (connection != null) {
                connection.release();
            }
            throw e;
        }
        if (connection != null) {
            connection.release();
        }
        return uploaded;
    }
}
