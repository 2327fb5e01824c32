package com.evernote.client;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.provider.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.image.Note;
import app.image.NotebookRestrictions;
import app.image.Resource;
import app.note.cursor.NoteRow;
import app.note.model2.RecognitionType;
import edam.Data;
import edam.ResourceAttributes;
import logging2.Logger2;

/**
 * Writes whole notes (row, tags, resources and content file) into the account's tables: notes and
 * resources for personal notes, linked_notes and linked_resources for notes of a linked (business)
 * notebook. The note rows are written as SyncService writes a synced note; "dirty" marks notes made
 * on the device (a local copy) so the next sync uploads them. A note without content is fetched
 * with its content through the session when one is given.
 */
public final class NoteDbWriter {

    private static final Logger2 LOGGER = Logger2.forTag("NoteDbWriter");

    // note_restrictions bits (UriConverters): title, content, email, share.
    private static final int NO_UPDATE_TITLE = 1;
    private static final int NO_UPDATE_CONTENT = 1 << 1;
    private static final int NO_EMAIL = 1 << 2;
    private static final int NO_SHARE = 1 << 3;

    private NoteDbWriter() {
    }

    /** Adds personal notes; dirty marks them (and their resources) for upload. */
    public static void addNotes(Account2 account, List<Note> notes, BaseSession session,
            NoteStoreConnection connection, boolean dirty) throws Exception {
        write(account, notes, null, session, connection, null, dirty);
    }

    /**
     * Adds notes of the linked notebook linkedNotebookGuid; the notebook's restrictions, when
     * given, become the notes' own (what may not be changed, mailed or shared).
     */
    public static void addLinkedNotes(Account2 account, List<Note> notes, String linkedNotebookGuid,
            NoteStoreConnection connection, NotebookRestrictions restrictions, boolean dirty) throws Exception {
        write(account, notes, linkedNotebookGuid, null, connection, restrictions, dirty);
    }

    /** Writes personal notes as the service holds them (not dirty), over the stored rows. */
    public static void updateNotes(Account2 account, List<Note> notes, BaseSession session,
            NoteStoreConnection connection) throws Exception {
        write(account, notes, null, session, connection, null, false);
    }

    /**
     * Writes notes of the linked notebook linkedNotebookGuid as the service holds them (not dirty),
     * with the notebook's restrictions; content missing from a note is fetched through the session
     * when a connection is given.
     */
    public static void updateLinkedNotes(Account2 account, List<Note> notes, String linkedNotebookGuid,
            BaseSession session, NotebookRestrictions restrictions, NoteStoreConnection connection) throws Exception {
        write(account, notes, linkedNotebookGuid, session, connection, restrictions, false);
    }

    /**
     * Writes business notes as the service holds them: each goes under the linked notebook (a row of
     * linkedNotebooks, keyed by its guid) that shares the note's notebook.
     */
    public static void syncLinkedNotes(Account2 account, List<Note> notes, Map<String, NoteRow> linkedNotebooks,
            BusinessSession session) throws Exception {
        for (Note note : notes) {
            String linkedNotebookGuid = null;
            for (NoteRow row : linkedNotebooks.values()) {
                if (note.getNotebookGuid() != null && note.getNotebookGuid().equals(row.getNotebookGuid())) {
                    linkedNotebookGuid = row.getGuid();
                    break;
                }
            }
            if (linkedNotebookGuid == null) {
                LOGGER.warn("note " + note.getGuid() + " is in no known linked notebook; not written", null);
                continue;
            }
            write(account, Collections.singletonList(note), linkedNotebookGuid, session, null, null, false);
        }
    }

