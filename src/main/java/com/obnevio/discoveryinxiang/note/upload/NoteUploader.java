package com.obnevio.discoveryinxiang.note.upload;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteDbWriter;
import com.evernote.client.NoteStoreConnection;
import com.evernote.util.AccountUtils;
import com.obnevio.discoveryinxiang.common.callback.ExportCallback;

import java.util.ArrayList;
import java.util.List;

import app.image.Note;
import logging2.Logger2;

/**
 * Writes a book's merged ENML into the note already saved for that book: the note is read from the service (without
 * its content), given the new content and saved back, then written into the local database. The callback hears
 * onExportProgress with the note's guid and onExportSucceeded, or onExportFailed. Runs on the caller's (background)
 * thread, as the service is called directly.
 */
public class NoteUploader {

    private static final Logger2 LOGGER = Logger2.forClass(NoteUploader.class);

    private final Context context;
    private final ExportCallback callback;

    public NoteUploader(Context context, ExportCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Replaces the content of note noteGuid with noteContent. authToken, when given, is used for the service call
     * instead of the account's own session token. Empty content or guid fails at once.
     */
    public void upload(String authToken, String noteContent, String noteGuid) {
        if (TextUtils.isEmpty(noteContent) || TextUtils.isEmpty(noteGuid)) {
            if (callback != null) {
                callback.onExportFailed(null);
            }
            return;
        }
        NoteStoreConnection connection = null;
        try {
            Account2 account = AccountUtils.accountManager().getAccount();
            BaseSession session = EvernoteService.getSession(context, account.getAccountInfo());
            connection = session.getSyncConnection();

            Note note = session.getNote(connection, noteGuid, false, false, false, false);
            note.setContent(noteContent);
            note.setUpdated(System.currentTimeMillis());

            Note updated = TextUtils.isEmpty(authToken)
                    ? session.updateNote(connection, note)
                    : connection.getClient().updateNote(authToken, note);
            List<Note> notes = new ArrayList<>();
            notes.add(updated);
            NoteDbWriter.updateNotes(account, notes, session, connection);

            LOGGER.info("upload - note " + updated.getGuid() + " updated", null);
            if (callback != null) {
                callback.onExportProgress(updated.getGuid());
                callback.onExportSucceeded();
            }
        } catch (Exception e) {
            LOGGER.error("upload - updating note " + noteGuid + " failed", e);
            if (callback != null) {
                callback.onExportFailed(null);
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
