package com.evernote.provider;

import com.evernote.util.FileUtils2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.android.room.types.ItemType;
import app.types.NotebookPrivilegeLevel;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import app.model2.NoteStoreClient;
import app.image.NotebookRestrictions;
import app.image.RecipientSettings;
import app.image.RecipientStatus;
import app.image.ServiceLevel;
import com.evernote.asynctask.MoveNotesAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.RevokeHelper;
import com.evernote.client.SyncService;
import com.evernote.client.revoke.RevokeResult;
import com.evernote.eninkcontrol.persistence.InkSignatureInfo;
import com.evernote.eninkcontrol.settings.InkSettings;
import errors.NetworkException;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.offlineSearch.SearchIndexManager;
import logging2.Logger2;
import query.Converter;
import com.evernote.thumbnails.db.ThumbnailController;
import com.evernote.thumbnails.db.ThumbnailDb;
import com.evernote.ui.helper.NotebookRestrictionsLoader;
import thumbnailcache.ThumbnailCacheManager;
import app.provider.ThumbnailStore;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtil;
import com.evernote.util.AccountUtils;
import com.evernote.util.MemoryUtil;
import app.ext.BroadcastKt;
import call.ServiceCall;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility/helper methods for interacting with the provider.
 */
public class ResourceProvider{
    protected static final Logger2 logger = Logger2.forTag(ResourceProvider.class.getSimpleName());
    /**
     * Set after the first unrecovered thumbnail-open failure is reported, to keep later failures
     * from being reported again. Reset whenever the store is trashed and reopened.
     */
    private static boolean thumbnailErrorWarned = false;

    /**
     * Cached, non-dirty linked notes, excluding notebooks subscribed with sync mode ALL. Those
     * notebooks keep their offline copies.
     */
    private static final String offlineCacheSelection = "cached=1 AND dirty=0 AND notebook_guid NOT IN (SELECT notebook_guid FROM remote_notebooks WHERE sync_mode=" + NotebookPrivilegeLevel.ALL.getValue() + ")";

    private ResourceProvider(){}

    /**
     * Moves f into trash under a System.nanoTime() name so repeated moves do not collide. Paths
     * under the root path go to the root trash, all others to the account trash.
     */
    public static boolean moveFileToTrash(File f, List<File> paths){
        if (f == null || !f.exists())
            return false;
        try{
            File newPath;
            if (f.getPath().startsWith(AccountUtils.file().getRootPath()))
                newPath = new File(AccountUtils.file().getRootTrashPath(true) + "/" + System.nanoTime());
            else
                newPath = new File(AccountUtils.file().getTrashPath(true) + "/" + System.nanoTime());

            // renameTo does not copy. A failed rename returns false and leaves f where it was.
            if (f.renameTo(newPath)){
                // paths may be null. When it is not, the new location is added so the caller can
                // delete it later.
                if (paths != null)
                    paths.add(newPath);
                return true;
            }
        }catch (Exception e){
            logger.error("moveFileToTrash::", e);
        }
        return false;
    }

    /**
     * Copies the thumbnail to newGuid and deletes the entry under oldGuid. The same guid returns
     * false without touching the store.
     */
    public static boolean moveThumbnailData(String oldGuid, String newGuid, boolean linked, Account2 account){
        if (oldGuid.equals(newGuid))
            return false;

        // The bitmap is read before the old entry is deleted, because deleting first would lose
        // it.
        Bitmap b = getThumbnail(oldGuid, account);
        if (b == null){
            logger.error("moveThumbnailData() bitmap is null", null);
            return false;
        }
        ThumbnailDb thumbnailDb = openThumbnailDb(linked, account);
        if (thumbnailDb == null){
            logger.error("moveThumbnailData(), db is null", null);
            return false;
        }
        try{
            // The return value reflects only the delete of the old entry. A failed put returns
            // false through the catch.
            boolean success = deleteThumbnail(oldGuid, linked, account);
            thumbnailDb.put(newGuid.getBytes(), b);
            return success;
        }catch (Throwable t){
            logger.error("Cannot put thumbnail:" + newGuid, t);
            return false;
        }
    }

