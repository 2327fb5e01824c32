package com.evernote.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import logging2.Logger2;

/**
 * Where an account keeps the files of its notes: under the account's user directory, personal
 * notes in notes/&lt;guid&gt; and notes of linked notebooks in linked/notes/&lt;guid&gt;. A note's
 * directory holds its content (content.enml, and content.ydoc / comment.ydoc for the collaborative
 * editor), the rendered forms (*.html), a draft/ directory while it is edited, and its resources
 * as &lt;hash&gt;.dat.
 */
public class FileHelper {

    protected static final Logger2 LOG = Logger2.forClass(FileHelper.class);

    private static final String NOTE_CONTENT = "content.enml";

    /** The note's collaborative-editor document, kept beside content.enml (and in draft/ for the local copy). */
    private static final String NOTE_YDOC = "content.ydoc";

    /** The comments' document of the collaborative editor. */
    private static final String COMMENT_YDOC = "comment.ydoc";

    private final Account2 account;

    protected FileHelper(@NonNull Account2 account) {
        this.account = account;
    }

    public static FileHelper getFileHelper(@NonNull Account2 account) {
        return new FileHelper(account);
    }

    /**
     * The note's directory; with create, it is made when missing.
     */
    public String getNoteDirPath(String guid, boolean linked, boolean create) {
        String path = AccountUtils.file().getUserPath(account.getUserId(), create) + (linked ? "/linked" : "") + "/notes/" + guid;
        if (create) {
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) {
                LOG.warn("getNoteDirPath: could not create " + path, null);
            }
        }
        return path;
    }

    /**
     * The note's draft directory (draft/ in the note's directory), where the note's files are kept
     * while it is edited; with create, it is made when missing.
     */
    public String getNoteDraftDirPath(String guid, boolean linked, boolean create) {
        String dir = getNoteDirPath(guid, linked, create) + "/draft";
        if (create) {
            new File(dir).mkdirs();
        }
        return dir;
    }

    /**
     * The note's content file (content.enml), or the draft's one while the note is edited.
     */
    public String getNoteFilePath(String guid, boolean linked, boolean draft, boolean create) {
        String dir = getNoteDirPath(guid, linked, create) + (draft ? "/draft" : "");
        if (create) {
            new File(dir).mkdirs();
        }
        return dir + "/" + NOTE_CONTENT;
    }

    /**
     * The name of a resource's data file: its hash (hex) with ".dat".
     */
    public String getResourceFileName(String hash) {
        return hash + ".dat";
    }

    /**
     * Whether a URI segment names a single entry: no separators and no "." or "..".
     */
    private static boolean isPlainName(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * The data file of the note's resource with [hash].
     */
    public String getResourceFilePath(String guid, String hash, boolean linked, boolean create) {
        return getNoteDirPath(guid, linked, create) + "/" + getResourceFileName(hash);
    }

    /**
     * The data file of the resource with [hash] in the note's draft, while the note is edited.
     */
    public String getDraftResourceFilePath(String guid, String hash, boolean linked, boolean create) {
        String dir = getNoteDirPath(guid, linked, create) + "/draft";
        if (create) {
            new File(dir).mkdirs();
        }
        return dir + "/" + getResourceFileName(hash);
    }

    /**
     * Downloads the data of the note's resources with the given hashes into their files
     * (getResourceFilePath) and returns when they are done. A file already on the device is fetched
     * again only with replace. A resource that fails is logged, its partial file removed, and the
     * next one is fetched.
     */
    public void downloadResources(String guid, List<String> hashes, boolean replace) {
        Context context = Evernote.getAppContext();
        SQLiteDatabase db;
        try {
            db = account.getDatabase().getReadableDatabase();
        } catch (IOException e) {
            LOG.error("downloadResources: no database for note " + guid, e);
            return;
        }
        boolean linked = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM linked_notes WHERE guid=?", new String[]{guid}) > 0;
        BaseSession session;
        try {
            EvernoteSession accountSession = EvernoteService.getSession(context, account);
            session = linked ? accountSession.getLinkedNotebookSessionWithNote(context, guid) : accountSession;
        } catch (Exception e) {
            LOG.error("downloadResources: no session for note " + guid, e);
            return;
        }
        for (String hash : hashes) {
            File file = new File(getResourceFilePath(guid, hash, linked, true));
            if (file.exists() && !replace) {
                continue;
            }
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT guid FROM " + (linked ? "linked_resources" : "resources")
                        + " WHERE note_guid=? AND lower(hex(hash))=?", new String[]{guid, hash});
                if (cursor == null || !cursor.moveToFirst()) {
                    LOG.warn("downloadResources: no resource " + hash + " in note " + guid, null);
                    continue;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    session.readResourceData(cursor.getString(0), out);
                }
            } catch (Exception e) {
                LOG.error("downloadResources: " + hash + " of note " + guid, e);
                file.delete();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Opens the note's editor document: the local copy (the draft's, as edited on the device) or
     * the remote one (as last synced). Throws when it is not on the device.
     */
    public InputStream openYDoc(String guid, boolean linked, boolean local) throws IOException {
        return new FileInputStream(getNoteDirPath(guid, linked, false) + (local ? "/draft/" : "/") + NOTE_YDOC);
    }

    /**
     * Opens the document of the note's comments; throws when it is not on the device.
     */
    public InputStream openCommentYDoc(String guid, boolean linked) throws IOException {
        return new FileInputStream(getNoteDirPath(guid, linked, false) + "/" + COMMENT_YDOC);
    }

    /**
     * Opens the cached content of the note; throws when it is not on the device.
     */
    public InputStream openNoteContent(String guid, boolean linked) throws IOException {
        return new FileInputStream(getNoteFilePath(guid, linked, false, false));
    }

    /**
     * The file of a resource URI, or null when the URI names none: notes/&lt;guid&gt;/resources/&lt;hash&gt;,
     * linkednotes/&lt;guid&gt;/resources/&lt;hash&gt;, resources/&lt;guid&gt;/data, linkedresources/&lt;guid&gt;/data. The
     * mode is the open mode; a write mode makes the note's directory when it is missing.
     */
    @Nullable
    public String resolveFileUri(Uri uri, String mode) {
        List<String> segments = ProviderContract.normalizeUri(uri).getPathSegments();
        boolean create = mode != null && !"r".equals(mode);
        if (segments.size() == 4 && "resources".equals(segments.get(2))
                && ("notes".equals(segments.get(0)) || "linkednotes".equals(segments.get(0)))
                && isPlainName(segments.get(1)) && isPlainName(segments.get(3))) {
            boolean linked = "linkednotes".equals(segments.get(0));
            return getNoteDirPath(segments.get(1), linked, create) + "/" + getResourceFileName(segments.get(3));
        }
        if (segments.size() == 3 && "data".equals(segments.get(2))
                && ("resources".equals(segments.get(0)) || "linkedresources".equals(segments.get(0)))) {
            boolean linked = "linkedresources".equals(segments.get(0));
            Cursor cursor = null;
            try {
                cursor = account.getDatabase().getReadableDatabase().rawQuery(
                        "SELECT note_guid, lower(hex(hash)) FROM " + (linked ? "linked_resources" : "resources") + " WHERE guid=?",
                        new String[]{segments.get(1)});
                if (cursor != null && cursor.moveToFirst()) {
                    return getNoteDirPath(cursor.getString(0), linked, create) + "/" + getResourceFileName(cursor.getString(1));
                }
            } catch (Exception e) {
                LOG.error("resolveFileUri: " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Tells the note's observers that it changed.
     */
    public void notifyNoteUpdated(String guid, boolean linked) {
        Context context = Evernote.getAppContext();
        if (context != null) {
            Uri base = linked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI;
            context.getContentResolver().notifyChange(Uri.withAppendedPath(base, guid), null);
        }
    }
}