    private static void write(Account2 account, List<Note> notes, String linkedNotebookGuid, BaseSession session,
            NoteStoreConnection connection, NotebookRestrictions restrictions, boolean dirty) throws Exception {
        if (notes == null || notes.isEmpty()) {
            return;
        }
        boolean linked = linkedNotebookGuid != null;
        FileHelper files = account.getLinkedNotebookProvider();
        // Content comes first (it may need the service); the rows go in one transaction.
        for (Note note : notes) {
            String content = note.getContent();
            if (content == null && session != null && connection != null) {
                Note full = session.getNote(connection, note.getGuid(), true, false, false, false);
                content = full != null ? full.getContent() : null;
                if (content != null) {
                    note.setContent(content);
                }
            }
            if (content != null) {
                writeFile(new File(files.getNoteFilePath(note.getGuid(), linked, false, true)),
                        content.getBytes(StandardCharsets.UTF_8));
            }
        }

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        String notesTable = linked ? "linked_notes" : "notes";
        String where = linked ? "guid=? AND linked_notebook_guid=?" : "guid=?";
        db.beginTransaction();
        try {
            for (Note note : notes) {
                SyncService.saveNote(db, note, linkedNotebookGuid);
                String[] args = linked ? new String[]{note.getGuid(), linkedNotebookGuid} : new String[]{note.getGuid()};
                ContentValues cv = new ContentValues();
                cv.put("dirty", dirty);
                cv.put("cached", note.getContent() != null);
                if (restrictions != null) {
                    cv.put("note_restrictions", toNoteRestrictions(restrictions));
                }
                db.update(notesTable, cv, where, args);
                if (note.getResources() != null) {
                    for (Resource resource : note.getResources()) {
                        writeResource(db, files, note.getGuid(), resource, linkedNotebookGuid, dirty);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void writeResource(SQLiteDatabase db, FileHelper files, String noteGuid, Resource resource,
            String linkedNotebookGuid, boolean dirty) throws IOException {
        boolean linked = linkedNotebookGuid != null;
        String table = linked ? "linked_resources" : "resources";
        Data data = resource.getData();
        String hash = data != null && data.getBodyHash() != null ? hex(data.getBodyHash()) : null;
        if (hash == null) {
            LOGGER.warn("resource " + resource.getGuid() + " of note " + noteGuid + " has no hash; not written", null);
            return;
        }
        File file = new File(files.getResourceFilePath(noteGuid, hash, linked, true));
        if (data.getBody() != null) {
            writeFile(file, data.getBody());
        }
        ContentValues cv = new ContentValues();
        cv.put("guid", resource.getGuid());
        cv.put("note_guid", noteGuid);
        cv.put("resource_file", file.getAbsolutePath());
        cv.put("mime", resource.getMime());
        if (resource.isSetWidth()) {
            cv.put("width", (int) resource.getWidth());
        }
        if (resource.isSetHeight()) {
            cv.put("height", (int) resource.getHeight());
        }
        cv.put("usn", resource.getUpdateSequenceNum());
        cv.put("hash", hash);
        cv.put("cached", file.exists());
        cv.put("length", data.getSize());
        cv.put("dirty", dirty);
        ResourceAttributes attributes = resource.getAttributes();
        if (attributes != null) {
            cv.put("camera_make", attributes.getCameraMake());
            cv.put("camera_model", attributes.getCameraModel());
            cv.put("filename", attributes.getFileName());
            cv.put("attachment", attributes.isAttachment());
        } else {
            cv.put("attachment", false);
        }
        if (linked) {
            cv.put("linked_notebook_guid", linkedNotebookGuid);
        }
        String where = linked ? "guid=? AND linked_notebook_guid=?" : "guid=?";
        String[] args = linked ? new String[]{resource.getGuid(), linkedNotebookGuid} : new String[]{resource.getGuid()};
        if (db.update(table, cv, where, args) == 0) {
            // The recognition data is not part of the note as written here: fetched later.
            cv.put("has_recognition", RecognitionType.NONE.getValue());
            cv.put("reco_cached", false);
            db.insert(table, null, cv);
        }
    }

    /** The note_restrictions bits a note of a notebook with these restrictions carries. */
    private static int toNoteRestrictions(NotebookRestrictions restrictions) {
        int bits = 0;
        if (restrictions.isNoUpdateNotes()) {
            bits |= NO_UPDATE_TITLE | NO_UPDATE_CONTENT;
        }
        if (restrictions.isNoEmailNotes()) {
            bits |= NO_EMAIL;
        }
        if (restrictions.isNoShareNotes()) {
            bits |= NO_SHARE;
        }
        return bits;
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