    /**
     * True when the LinkedNotebooks query finds another guid in the notebook of noteGuid. A null
     * cursor or any query error gives false.
     */
    private static boolean hasOtherNotesInNotebook(Account2 account, String noteGuid){
        Cursor cursor = null;
        try{
            cursor = account.getQueryHelper().query(
                    EvernoteContract.LinkedNotebooks.CONTENT_URI, new String[]{"guid"},
                    "notebook_guid=(SELECT notebook_guid FROM linked_notes WHERE guid=?)" + " AND guid!=(SELECT linked_notebook_guid FROM linked_notes WHERE guid=?)",
                    new String[]{noteGuid, noteGuid}, null
            );

            if (cursor != null && cursor.getCount() > 0)
                return true;
        }catch (Exception e){
            logger.error("Cannot complete query", e);
        }finally{
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Persist a thumbnail bitmap into the thumbnail db.
     */
    public static boolean putThumbnailBitmap(String guid, Bitmap bitmap, Account2 account) throws Exception{
        // Stored as RGB_565, with no alpha and two bytes per pixel. Unlike putThumbnailBytes, this
        // does not invalidate ThumbnailCache.
        if (bitmap == null){
            logger.error("putThumbnailBitmap bitmap is null.", null);
            return false;
        }

        boolean rv = false;
        System.currentTimeMillis();
        Bitmap bitmap16 = bitmap.copy(Bitmap.Config.RGB_565, false);

        if (bitmap16 != null){
            ThumbnailDb db = getThumbnailDb(account);
            if (db == null){
                logger.error("Cannot put thumbnail, db is null", null);
                return rv;
            }
            try{
                db.put(guid.getBytes(), bitmap16);
                return true;
            }catch (Throwable t){
                // ThumbnailDbException returns false without a report.
                if (t instanceof ThumbnailController.ThumbnailDbException)
                    return false;
                boolean oom = t instanceof OutOfMemoryError;
                try{
                    // A failure inside the reporter must not replace the original error.
                    ErrorReporter.report(t);
                }catch (Exception r){
                    /* ignore exceptions in the exception handler */
                }
                logger.error("Unable to put bitmap into thumbnail data store", t);
                // An OutOfMemoryError is turned into an unchecked exception so callers cannot
                // mistake it for a plain false.
                if (oom)
                    throw new RuntimeException("out of memory error");
            }
        }else{
            logger.error("Unable to create RGB_565 bitmap from thumbnail data.", null);
        }

        return rv;
    }

    /**
     * Persist thumbnail bytes into the thumbnail db.
     */
    public static boolean putThumbnailBytes(String guid, byte[] bytes, Account2 account) throws Exception{
        // Null bytes are rejected. On OutOfMemoryError this throws, like putThumbnailBitmap.
        if (bytes == null)
            return false;
        System.currentTimeMillis();
        ThumbnailDb db = getThumbnailDb(account);
        if (db == null){
            logger.error("Cannot put thumbnail, db is null", null);
            return false;
        }
        try{
            db.putBytes(guid.getBytes(), bytes);
        }catch (Throwable t){
            logger.error("Unable to put bitmap into thumbnail data store", t);
            if (t instanceof ThumbnailController.ThumbnailDbException)
                return false;
            boolean oom = t instanceof OutOfMemoryError;
            try{
                ErrorReporter.report(t);
            }catch (Exception r){
                /* ignore exceptions in the exception handler */
            }
            if (oom)
                throw new RuntimeException("out of memory error");
            return false;
        }
        // The cache entry is dropped only after a successful write, so readers reload the new
        // bytes.
        ThumbnailCacheManager.getInstance().remove(guid);
        return true;
    }

    /**
     * Null and empty input do nothing. Each path is handled on its own: null or missing entries
     * are skipped, directories are removed recursively, and errors are logged and skipped.
     */
    public static void deleteFiles(final List<File> paths){
        if (paths == null || paths.isEmpty())
            return;

        for (File path : paths){
            try{
                if (path != null && path.exists()){
                    if (path.isDirectory())
                        FileUtils2.deleteRecursive(path);
                    else
                        path.delete();
                }
            }catch (Throwable t){
                logger.error("", t);
            }
        }
    }

    /**
     * Not recursive. A missing directory lists as null and deletes nothing. Individual delete
     * results are ignored, so this always returns true.
     */
    private static boolean deleteFilesMatching(File dir, FileFilter filter){
        File[] files = dir.listFiles(filter);
        if (files != null){
            for (File file : files)
                file.delete();
        }
        return true;
    }

    /**
     * files must not be null. The list is read later on the new thread, so the caller should not
     * change it afterwards.
     */
    public static void deleteFilesAsync(final List<File> files){
        if (!files.isEmpty()){
            new Thread(new Runnable(){
                @Override
                public void run(){
                    deleteFiles(files);
                }
            }).start();
        }
    }

    /**
     * Revoke the given linked notebooks and remove their local data.
     */
    public static List<String> revokeLinkedNotebook(@NonNull Account2 account, EvernoteSession notebookHelper, Context context, List<String> guids, boolean isLink)
            throws FileNotFoundException{
        List<String> invalidGuids = Collections.emptyList();
        if (account.getInfo().getServiceLevel() == ServiceLevel.BUSINESS){
            String ourId = account.getInfo().getBusinessNotebookGuid();
            for (String guid : guids){
                if (guid.equals(ourId)){
                    account.getInfo().setRevokeUserId(account.getInfo().getUserId());
                    break;
                }
            }
        }

        // If manageRevokes throws, every requested guid is treated as revokable, and invalidGuids
        // stays the empty list.
        List<String> validGuids = guids;
        try{
            RevokeResult revokeResult = RevokeHelper.manageRevokes(account, guids);
            validGuids = revokeResult.getRevokableGuids();
            invalidGuids = revokeResult.getRemoveFromListGuids();
        }catch (Exception e){
            logger.error("Failed to manage revokes ", e);
            ErrorReporter.report(e);
        }
        // An empty list returns at once. No rows are deleted, no sync_mode is changed and no
        // broadcast is sent.
        if (validGuids.isEmpty()){
            return validGuids;
        }

        // Each notebook is handled on its own. A failure is logged and the loop goes on, so local
        // data is still removed for that notebook even if its unsynced notes could not be moved.
        for (String linkedNotebookGuid : validGuids){
            try{
                // Handle unsynced notes in this notebook first
                String parentGuid = account.getNotebookHelper().getNotebookGuidOf(linkedNotebookGuid);
                // The notebook is synced before the unsynced-note query so the query sees the
                // state after that sync (its dirty notes are uploaded while the share still allows it).
                LinkedNotebookInfo syncInfo = account.getNotebookHelper().getLinkedNotebookLinkInfo(linkedNotebookGuid);
                if (syncInfo != null && syncInfo.linkedNotebook != null) {
                    SyncService.syncLinkedNotebookContent(account, syncInfo.linkedNotebook, notebookHelper, false);
                }

                // Notes with usn=0 or was_moved=1 are the ones the server does not hold in this
                // notebook yet. They are moved out before the linked_notes rows are deleted
                // further down, because those rows are the only list of notes to rescue.
                List<String> unsyncedNotes = ProviderQueries.forTable("linked_notes").columns(
                        "guid").where("linked_notebook_guid='" + linkedNotebookGuid + "' AND (usn=0 OR was_moved=1)")
                        .execute(account).toList(Converter.STRING);
                if (!unsyncedNotes.isEmpty()){
                    boolean isBusiness = account.getNotebookHelper().isBusinessNotebook(parentGuid);
                    String defaultGuid = isBusiness ? account.getInfo().getBusinessNotebookGuid() : account.getInfo().getDefaultNotebookGuid();
                    // A business default notebook is always treated as editable. Otherwise
                    // editability follows isWritableNotebook for the default notebook.
                    boolean editable = isBusiness || account.getNotebookHelper().isNotebookWritable(defaultGuid);
                    MoveNotesAsyncTask.moveNote(
                            account, account, unsyncedNotes, true, defaultGuid, account.getNotebookHelper().getNotebookNameOrShareName(defaultGuid, false), editable,
                            isBusiness ? account.getInfo().getBusinessName() : account.getInfo().getDisplayName()
                    );
                }
            }catch (Exception e){
                logger.error("Couldn't move unsynced notes in " + linkedNotebookGuid, e);
            }
        }

        String inGuidClause = " IN (\"" + TextUtils.join("\",\"", validGuids) + "\")";
        logger.info("revokeLinkedNotebook()::" + inGuidClause + "::unlink=" + isLink, null);

        {
            // Dependent rows (tags, note tags, searches, note attributes, resources, notebook
            // data) are deleted before the linked notes. The notes themselves go last because the
            // file loop below reads them.
            account.getDeleteHelper().delete(
                    EvernoteContract.LinkedTags.CONTENT_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            );
            account.getDeleteHelper().delete(
                    EvernoteContract.LinkedNoteTags.CONTENT_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            );
            account.getDeleteHelper().delete(
                    EvernoteContract.LinkedSearches.CONTENT_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            );
            account.getDeleteHelper().delete(
                    EvernoteContract.LinkedNoteAttributes.CONTENT_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            );
            account.getDeleteHelper().delete(
                    EvernoteContract.Resources.LINKED_CONTENT_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            );
            account.getDeleteHelper().delete(
                    EvernoteContract.LinkedNotebookData.CONTENT_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            );
            // Sum of rows deleted from shortcuts: shortcuts that belong to these notebooks, plus
            // notebook-type shortcuts whose identifier is one of the guids. Any nonzero total
            // marks shortcuts dirty, stamps the update time and sends the update broadcast.
            int notificationHandle = 0
                    + account.getDeleteHelper().delete(
                    EvernoteContract.Shortcuts.CONTENT_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            )
                    + account.getDeleteHelper().delete(
                    EvernoteContract.Shortcuts.CONTENT_URI,
                    "identifier" + inGuidClause + " AND " + "shortcut_type" + "=?",
                    new String[]{ItemType.NOTEBOOK.getValue()}
            );
            if (notificationHandle > 0){
                account.getInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                account.getAccountInfo().setShortcutsDirty(true);
                BroadcastKt.sendAppBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED"));
            }

            // Delete notes with no outside notebook membership
            Cursor linkedNotesCursor = null;
            try{
                linkedNotesCursor = account.getQueryHelper().query(
                        EvernoteContract.LinkedNotes.BY_LINKED_NOTEBOOK_URI, new String[]{"guid"},
                        "linked_notebook_guid" + inGuidClause, null, null
                );
                if (linkedNotesCursor != null && linkedNotesCursor.moveToFirst()){
                    while (!linkedNotesCursor.isAfterLast()){
                        String noteGuid = linkedNotesCursor.getString(0);
                        try{
                            DraftManager.getInstance().lockNote(noteGuid);
                            // Files are kept when hasOtherNotesInNotebook finds another row in the
                            // same notebook. A failed query counts as no other rows, so the files
                            // are deleted.
                            if (!hasOtherNotesInNotebook(account, noteGuid)){
                                try{
                                    File tmp = new File(account.getLinkedNotebookProvider().getNoteDirPath(noteGuid, false, false));
                                    if (tmp.exists() && tmp.isDirectory()){
                                        FileUtils2.deleteRecursive(tmp);
                                        // The per-note parent directory is removed only once it is
                                        // empty.
                                        File parent = tmp.getParentFile();
                                        if (parent != null){
                                            String[] list = parent.list();
                                            if (list != null && list.length <= 0)
                                                parent.delete();
                                        }
                                    }
                                    deleteThumbnail(linkedNotesCursor.getString(0), true, account);
                                }catch (Exception e){
                                    logger.error("revokeLinkedNotebook()::", e);
                                }
                            }
                        }finally{
                            try{
                                DraftManager.getInstance().unlockNote(noteGuid);
                            }catch (IOException ignored){
                            }
                        }
                        linkedNotesCursor.moveToNext();
                    }
                }
            }finally{
                if (linkedNotesCursor != null)
                    linkedNotesCursor.close();
            }

            // Rows are deleted only after the cursor above is closed, since the loop reads the
            // guids from these same rows.
            account.getDeleteHelper().delete(
                    EvernoteContract.LinkedNotes.BY_LINKED_NOTEBOOK_URI,
                    "linked_notebook_guid" + inGuidClause,
                    null
            );
        }

        // This loop walks all requested guids, not only validGuids. A refCount of 0 deletes the
        // local row only. A guid in invalidGuids first resets the server recipient status and then
        // deletes the row. Any other guid is unlinked on the server.
        if (isLink){
            for (String linkedNotebookGuid : guids){
                try{
                    // the local rows of this linked notebook; none left means nothing to unlink on the service
                    int refCount = ProviderQueries.forTable("linked_notebooks").columns("guid")
                            .whereEquals("guid", linkedNotebookGuid).execute(account).toList(Converter.STRING).size();
                    if (refCount == 0)
                        account.getDeleteHelper().delete(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                "guid" + "=?",
                                new String[]{linkedNotebookGuid}
                        );
                    else if (invalidGuids.contains(linkedNotebookGuid)){
                        removeFromMyList(account, notebookHelper, linkedNotebookGuid);
                        account.getDeleteHelper().delete(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                "guid" + "=?",
                                new String[]{linkedNotebookGuid}
                        );
                    }else{
                        LinkedNotebookInfo linkedNotebook = account.getNotebookHelper().getLinkedNotebookLinkInfo(linkedNotebookGuid);
                        if (linkedNotebook != null){
                            // Notebooks of the current business are unlinked through the business
                            // session. All others go through notebookHelper directly.
                            if (account.getInfo().isUserBusinessId(linkedNotebook.linkedNotebook.getBusinessId())){
                                notebookHelper.getBusinessSession(context).unlinkLinkedNotebook(linkedNotebook.linkedNotebook);
                                continue;
                            }
                        }

                        notebookHelper.unlinkLinkedNotebook(linkedNotebookGuid);
                    }
                }catch (EDAMNotFoundException enfe){
                    logger.error("revokeLinkedNotebook()::error", enfe);
                    // Only a not-found for LinkedNotebook.guid means the server no longer has the
                    // link, so the local row is dropped and the loop continues. Any other error
                    // returns early, which skips the REVOKED update and the broadcast for every
                    // guid.
                    if ("LinkedNotebook.guid".equals(enfe.getIdentifier())){
                        // LinkedNotebook not found, delete our local copy
                        account.getDeleteHelper().delete(
                                EvernoteContract.LinkedNotebooks.CONTENT_URI,
                                "guid" + "=?",
                                new String[]{linkedNotebookGuid}
                        );
                    }else{
                        return validGuids;
                    }
                }catch (Exception e){
                    logger.error("revokeLinkedNotebook()::error", e);
                    return validGuids;
                }
            }
        }

        // Mark the linked notebooks as revoked
        ContentValues values = new ContentValues();
        // Rows already deleted above are not touched by this update. The update only matches rows
        // that still exist.
        values.put("sync_mode", NotebookPrivilegeLevel.REVOKED.getValue());

        account.getUpdateHelper().update(
                EvernoteContract.LinkedNotebooks.CONTENT_URI, values, "guid" + inGuidClause, null
        );

        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
        intent.putExtra("is_linked_flag", true);
        // putStringArrayListExtra needs an ArrayList, so other list types are copied first.
        if (validGuids instanceof ArrayList)
            intent.putStringArrayListExtra("notebook_guids", (ArrayList<String>) validGuids);
        else
            intent.putStringArrayListExtra("notebook_guids", new ArrayList<String>(validGuids));
        BroadcastKt.sendAppBroadcast(context, intent);

        return validGuids;
    }

    private static void removeFromMyList(@NonNull Account2 account,
                                         EvernoteSession notebookHelper, String linkedNotebookGuid) throws NetworkException{
        // Nothing is sent when no local notebook guid is known for the linked notebook.
        final String localGuid = account.getNotebookHelper().getNotebookGuidOf(linkedNotebookGuid);
        if (localGuid != null){
            try{
                //Try call setRecipientSettings to reset inMyList to false.
                final RecipientSettings recipientSettings = new RecipientSettings();
                recipientSettings.setRecipientStatus(RecipientStatus.NOT_IN_MY_LIST);
                notebookHelper.getLinkedNotebookSession(linkedNotebookGuid)
                              .callNoteStore(new ServiceCall(){
                                  @Override
                                  public Object invoke(Object noteStore, Object authToken) throws Exception{
                                      return ((NoteStoreClient) noteStore).setNotebookRecipientSettings((String) authToken, localGuid, recipientSettings);
                                  }
                              }, notebookHelper.getAuthenticationToken());
            }catch (NetworkException e){
                logger.error("Network error, throwing ", null);
                throw e;
            }catch (Throwable t){
                logger.error("Failed to set in my list false", t);
            }
        }
    }

    public static void addInkSignatureIfApplicable(ContentValues contentValues, String accountName, String guid, String filePath, boolean business){
        try{
            // With no signature info nothing is added. Any failure is logged and contentValues is
            // left unchanged.
            InkSignatureInfo signatureInfo = InkSignatureInfo.load(Evernote.getAppContext(), guid, filePath);
            if (signatureInfo != null){
                // the resource's account (accountName) is the signed-in user's own
                String myUsername = AccountUtils.accountManager().getAccount().getInfo().getUsername();
                boolean ownOrSigned = (myUsername != null && myUsername.equals(accountName)) || signatureInfo.signed;
                // Add the signature unless it is our own or already signed; always add when enabled in the ink settings
                if (!ownOrSigned || InkSettings.isEnabled()){
                    contentValues.put("ink_signature", signatureInfo.toSignature().toString());
                }
            }
        }catch (Exception e){
            logger.error("addInkSignatureIfApplicable", e);
        }
    }

    /**
     * Nothing is wiped while DraftManager reports critical data.
     */
    public static void cleanOldTempFiles(Account2 account){
        try{
            if (DraftManager.getInstance().hasCriticalData()){
                logger.info("don't wipe temp directory if there could be critical data", null);
                return;
            }
            // The account temp dir is cleaned only when an account is given. The default temp dir
            // is cleaned either way.
            if (account != null){
                File tmp = new File(AccountUtils.file().getTempPath(0, false));
                if (tmp.exists()){
                    // 86,400,000 ms is 24 hours. 604,800,000 ms is 7 × 24 hours, used for the
                    // default temp dir below.
                    FileUtils2.deleteFilesOlderThan(tmp, 86400000L, false);
                }
            }
            final File defaultTemp = new File(AccountUtils.file().getDefaultTempPath());
            if (defaultTemp.exists()){
                FileUtils2.deleteFilesOlderThan(defaultTemp, 604800000L, false);
            }
        }catch (Exception e){
            logger.error("cleanOldTempFiles failed: ", e);
        }
    }

    /**
     * Only the entries inside both trash dirs are collected, not the dirs themselves. synced=true
     * deletes them on the calling thread.
     */
    public static void cleanTrashes(boolean synced){
        final List<File> files = new ArrayList<File>();

        try{
            final File dir = new File(AccountUtils.file().getRootTrashPath(false));
            if (dir.exists()){
                // listFiles returns null when the path cannot be listed. The resulting exception
                // is logged, and the other dir is still collected.
                files.addAll(Arrays.asList(dir.listFiles()));
            }
        }catch (Exception e){
            logger.error("cleanTrashes()::", e);
        }

        try{
            File dir = new File(AccountUtils.file().getTrashPath(false));
            if (dir.exists()){
                files.addAll(Arrays.asList(dir.listFiles()));
            }
        }catch (Exception e){
            logger.error("cleanTrashes()::", e);
        }

        if (synced)
            deleteFiles(files);
        else
            deleteFilesAsync(files);
    }

    /** Clears all personal note html, as well as business note html. */
    public static void clearAllHtml(Account2 account){
        // Errors from both clears are ignored.
        try{
            // clear HTML files from personal notes
            clearCacheForUri(
                    EvernoteContract.Notes.CONTENT_URI, "cached=1", false, CacheClearType.CLEAR_TYPE_NOTE_HTML, null, account, null,
                    "ProviderUtils.clearAllHtml"
            );
            // clear HTML from linked notes
            clearCacheForUri(
                    EvernoteContract.LinkedNotes.CONTENT_URI, "cached=1", true, CacheClearType.CLEAR_TYPE_NOTE_HTML, null, account, null,
                    "ProviderUtils.clearAllHtml"
            );
        }catch (Exception e){
            // ignored
        }
    }

    /**
     * Only non-dirty cached notes outside offline notebooks, last viewed before timestamp (epoch
     * ms), are cleared. Thumbnails are kept.
     */
    public static boolean clearOldCache(long timestamp, Account2 account, ContentValues cv, FileUtil.ProgressCallback cb) throws FileUtil.CancelException{
        boolean cleared = false;

        String regularCacheSelection = "cached=1 AND "
                                       + "dirty" + "=0 AND "
                                       + "notebook_guid" + " NOT IN (SELECT " + "guid" + " FROM " + "notebooks" + " WHERE " + "offline" + "=1) AND "
                                       + "last_viewed" + ">0 AND "
                                       + "last_viewed" + "<" + timestamp;

        // |= runs both clears even after the first one returns true.
        cleared |= clearCacheForUri(
                EvernoteContract.Notes.CONTENT_URI, regularCacheSelection, false, CacheClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, null,
                "ProviderUtils.clearCache"
        );

        String linkedCacheSelection = offlineCacheSelection + " AND "
                                      + "last_viewed" + ">0 AND "
                                      + "last_viewed" + "<" + timestamp;

        cleared |= clearCacheForUri(
                EvernoteContract.LinkedNotes.CONTENT_URI, linkedCacheSelection, true, CacheClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, null,
                "ProviderUtils.clearCache"
        );

        // Notes with last_viewed=0 have no recorded view to compare. They are cleared only when
        // some dated note was cleared in the same pass.
        if (cleared){
            // cleanup old lastviewed=0 caches
            clearCacheForUri(
                    EvernoteContract.Notes.CONTENT_URI,
                    "cached=1 AND "
                    + "dirty" + "=0 AND "
                    + "notebook_guid" + " NOT IN "
                    + "(SELECT " + "guid"
                    + " FROM " + "notebooks" + " WHERE " + "offline" + "=1) AND "
                    + "last_viewed" + "=0", false,
                    CacheClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, null, "ProviderUtils.clearCache"
            );

            linkedCacheSelection = offlineCacheSelection + " AND " + "last_viewed" + "=0";
            clearCacheForUri(
                    EvernoteContract.LinkedNotes.CONTENT_URI, linkedCacheSelection, true, CacheClearType.CLEAR_TYPE_ALL_BUT_THUMBS, cv, account, null,
                    "ProviderUtils.clearCache"
            );
        }

        return cleared;
    }

    public static boolean clearCacheOlderThanDays(final int days, Account2 account){
        boolean cleared = false;
        // Zero or negative days clears nothing and returns false. The cutoff is passed on as epoch
        // milliseconds.
        if (days > 0){
            long now = System.currentTimeMillis();
            // The 24L makes the product long before it can overflow. In int arithmetic, 25 days
            // would already be 25 × 86,400,000 = 2,160,000,000 ms, which is past
            // Integer.MAX_VALUE. For example, days = 30 gives a cutoff of now − 2,592,000,000 ms.
            long timestamp = now - days * 24L * 3600L * 1000L;

            try{
                cleared = clearOldCache(timestamp, account, new ContentValues(), null);
            }catch (Exception e){
                // ignored
            }
        }
        return cleared;
    }

    public static void clearCache(final Context context, final Account2 account, boolean shouldDeleteThumbnails){
        try{
            clearCacheFull(context, account, shouldDeleteThumbnails, null);
        }catch (Exception ex){
            // ignored
        }
    }

    /**
     * Physically clear cached data, thumbnails from the account
     *
     * @param account account of interest
     * @param shouldDeleteThumbnails if true, also delete the thumbnails db
     * @param cb progress indicator
     * @throws FileUtil.CancelException pattern for supporting cancellation
     */
    public static void clearCacheFull(
            final Context context, final Account2 account, boolean shouldDeleteThumbnails,
            FileUtil.ProgressCallback cb) throws FileUtil.CancelException
    {
        // The same memory event is sent again at the end, so the figures before and after clearing
        // can be compared.
        Intent memCacheDeletedEvent = new Intent("com.obnevio.action.LOG_IN");
        memCacheDeletedEvent.putExtra("free_mem", MemoryUtil.freeMemory());
        memCacheDeletedEvent.putExtra("total_mem", MemoryUtil.totalMemory());
        BroadcastKt.sendAppBroadcast(context, memCacheDeletedEvent);

        try{
            // Each trash directory is deleted in its own try, so one failure does not stop the
            // other. The progress report after each step may throw CancelException.
            FileUtils2.deleteRecursive(new File(AccountUtils.file().getRootTrashPath(false)));
        }catch (Exception e){
            logger.error("clearCache::", e);
        }
        FileUtil.ProgressCallback.report(cb, "ProviderUtils.clearCache");

        try{
            FileUtils2.deleteRecursive(new File(AccountUtils.file().getTrashPath(false)));
        }catch (Exception e){
            logger.error("clearCache::", e);
        }
        FileUtil.ProgressCallback.report(cb, "ProviderUtils.clearCache");

        ContentValues cv = new ContentValues();
        clearCacheForUri(
                Uri.withAppendedPath(EvernoteContract.CONTENT_URI, "allnotes"),
                "cached=1 AND "
                + "dirty" + "=0 AND "
                + "notebook_guid" + " NOT IN (SELECT " + "guid" + " FROM " + "notebooks" + " WHERE " + "offline" + "=1)",
                false, CacheClearType.CLEAR_TYPE_NOTE_DATA, cv, account, cb, "ProviderUtils.clearCache"
        );
        clearCacheForUri(
                Uri.withAppendedPath(EvernoteContract.CONTENT_URI, "alllinkednotes"),
                offlineCacheSelection, true, CacheClearType.CLEAR_TYPE_NOTE_DATA, cv, account, cb, "ProviderUtils.clearCache"
        );

        clearAllHtml(account);
        FileUtil.ProgressCallback.report(cb, "ProviderUtils.clearCache");

        clearCacheForUri(
                EvernoteContract.Notes.CONTENT_URI,
                "cached=0 AND "
                + "dirty" + "=0",
                false, CacheClearType.CLEAR_TYPE_CONTENT, cv, account, cb, "ProviderUtils.clearCache"
        );
        clearCacheForUri(
                EvernoteContract.LinkedNotes.CONTENT_URI,
                "cached=0 AND "
                + "dirty" + "=0",
                true, CacheClearType.CLEAR_TYPE_CONTENT, cv, account, cb, "ProviderUtils.clearCache"
        );
        // Inactive notes lose everything, including resource rows and thumbnails.
        clearCacheForUri(
                Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI, "inactive"),
                null, false, CacheClearType.CLEAR_TYPE_ALL, cv, account, cb, "ProviderUtils.clearCache"
        );
        clearCacheForUri(
                Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, "inactive"),
                null, true, CacheClearType.CLEAR_TYPE_ALL, cv, account, cb, "ProviderUtils.clearCache"
        );

        // Thumbnail-store work is done only when no progress callback is given. It runs on
        // background threads that are not awaited.
        if (cb == null){
            new Thread(new Runnable(){
                @Override
                public void run(){
                    logger.info("clearing krati if it exits", null);
                    removeThumbnailDb(account.getUserId());
                }
            }).start();

            ThumbnailCacheManager.getInstance().clear();

            if (shouldDeleteThumbnails){
                try{
                    logger.info("removing thumbnails", null);

                    new Thread(new Runnable(){
                        @Override
                        public void run(){
                            final List<File> filesToDelete = new ArrayList<File>();

                            try{
                                // must close everything before deleting krati db files...
                                synchronized (ThumbnailStore.class){
                                    logger.info("closing thumbnail cache", null);
                                    // Closing and collecting share one lock so no other thread
                                    // reopens the store between the two steps. The deletion runs
                                    // outside the lock because the files have already been moved
                                    // into trash.
                                    ThumbnailStore.closeDataStore(account);

                                    logger.info("deleting thumbnail store, rename to trash", null);
                                    collectThumbnailFiles(account, filesToDelete);
                                }

                                logger.info("deleting thumbnail directory", null);
                            }catch (Throwable t){
                                logger.error("clearache:d", t);
                            }

                            try{
                                deleteFiles(filesToDelete);
                            }catch (Throwable t){
                                logger.error("clearache:delete thumb dir", t);
                            }
                        }
                    }).start();
                }catch (Throwable t){
                    logger.error("clearache:clearing thumbcache", t);
                }

                // Cleared only when the thumbnails themselves are removed.
                AppPreferences.getAppPreferences(Evernote.getAppContext())
                 .edit().remove("THUMBNAIL_DB_CORRUPTED")
                 .commit();

                logger.info("removed thumbnail corrupted pref if exists", null);

                SyncService.requestSync();
            }else{
                // this call is only done if thumbnails are not removed
                new Thread(new Runnable(){
                    @Override
                    public void run(){
                        try{
                            logger.info("not removing thumbnails, but compacting", null);
                            ThumbnailStore.compactDataStore(account);
                        }catch (Throwable t){
                            logger.error("clearCache:compaction", t);
                        }
                    }
                }).start();
            }
        }

        // clear search db
        SearchIndexManager.INSTANCE.cleanSearchDB(account);

        Intent memCacheAdded = new Intent("com.obnevio.action.LOG_IN");
        memCacheAdded.putExtra("free_mem", MemoryUtil.freeMemory());
        memCacheAdded.putExtra("total_mem", MemoryUtil.totalMemory());
        BroadcastKt.sendAppBroadcast(context, memCacheAdded);
    }

