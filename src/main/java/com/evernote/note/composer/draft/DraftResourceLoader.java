package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.note.composer.NoteComposerException;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.note.model2.DataKind;

/**
 * Changes the resources (and app data) of a stored note outside the note editor: each change opens
 * the note's draft (DraftNoteEditor), edits it and saves it back as the note.
 */
public class DraftResourceLoader {

    private final String noteGuid;
    /** The note's notebook; for a linked note, its linked notebook. */
    private final String notebookGuid;
    private final boolean isLinked;
    private final AccountInfo2 accountInfo;

    public DraftResourceLoader(String noteGuid, String notebookGuid, boolean isLinked, AccountInfo2 accountInfo) {
        this.noteGuid = noteGuid;
        this.notebookGuid = notebookGuid;
        this.isLinked = isLinked;
        this.accountInfo = accountInfo;
    }

    private Account2 account() {
        return AccountUtils.accountManager().getAccountById(accountInfo.userId());
    }

    private DraftNoteEditor openDraft(Context context) throws Exception {
        return new DraftNoteEditor(context, noteGuid, notebookGuid, isLinked, null, account());
    }

    public String replaceResource(Context context, DraftResource oldResource, DraftResource newResource) throws Exception {
        return replaceResource(context, oldResource, newResource, accountInfo);
    }

    /**
     * Puts newResource in the place of oldResource in the note and saves it. Returns the uri of the
     * new resource, under the guid the note has after the save (a conflict saves it as a new note).
     */
    public String replaceResource(Context context, DraftResource oldResource, DraftResource newResource,
            AccountInfo2 accountInfo) throws Exception {
        DraftNoteEditor editor = openDraft(context);
        try {
            String uri = editor.replaceResource(context, oldResource, newResource, accountInfo);
            editor.saveDone();
            String savedGuid = editor.getDraftNote().getGuid();
            if (uri != null && !noteGuid.equals(savedGuid)) {
                uri = uri.replace("/" + noteGuid + "/", "/" + savedGuid + "/");
            }
            return uri;
        } finally {
            editor.shutdown();
        }
    }

    /**
     * Appends resource (of length bytes) to the note and saves it. A note that would grow beyond the
     * account's maximum note size is left as it is: NoteComposerException when the account can be
     * upgraded, NoteSizeLimitException otherwise.
     */
    public void addResource(Context context, DraftResource resource, long length, AccountInfo2 accountInfo)
            throws Exception {
        DraftNoteEditor editor = openDraft(context);
        try {
            long consumed = editor.getTotalResourceSize();
            long capacity = accountInfo.getMaxNoteSize();
            if (capacity < consumed + length) {
                String msg = "current notesize:" + consumed + " required:" + (consumed + length) + " maxAllowed:"
                        + capacity + " upgradeable:" + accountInfo.canUpgrade();
                if (accountInfo.canUpgrade()) {
                    throw new NoteComposerException(msg);
                }
                throw new NoteSizeLimitException(msg);
            }
            editor.appendResource(context, resource);
            editor.saveDone();
        } finally {
            editor.shutdown();
        }
    }

    /** Stores value under key in the app data of the note (replacing an earlier value). */
    public void writeFlag(Context context, String key, String value) throws Exception {
        SQLiteDatabase db = account().getDatabase().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("guid", noteGuid);
        values.put("map_type", DataKind.APP_DATA.getValue());
        if (isLinked) {
            values.put("linked_notebook_guid", notebookGuid);
        }
        db.insertWithOnConflict(isLinked ? "linked_note_attribs_map_data" : "note_attribs_map_data", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the resource at sourceUri in the note by the file at editedUri (an edited copy) and
     * saves the note; returns the uri of the new resource (see replaceResource).
     */
    public static String swapResource(String noteGuid, String notebookGuid, Uri sourceUri, Uri editedUri,
            boolean isLinked, Context context, AccountInfo2 accountInfo) throws Exception {
        return new DraftResourceLoader(noteGuid, notebookGuid, isLinked, accountInfo).replaceResource(context,
                createDraftResource(sourceUri, isLinked), new DraftResource(editedUri, null, null), accountInfo);
    }

    /** The resource at uri; its hash is read from the content when the draft needs it. */
    public static DraftResource createDraftResource(Uri uri, boolean isLinked) {
        DraftResource resource = new DraftResource(uri, null, null);
        resource.mIsLinked = isLinked;
        return resource;
    }

    /** The stored resource with guid resourceGuid, or null when the account holds none. */
    public static DraftResource load(Account2 account, String resourceGuid, boolean isLinked) {
        Uri table = isLinked ? ProviderContract.NoteResourcesTable.CONTENT_URI : ProviderContract.ResourcesTable.CONTENT_URI;
        Cursor cursor = account.getNotesProvider().query(Uri.withAppendedPath(table, resourceGuid), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new DraftResource(cursor, isLinked) : null;
        } finally {
            cursor.close();
        }
    }

    /** The file name a downloaded url is kept under: the hex digest of the url. */
    public static String urlToKey(String url, MessageDigest digest) {
        return EdamEncoder.bytesToHex(digest.digest(url.getBytes(StandardCharsets.UTF_8)));
    }
}
