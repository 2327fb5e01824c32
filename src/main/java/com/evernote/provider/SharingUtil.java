/*
 * Keeps the local record of who a notebook is shared with in step with the service: user_info
 * holds one row per known user, and shared_nb links a notebook GUID to user_info row ids.
 * forAccount hands out either a real implementation or a shared no-op one that only logs warnings.
 * The real path fetches the notebook, directly for personal notebooks or through the local linked
 * notebook row for linked and business ones, and records the owner. addSharedNotebookUsers then
 * reconciles the share list, updating or inserting users, linking them, and deleting links for
 * users no longer listed. Most failures are logged rather than thrown.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import app.types.NotebookPrivilegeLevel;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.EvernoteSession;
import com.evernote.client.BaseSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract.LinkedNotebooks;
import logging2.Logger2;
import app.model2.NoteStoreClient;
import app.image.Notebook;
import app.image.SharedNotebook;
import app.image.LinkedNotebook;

import app.helper.ValueBuilders;

import java.util.HashSet;
import java.util.List;

public abstract class SharingUtil {
    /**
     * Single stateless instance returned for invalid accounts, created once in the static block.
     */
    private static final SharingUtil NO_OP;
    protected static final Logger2 log = ValueBuilders.newServiceInstance(SharingUtil.class.getSimpleName(), "tag", SharingUtil.class.getSimpleName(), null);

    static {
        // Each no-op method only logs a warning; findUserRowId returns 0 without querying, while
        // the real lookup reports a missing user as -1.
        SharingUtil sharingUtil = new SharingUtil() { // from class: com.evernote.provider.SharingUtil.1
            @Override // com.evernote.provider.SharingUtil
            public long findUserRowId(SQLiteDatabase database, int userId) {
                SharingUtil.log.warn("Called on no-op share util", null);
                return 0L;
            }

            @Override // com.evernote.provider.SharingUtil
            public void syncSharedNotebook(Notebook notebook) throws Exception {
                SharingUtil.log.warn("Called on no-op share util", null);
            }

            @Override // com.evernote.provider.SharingUtil
            public void syncSharedNotebooks(LinkedNotebookInfo linkedNotebookInfo, Notebook t) throws Exception {
                SharingUtil.log.warn("Called on no-op share util", null);
            }

            @Override // com.evernote.provider.SharingUtil
            public void updateSharingInfo(String notebookId, boolean isLinked, boolean isBusiness) {
                SharingUtil.log.warn("Called on no-op share util", null);
            }
        };
        NO_OP = sharingUtil;
    }

    /**
     * All invalid accounts share NO_OP; each call with a valid account builds a new implementation
     * that holds that account.
     */
    public static SharingUtil forAccount(@NonNull Account2 account2) {
        if (!account2.isValid()) {
            return NO_OP;
        }
        return new SharingUtilImpl(account2);
    }

    public abstract long findUserRowId(SQLiteDatabase database, int userId);

    public abstract void syncSharedNotebook(Notebook notebook) throws Exception;

    public abstract void syncSharedNotebooks(LinkedNotebookInfo linkedNotebookInfo, Notebook t) throws Exception;

    public abstract void updateSharingInfo(String notebookId, boolean isLinked, boolean isBusiness);

    private static class SharingUtilImpl extends SharingUtil {
        Account2 account;

        public SharingUtilImpl(@NonNull Account2 account2) {
            this.account = account2;
        }

        /**
         * Returns the rowid of the first user_info row with this user_id, or -1 when none matches
         * or the query throws; the error is logged and the cursor is always closed.
         */
        @Override // com.evernote.provider.SharingUtil
        public long findUserRowId(SQLiteDatabase database, int userId) {
            long rowId = -1;
            Cursor cursor = null;
            try {
                cursor = database.query("user_info", new String[]{"rowid"}, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    rowId = cursor.getLong(0);
                }
            } catch (Exception e) {
                SharingUtil.log.error(e.toString(), null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return rowId;
        }

        @Override // com.evernote.provider.SharingUtil
        public void syncSharedNotebooks(LinkedNotebookInfo linkedNotebookInfo, Notebook t) throws Exception {
            Notebook notebook = linkedNotebookInfo.sharedNotebookUser;
            if (notebook != null) {
                List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
                addSharedNotebookUsers(linkedNotebookInfo.linkedNotebook.getGuid(), sharedNotebooks);
            }
        }

        @Override // com.evernote.provider.SharingUtil
        public void syncSharedNotebook(Notebook notebook) throws Exception {
            List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
            addSharedNotebookUsers(notebook.getGuid(), sharedNotebooks);
        }

        @Override // com.evernote.provider.SharingUtil
        public void updateSharingInfo(String notebookId, boolean isLinked, boolean isBusiness) {
            SharingUtil.log.debug("updateSharingInfo", null);
            SyncConnection syncConnection = null;
            try {
                Context appContext = Evernote.getAppContext();
                EvernoteSession personalSession = EvernoteService.getSession(appContext, this.account.getUserInfo());
                BaseSession session;
                // Business takes precedence over linked; a linked notebook needs its linked
                // notebook GUID to pick a session and stops early if none is found.
                if (isBusiness) {
                    session = EvernoteService.getSession(appContext, this.account.getUserInfo()).getBusinessSession(appContext);
                } else if (isLinked) {
                    String linkedNotebookGuid = this.account.getNotebookHelper().getLinkedNotebookGuid(notebookId);
                    if (linkedNotebookGuid == null) {
                        SharingUtil.log.error("updateSharingInfo:linked notebook guid is null", null);
                        return;
                    }
                    session = EvernoteService.getSession(appContext, this.account.getUserInfo()).getLinkedNotebookSession(linkedNotebookGuid);
                } else {
                    session = personalSession;
                }
                // A null session stops here, before any connection is opened.
                if (session == null) {
                    SharingUtil.log.error("updateSharingInfo:session is null", null);
                    return;
                }
                syncConnection = session.getSyncConnection();
                NoteStoreClient noteStore = syncConnection.getNoteStore();
                // The id is used only when hasNotebookDependents reports true for it; otherwise
                // nothing is synced.
                String notebookGuid = this.account.getNotebookHelper().hasNotebookDependents(notebookId, isLinked) ? notebookId : null;
                if (notebookGuid == null) {
                    SharingUtil.log.error("updateSharingInfo:notebook guid is null", null);
                    return;
                }
                Notebook notebook;
                // Personal notebooks come straight from the note store; business and linked ones
                // are found through the local linked notebook row.
                if (!isBusiness && !isLinked) {
                    notebook = noteStore.getNotebook(session.getAuthenticationToken(), notebookGuid);
                } else {
                    SQLiteDatabase writableDatabase;
                    LinkedNotebook linkedNotebook;
                    Cursor cursor = null;
                    try {
                        writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
                        // Rows whose sync_mode equals the REVOKED privilege value are excluded, so
                        // a revoked notebook ends the update here.
                        cursor = this.account.getQueryHelper().query(LinkedNotebooks.CONTENT_URI, SyncService.LINKED_NOTEBOOK_PROJECTION, "sync_mode!=? AND notebook_guid =?", new String[]{String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue()), notebookGuid}, null);
                        linkedNotebook = (cursor == null || !cursor.moveToFirst()) ? null : SyncService.toLinkedNotebook(cursor);
                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable th) {
                                SharingUtil.log.error(th, null);
                            }
                        }
                    }
                    if (linkedNotebook == null) {
                        SharingUtil.log.error("updateSharingInfo:linkedNotebook is null", null);
                        return;
                    }
                    // Looks up the shared notebook info through the personal session, using the
                    // linked notebook's shard and global id.
                    LinkedNotebookInfo linkedNotebookInfo = personalSession.getLinkedNotebookInfo(linkedNotebook.getShardId(), linkedNotebook.getSharedNotebookGlobalId());
                    notebook = linkedNotebookInfo.sharedNotebookUser;
                    // The owner is recorded only when both an owner id and a username are known,
                    // and is then linked to the notebook in shared_nb.
                    if (linkedNotebookInfo.ownerUserId != 0 && linkedNotebookInfo.username != null) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("user_id", Integer.valueOf(linkedNotebookInfo.ownerUserId));
                        contentValues.put("name", linkedNotebookInfo.username);
                        long findUserRowId = findUserRowId(writableDatabase, linkedNotebookInfo.ownerUserId);
                        // findUserRowId gives -1 for an unknown owner, which selects the insert;
                        // conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a clashing
                        // row is replaced.
                        if (findUserRowId >= 0) {
                            writableDatabase.update("user_info", contentValues, "rowid=?", new String[]{String.valueOf(findUserRowId)});
                        } else {
                            findUserRowId = writableDatabase.insertWithOnConflict("user_info", null, contentValues, 5);
                        }
                        contentValues.clear();
                        // Falls back to the requested GUID when the service returned no notebook.
                        contentValues.put("notebook_guid", notebook != null ? notebook.getGuid() : notebookGuid);
                        contentValues.put("user_row_id", Long.valueOf(findUserRowId));
                        writableDatabase.insertWithOnConflict("shared_nb", null, contentValues, 5);
                    }
                }
                // The notebook's own share list is reconciled last, after the owner row is
                // written.
                if (notebook != null) {
                    List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
                    addSharedNotebookUsers(notebook.getGuid(), sharedNotebooks);
                } else {
                    SharingUtil.log.error("updateSharingInfo:notebook is null", null);
                }
            } catch (Throwable th) {
                SharingUtil.log.error("updateSharingInfo", th);
            } finally {
                if (syncConnection != null) {
                    try {
                        syncConnection.close();
                    } catch (Throwable th) {
                        SharingUtil.log.error(th, null);
                    }
                }
            }
        }

        /**
         * Reconciles shared_nb for one notebook against the given share list. It first collects
         * the user row ids already linked to the notebook. For each entry it finds the user by
         * recipient id, or else by email, then updates or inserts the user_info row, links it, and
         * crosses matched ids off the set; whatever stays in the set is deleted afterwards. For
         * example, with rows 3 and 7 linked and a list naming only the user at row 7, row 7 is
         * updated and relinked, and the link to row 3 is removed.
         */
        public void addSharedNotebookUsers(String notebookGuid, List<SharedNotebook> list) throws Exception {
            SQLiteDatabase writableDatabase = this.account.getDatabaseHelper().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            HashSet<Long> hashSet = new HashSet<>();
            Cursor cursor = null;
            try {
                cursor = writableDatabase.query("shared_nb", new String[]{"user_row_id"}, "notebook_guid=?", new String[]{notebookGuid}, null, null, null);
                // A failed read leaves the set empty, so no existing link is deleted afterwards.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        hashSet.add(Long.valueOf(cursor.getLong(0)));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                SharingUtil.log.error(e.toString(), null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A null or empty list keeps every existing id in the set, so all of this notebook's
            // links are deleted below.
            if (list != null && list.size() > 0) {
                for (SharedNotebook sharedNotebook : list) {
                    // -1 stands for an unset recipient user id.
                    int recipientUserId = sharedNotebook.isSetRecipientUserId() ? sharedNotebook.getRecipientUserId() : -1;
                    String recipientUsername = sharedNotebook.isSetRecipientUsername() ? sharedNotebook.getRecipientUsername() : null;
                    String email = sharedNotebook.isSetEmail() ? sharedNotebook.getEmail() : null;
                    long emailRowId = -1;
                    long rowId;
                    // No id lookup is made for an unset id or for the account's own user.
                    if (recipientUserId == -1 || this.account.getUserId() == recipientUserId) {
                        rowId = -1;
                    } else {
                        rowId = findUserRowId(writableDatabase, recipientUserId);
                    }
                    // Email is tried only when the id lookup found nothing and the email is not
                    // the account's own; an unmatched email leaves rowId at -1.
                    if (rowId == -1 && email != null && !email.equals(this.account.getUserInfo().getEmail())) {
                        Cursor emailCursor = null;
                        try {
                            emailCursor = writableDatabase.query("user_info", new String[]{"rowid"}, "email=?", new String[]{email}, null, null, null);
                            if (emailCursor != null && emailCursor.moveToFirst()) {
                                emailRowId = emailCursor.getLong(0);
                            }
                        } catch (Exception e) {
                            SharingUtil.log.error(e.toString(), null);
                        } finally {
                            if (emailCursor != null) {
                                emailCursor.close();
                            }
                        }
                        rowId = emailRowId;
                    }
                    // The same ContentValues is reused across entries, so it is cleared before
                    // each use.
                    contentValues.clear();
                    contentValues.put("user_id", Integer.valueOf(recipientUserId));
                    contentValues.put("name", recipientUsername);
                    contentValues.put("email", email);
                    // Only a matched row is crossed off the set, which keeps its link from being
                    // deleted below.
                    if (rowId >= 0) {
                        writableDatabase.update("user_info", contentValues, "rowid=?", new String[]{String.valueOf(rowId)});
                        hashSet.remove(Long.valueOf(rowId));
                    } else if (recipientUserId != this.account.getUserId() && email != null && !email.equals(this.account.getUserInfo().getEmail())) {
                        rowId = writableDatabase.insertWithOnConflict("user_info", null, contentValues, 5);
                    }
                    // A rowId of -1, from a failed insert or a skipped entry, adds no shared_nb
                    // link.
                    if (rowId >= 0) {
                        contentValues.clear();
                        contentValues.put("notebook_guid", notebookGuid);
                        contentValues.put("user_row_id", Long.valueOf(rowId));
                        writableDatabase.insertWithOnConflict("shared_nb", null, contentValues, 5);
                    }
                }
            }
            // Rows still left in the set belong to users who no longer share this notebook
            for (Long userRowId : hashSet) {
                // Each delete is tried on its own, so one failure does not keep the remaining
                // stale links.
                try {
                    writableDatabase.delete("shared_nb", "notebook_guid=? AND user_row_id=?", new String[]{notebookGuid, String.valueOf(userRowId)});
                } catch (Exception e) {
                    log.error("Failed to remove revoked notebook sharing: " + e.toString(), null);
                }
            }
        }
    }
}