    public static void clearLinkedNotebookCache(Context context, Account2 account, List<String> linkedNotebookGuids){
        // Matches notes by notebook_guid against the given list. Only cached, non-dirty notes are
        // cleared.
        String linkedNotebookSelection = "cached=1 AND "
                + "dirty" + "=0 AND "
                + "notebook_guid" + " IN (\"" + TextUtils.join("\",\"", linkedNotebookGuids) + "\")";

        try{
            clearCacheForUri(
                    Uri.withAppendedPath(EvernoteContract.CONTENT_URI, "alllinkednotes"),
                    linkedNotebookSelection, true, CacheClearType.CLEAR_TYPE_NOTE_DATA, null, account, null, "ProviderUtils.clearCachedNotebook"
            );
        }catch (Exception e){
            // ignored
        }
    }

    /**
     * A null filter defaults to the .dat and .recodata filter.
     */
    private static void clearNoteData(String guid, boolean useLinkedAuth, FileFilter filter, ContentValues cv, Account2 account) throws Exception{
        if (filter == null){
            filter = fileFilterFor(CacheClearType.CLEAR_TYPE_NOTE_DATA);
        }

        File noteFile = new File(account.getLinkedNotebookProvider().getNoteDirPath(guid, useLinkedAuth, false));

        // this will indicate that the cached data has been cleared.
        cv.clear();
        cv.put("cached", Boolean.FALSE);
        cv.put("reco_cached", Boolean.FALSE);
        account.getUpdateHelper().update(
                Uri.withAppendedPath(
                        useLinkedAuth ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI,
                        guid + "/resources"), cv, null, null
        );

        // physically delete the files
        deleteFilesMatching(noteFile, filter);
    }

    public static void clearNotebookCache(Context context, Account2 account, List<String> notebookGuids){
        String offlineNotebooksSelection = "cached=1 AND "
                + "dirty" + "=0 AND "
                + "notebook_guid" + " IN (\"" + TextUtils.join("\",\"", notebookGuids) + "\")";

        try{
            clearCacheForUri(
                    Uri.withAppendedPath(EvernoteContract.CONTENT_URI, "allnotes"),
                    offlineNotebooksSelection, false, CacheClearType.CLEAR_TYPE_NOTE_DATA, null, account, null,
                    "ProviderUtils.clearCachedNotebook"
            );
        }catch (Exception e){
            // ignored
        }
    }

    /**
     * Returns true as soon as the query matches at least one row, even if every note is then
     * skipped as dirty. The caller's cv is cleared and reused for each note.
     */
    public static boolean clearCacheForUri(Uri uri, String selection, boolean linked, CacheClearType clearType, ContentValues cv, Account2 account, FileUtil.ProgressCallback cb, String tag) throws FileUtil.CancelException{
        boolean result = false;
        if (cv == null)
            cv = new ContentValues();

        FileFilter filter = fileFilterFor(clearType);

        Cursor cursor = null;
        try{
            cursor = account.getQueryHelper().query(
                    uri, new String[]{"guid"}, selection, null, null
            );

            if (cursor != null && cursor.moveToFirst()){
                result = true;
                do{
                    String noteGuid = cursor.getString(0);

                    try{
                        // lock the note while its files are cleared
                        DraftManager.getInstance().lockNote(noteGuid);
                        // A dirty note is never cleared. hasDirtyNote throws on a query error, and
                        // that ends the whole loop.
                        if (!hasDirtyNote(account, noteGuid, linked)){
                            // ALL_BUT_THUMBS and ALL both drop the note directory. Only ALL also
                            // deletes resource rows and the thumbnail.
                            if (clearType == CacheClearType.CLEAR_TYPE_ALL_BUT_THUMBS){
                                clearNoteCache(noteGuid, linked, false, cv, account);
                            }else if (clearType == CacheClearType.CLEAR_TYPE_ALL){
                                clearNoteCache(noteGuid, linked, true, cv, account);
                            }else if (clearType == CacheClearType.CLEAR_TYPE_CONTENT){
                                // CONTENT marks the note row as not cached and removes only the
                                // single note file.
                                cv.clear();
                                cv.put("cached", Boolean.FALSE);
                                account.getUpdateHelper().update(
                                        Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI, noteGuid), cv, null, null
                                );
                                File tmp = new File(account.getLinkedNotebookProvider().getNoteFilePath(noteGuid, linked, false, false));
                                if (tmp.exists()){
                                    tmp.delete();
                                }
                            }else if (clearType == CacheClearType.CLEAR_TYPE_NOTE_DATA){
                                clearNoteData(noteGuid, linked, filter, cv, account);
                            }else if (filter != null){
                                deleteFilesMatching(new File(account.getLinkedNotebookProvider().getNoteDirPath(noteGuid, linked, false)), filter);
                            }
                        }
                    }finally{
                        DraftManager.getInstance().unlockNote(noteGuid);
                    }

                    // check cancelation after some work is done in order to show
                    // progress
                    FileUtil.ProgressCallback.report(cb, "ProviderUtils.clearCache");

                    cursor.moveToNext();
                }while (!cursor.isAfterLast());
            }
        }catch (Exception e){
            // stop clearing on the first failure
        }finally{
            if (cursor != null)
                cursor.close();
        }

        // check cancelation after some work is done in order to show
        // progress
        FileUtil.ProgressCallback.report(cb, tag);

        return result;
    }

    /**
     * Physically delete a note's cached enml files
     *
     * @param account - the account
     * @param noteGuid - the guid of the note
     * @param linked - if we are using linked credentials, we should delete from the linked note store.
     */
    public static void clearEnml(Account2 account, String noteGuid, boolean linked){
        // Removes .enml files from the note dir and its draft subdir. Dirty notes are left alone.
        FileFilter filter = fileFilterFor(CacheClearType.CLEAR_TYPE_NOTE_ENML);
        try{
            DraftManager.getInstance().lockNote(noteGuid);
            if (!hasDirtyNote(account, noteGuid, linked)){
                String notePath = account.getLinkedNotebookProvider().getNoteDirPath(noteGuid, linked, false);
                deleteFilesMatching(new File(notePath), filter);
                deleteFilesMatching(new File(notePath + "/draft"), filter);
            }
        }catch (Exception e){
            logger.error("clearEnml::", e);
        }finally{
            try{
                DraftManager.getInstance().unlockNote(noteGuid);
            }catch (IOException ignored){
            }
        }
    }

    private static void clearNoteCache(String guid, boolean linked, boolean removeDat, ContentValues cv, Account2 account) throws Exception{
        // The note row and its resource rows are updated separately. removeDat also drops the
        // resource rows and, last of all, the thumbnail.
        cv.clear();
        cv.put("cached", Boolean.FALSE);
        account.getUpdateHelper().update(
                Uri.withAppendedPath(
                        linked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI,
                        guid
                ), cv, null, null
        );

        // this will indicate that the cached data has been cleared.
        cv.clear();
        cv.put("cached", Boolean.FALSE);
        cv.put("reco_cached", Boolean.FALSE);
        account.getUpdateHelper().update(
                Uri.withAppendedPath(linked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI, guid + "/resources"),
                cv,
                null, null
        );

        if (removeDat){
            account.getDeleteHelper().delete(
                    linked ? EvernoteContract.Resources.LINKED_CONTENT_URI : EvernoteContract.Resources.CONTENT_URI,
                    "note_guid" + "=?", new String[]{guid}
            );
        }

        File noteCacheDir = new File(account.getLinkedNotebookProvider().getNoteDirPath(guid, linked, false));
        FileUtils2.deleteRecursive(noteCacheDir);

        // delete parent directory if empty
        File parent = noteCacheDir.getParentFile();
        if (parent != null){
            String[] list = parent.list();
            if (list != null && list.length <= 0){
                parent.delete();
            }
        }

        if (removeDat){
            deleteThumbnail(guid, linked, account);
        }
    }

    public static void clearEvernoteSDcardDir(Account2 account){
        try{
            // Nothing happens when the user dir does not exist.
            File evernote_sdcard_dir = new File(AccountUtils.file().getUserPath(account.getUserId(), false));
            if (!evernote_sdcard_dir.exists()){
                return;
            }
            final List<File> filestodelete = new ArrayList<File>();

            // Everything is moved to trash first, then the trash is emptied on this thread. The
            // trash dirs themselves are deleted in the background.
            moveFileToTrash(EvernoteSession.getUserObjectFile(account.getUserId()), null);
            moveFileToTrash(evernote_sdcard_dir, null);

            //thumbs dir
            ThumbnailStore.deleteDataStore(account.getUserId(), null);

            // Each step has its own try, so one failure does not stop the rest.
            try{
                File oldCache = new File(AccountUtils.file().getLegacyCachePath(0));
                moveFileToTrash(oldCache, null);
            }catch (Exception e){
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            cleanTrashes(true);

            try{
                filestodelete.add(new File(AccountUtils.file().getRootTrashPath(false)));
            }catch (Exception e){
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            try{
                filestodelete.add(new File(AccountUtils.file().getTrashPath(false)));
            }catch (Exception e){
                logger.error("clearEvernoteSDcardDir()::", e);
            }

            deleteFilesAsync(filestodelete);
        }catch (Exception e){
            logger.error("clearEvernoteSDcardDir::", e);
        }
    }

    public static void clearHtml(Account2 account, String noteGuid, boolean linked){
        try{
            DraftManager.getInstance().lockNote(noteGuid);

            // Unlike clearEnml, this does not check for a dirty note.
            FileFilter filter = fileFilterFor(CacheClearType.CLEAR_TYPE_NOTE_HTML);
            String path = account.getLinkedNotebookProvider().getNoteDirPath(noteGuid, linked, false);
            deleteFilesMatching(new File(path), filter);
            deleteFilesMatching(new File(path + "/draft"), filter);
        }catch (Exception e){
            logger.error("clearHtml::", e);
        }finally{
            try{
                DraftManager.getInstance().unlockNote(noteGuid);
            }catch (IOException e1){
            }
        }
    }

    /**
     * Send the thumb corrupt dir to trash/tmp
     *
     * @param a  user id of the account
     */
    static void removeThumbnailDb(int a){
        // The personal and linked thumbdb dirs are moved to trash and then deleted on the calling
        // thread. Each one is handled independently.
        List<File> tmpdirs = new ArrayList<File>();

        try{
            File personalThumbCorruptDbDir = new File(AccountUtils.file().getUserPath(a, false) + "/thumbdb");
            if (personalThumbCorruptDbDir.exists()){
                moveFileToTrash(personalThumbCorruptDbDir, tmpdirs);
            }
        }catch (Throwable t){
            logger.error("remove personal", t);
        }

        try{
            File linkedThumbCorruptDbDir = new File(AccountUtils.file().getUserPath(a, false) + "/linked/thumbdb");
            if (linkedThumbCorruptDbDir.exists()){
                moveFileToTrash(linkedThumbCorruptDbDir, tmpdirs);
            }
        }catch (Throwable t){
            logger.error("remove linked", t);
        }
        try{
            deleteFiles(tmpdirs);
        }catch (Throwable t){
            logger.error("remove tmp", t);
        }
    }

    public static boolean deleteThumbnail(String guid, boolean linked, Account2 account){
        ThumbnailDb thumbnailDb = openThumbnailDb(linked, account);
        if (thumbnailDb == null){
            logger.error("ThumbnailDb is null!", null);
            return false;
        }
        boolean success = false;
        try{
            // The cache entry is invalidated only when the store reports a deletion. Errors return
            // false.
            success = thumbnailDb.delete(guid.getBytes());
            if (success){
                ThumbnailCacheManager.getInstance().remove(guid);
            }
        }catch (Throwable t){
            logger.error("Cannot delete thumbnail:" + guid, t);
        }
        return success;
    }

    private static FileFilter fileFilterFor(final CacheClearType type){
        // create the filter for the files we're going to delete
        FileFilter filter = null;
        // ALL, ALL_BUT_THUMBS and CONTENT get no filter because they remove whole directories or
        // files. The suffix checks are case-sensitive.
        if (type != CacheClearType.CLEAR_TYPE_ALL
            && type != CacheClearType.CLEAR_TYPE_ALL_BUT_THUMBS
            && type != CacheClearType.CLEAR_TYPE_CONTENT){
            filter = new FileFilter(){
                @Override
                public boolean accept(File file){
                    if (file == null)
                        return false;
                    boolean accept = false;
                    String name = file.getName();
                    if (type == CacheClearType.CLEAR_TYPE_NOTE_DATA){
                        accept = (name.endsWith(".dat") || name.endsWith(".recodata"));
                    }else if (type == CacheClearType.CLEAR_TYPE_NOTE_ENML){
                        accept = name.endsWith(".enml");
                    }else if (type == CacheClearType.CLEAR_TYPE_NOTE_HTML){
                        accept = name.endsWith(".html");
                    }
                    return accept;
                }
            };
        }
        return filter;
    }

    public static Bitmap getThumbnail(String guid, Account2 account){
        try{
            // Always opens with linked=false, so a personal-side failure is recovered at most
            // once.
            ThumbnailDb thumbnailDb = getThumbnailDb(account);
            if (thumbnailDb == null){
                logger.info("no thumbnail db", null);
                return null;
            }

            return thumbnailDb.get(guid.getBytes());
        }catch (Throwable t){
            logger.error("Cannot get thumbnail." + guid, t);
            return null;
        }
    }

    public static ThumbnailDb getThumbnailDb(Account2 account){
        return openThumbnailDb(false, account);
    }

    public static ThumbnailDb openThumbnailDb(boolean linked, Account2 account){
        ThumbnailDb thumbnailDb = null;
        try{
            // The same user store is opened whether linked is true or false. The flag only decides
            // whether the recovery branch below runs.
            thumbnailDb = ThumbnailDb.open(account.getUserId());
        }catch (Throwable t){
            // A ThumbnailDbException returns null without any recovery or report.
            if (t instanceof ThumbnailController.ThumbnailDbException)
                return null;

            SharedPreferences instance = AppPreferences.getAppPreferences(Evernote.getAppContext());
            boolean isThumbnailDirRenamedToTrash = instance.getBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", false);
            boolean isThumbnailOnTheInternal = instance.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

            // Recovery runs for every linked caller. For personal callers it runs only until
            // THUMBNAIL_DB_CORRUPTED_DELETED is set, so personal callers trash the store at most
            // once.
            if (linked || (!linked && !isThumbnailDirRenamedToTrash)){
                List<File> paths = new ArrayList<File>();

                // The store files are renamed into trash and deleted on a background thread, then
                // exactly one more open is tried. If that fails too, null is returned.
                ThumbnailStore.deleteDataStore(account.getUserId(), paths);
                deleteFilesAsync(paths);

                // commit writes the flags synchronously before the retry. In this code
                // THUMBNAIL_ON_INTERNAL_STORAGE only selects the report and log text.
                instance.edit()
                        .putBoolean("THUMBNAIL_DB_CORRUPTED_DELETED", true)
                        .putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true)
                        .commit();

                if (isThumbnailOnTheInternal){
                    ErrorReporter.report(new Exception("thumbnail corrupted delete once,already on internal storage"));
                }else{
                    ErrorReporter.report(new Exception("thumbnail corrupted delete once,moving to internal storage"));
                }

                thumbnailErrorWarned = false;
                // try to create one more time
                try{
                    thumbnailDb = ThumbnailDb.open(account.getUserId());
                }catch (Throwable t1){
                    logger.error("thumbnail:second create", null);
                    ErrorReporter.report(t1);
                }
            }else{
                // Outside recovery, a failure is reported only once until thumbnailErrorWarned is
                // reset by a recovery pass.
                if (!thumbnailErrorWarned){
                    thumbnailErrorWarned = true;
                    if (isThumbnailOnTheInternal){
                        logger.error("Thumbnail is on internal storage", null);
                    }else{
                        logger.error("Thumbnail is on external storage", null);
                    }
                    ErrorReporter.report(t);
                }
            }
        }
        return thumbnailDb;
    }

    /**
     * Build a cursor with a single row holding the given values.
     *
     * @param type value type; returned by getInt for column 0
     * @param count returned by getInt for the other columns
     * @param accountId the long value
     * @param value the string value
     * @return the cursor
     */
    public static Cursor singleRowCursor(final int type, final int count, final long accountId, final String value){
        // A one-row cursor built without a backing window. getLong always returns accountId and
        // getString always returns value, whatever the column.
        Cursor c = new EmptyCursorBase(){
            @Override
            public int getCount(){
                return 1;
            }

            @Override
            public String[] getColumnNames(){
                return EvernoteContract.SingleRow.COLUMNS;
            }

            @Override
            public long getLong(int i){
                return accountId;
            }

            @Override
            public String getString(int i){
                return value;
            }

            @Override
            public int getInt(int columnIndex){
                // Column 0 returns type and every other column returns count.
                if (columnIndex == 0)
                    return type;
                else if (columnIndex != 1)
                    return count;
                return count;
            }

            @Override
            public void fillWindow(int position, @NonNull CursorWindow window){
                // Only position 0 exists, so any other position leaves the window untouched.
                if (position < 0 || position >= 1){
                    return;
                }
                // The reference taken here is released in finally, so it stays balanced even when
                // IllegalStateException is swallowed.
                window.acquireReference();
                try{
                    final int oldpos = mPos;
                    // mPos starts one before the position so that moveToNext lands on it. With a
                    // count of 1, the row loop runs once.
                    mPos = position - 1;
                    window.clear();
                    window.setStartPosition(position);
                    final int columnNum = getColumnCount();
                    window.setNumColumns(columnNum);
                    while (moveToNext() && window.allocRow()){
                        for (int i = 0; i < columnNum; i++){
                            boolean succeeded = true;
                            // Types 1 and 2 store the getInt values (type in column 0, count
                            // elsewhere). Type 3 stores accountId in every column. Any other type
                            // stores value as a string.
                            if (type == 1 || type == 2){
                                succeeded = window.putLong(getInt(i), mPos, i);
                            }else if (type == 3){
                                succeeded = window.putLong(accountId, mPos, i);
                            }else{
                                succeeded = window.putString(value, mPos, i);
                            }
                            // If a column does not fit, the partly filled row is freed and the
                            // rest of its columns are skipped.
                            if (!succeeded){
                                window.freeLastRow();
                                break;
                            }
                        }
                    }
                    mPos = oldpos;
                }catch (IllegalStateException e){
                    // simply ignore it
                }finally{
                    window.releaseReference();
                }
            }
        };

        return c;
    }

    /**
     * This method is intended to check whether there are dirty changes on the note
     *
     * @param account - the personal or linked account
     * @param noteGuid - note guid
     * @param linked - using a linked authentication, true for linked account
     */
    private static boolean hasDirtyNote(Account2 account, String noteGuid, boolean linked) throws Exception{
        // A note counts as dirty unless the query returns no matching row. Query errors are not
        // caught and reach the caller.
        boolean dirty = true;
        Cursor cursor = null;
        try{
            if (linked){

                cursor = account.getQueryHelper().query(
                        EvernoteContract.LinkedNotes.CONTENT_URI, new String[]{"guid"},
                        "guid" + "=? AND " + "dirty" + "=?",
                        new String[]{noteGuid, "1"}, null
                );
            }else{
                cursor = account.getQueryHelper().query(
                        EvernoteContract.Notes.CONTENT_URI, new String[]{"guid"},
                        "guid" + "=? AND " + "dirty" + "=?",
                        new String[]{noteGuid, "1"}, null
                );
            }

            if (cursor == null || cursor.getCount() <= 0){
                dirty = false;
            }

        }finally{
            if (cursor != null)
                cursor.close();
        }
        return dirty;
    }

    public static void leaveLinkedNotebook(Account2 account, EvernoteSession notebookHelper, Context context, String linkedNotebookGuid) throws Exception{
        if (account == null){
            throw new IllegalStateException("Not logged in");
        }
        // The owner may always leave. For other users, the NoSetInMyList restriction decides.
        LinkedNotebookInfo ownerInfo = account.getNotebookHelper().getLinkedNotebookLinkInfo(linkedNotebookGuid);
        boolean isOwner = ownerInfo != null && ownerInfo.ownerUserId == account.getUserId();
        boolean canSetMyList = isOwner;

        if (!isOwner){
            if (!account.getNotebookHelper().isBusinessNotebook(linkedNotebookGuid)){
                try{
                    com.evernote.client.LinkedNotebookClient linkedSession = notebookHelper.getLinkedNotebookSession(linkedNotebookGuid);
                    NotebookRestrictions res = linkedSession.getLinkInfo(linkedSession.getLinkedNotebook()).sharedNotebookUser.getRestrictions();
                    canSetMyList = !res.isNoSetInMyList();
                }catch (NetworkException e){
                    throw e;
                }catch (EDAMNotFoundException e){
                    // LinkedNotebook obsolete
                    logger.warn("No longer have access to this Notebook.", null);
                    canSetMyList = true;
                }catch (EDAMUserException e){
                    if (e.getMessage().equals("shareKey")){
                        // share key no longer exists, allow deletion
                        logger.warn("Bad LinkedNotebook, allow removal", null);
                        canSetMyList = true;
                    }else{
                        throw e;
                    }
                }catch (EDAMSystemException e){
                    if (e.getMessage().equals("authenticationToken")){
                        // notebook not available with this linked notebook, allow deletion
                        logger.warn("Can't get notebook with this LinkedNotebook, allow removal", null);
                        canSetMyList = true;
                    }else{
                        throw e;
                    }
                }
            }else{
                // Business
                NotebookRestrictions res = NotebookRestrictionsLoader.load(account, linkedNotebookGuid).blockingGet();
                canSetMyList = !res.isNoSetInMyList();
            }
        }
        if (canSetMyList){
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            Set<String> guids = new HashSet<String>();
            try{
                // The LEFT JOIN also collects duplicate remote notebook rows that share the same
                // notebook_guid. The set drops repeated guids, and a null from the join (no
                // duplicate) is skipped.
                c = db.rawQuery(
                        "SELECT l.guid, d.guid FROM remote_notebooks l LEFT JOIN duplicate_remote_notebooks d ON l.notebook_guid=d.notebook_guid WHERE l.guid=?",
                        new String[]{linkedNotebookGuid}
                );

                if (c != null && c.moveToFirst()){
                    do{
                        String lnid = c.getString(0);
                        String ndid = c.getString(1);

                        if (lnid != null)
                            guids.add(lnid);

                        if (ndid != null)
                            guids.add(ndid);
                    }while (c.moveToNext());
                }
            }finally{
                if (c != null)
                    c.close();
            }
            // isLink=true, so the server-side unlink also runs for every guid collected.
            revokeLinkedNotebook(account, notebookHelper, context, new ArrayList<String>(guids), true);
        }else{
            logger.warn("Ignoring call to leave -- user has no permission to do so.", null);
        }
    }

    /**
     * Compute a list of possible bitmap and thumbnail files that hold thumbnail
     * data.  Files are renamed and added to a trash dir to minimize impact to
     * the app.  The trash can be cleaned on later.
     *
     * @param account the account
     * @param paths receives the trashed files
     */
    public static boolean collectThumbnailFiles(Account2 account, List<File> paths){
        // Always returns true. In clearCacheFull this is called after ThumbnailStore.close, under
        // the ThumbnailStore lock.
        ThumbnailStore.deleteDataStore(account.getUserId(), paths);
        return true;
    }

    /** Define the different types of "clearing cache" this util will perform */
    public enum CacheClearType{
        /** Clear all possible user cache and data */
        CLEAR_TYPE_ALL,
        /** Clear all possible user cache and data, except thumbnails */
        CLEAR_TYPE_ALL_BUT_THUMBS,
        /** Clear the note data and recognition data files */
        CLEAR_TYPE_NOTE_DATA,
        /** Clear the cached enml */
        CLEAR_TYPE_NOTE_ENML,
        /** Clear the cached html */
        CLEAR_TYPE_NOTE_HTML,
        /** Clear the cached content */
        CLEAR_TYPE_CONTENT
    }

}
