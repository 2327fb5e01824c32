package com.evernote.share;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteDbWriter;
import com.evernote.client.NoteStoreConnection;
import com.evernote.util.AccountUtils;
import com.obnevio.discoveryinxiang.note.callback.ExportCallback;

import java.util.ArrayList;
import java.util.List;

import app.image.Note;
import app.image.NoteAttributes;
import app.image.Notebook;
import logging2.Logger2;

/**
 * Saves a shared book (its reading notes) as a new note of the signed-in account: setNoteInfo takes the note's
 * title, the notebook it goes in, its content (XHTML, wrapped here into ENML) and the source link; exportBook
 * creates the note on the service, writes it into the local database and reports the notebook's name. Runs off
 * the main thread (the service is called directly).
 */
public class NoteShareHelper {

    private static final Logger2 LOGGER = Logger2.forClass(NoteShareHelper.class);
    private static final String ENML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>";
    private static final String ENML_FOOTER = "</en-note>";

    private String title;
    private String notebookGuid;
    private String content;
    private String sourceUrl;

    public void setNoteInfo(String title, String notebookGuid, String content, String sourceUrl) {
        this.title = title;
        this.notebookGuid = notebookGuid;
        this.content = content;
        this.sourceUrl = sourceUrl;
    }

    /**
     * Creates the note of book bookId. authToken, when given, is used for the service call instead of the
     * account's own session token. The callback hears onSuccess (with the notebook's name) or onError, then
     * onFinish.
     */
    public void exportBook(String bookId, ExportCallback callback, String authToken) {
        if (TextUtils.isEmpty(content)) {
            callback.onError("暂无需要保存的笔记");
            callback.onFinish();
            return;
        }
        NoteStoreConnection connection = null;
        try {
            Account2 account = AccountUtils.accountManager().getAccount();
            BaseSession session = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
            connection = session.getSyncConnection();

            Note note = new Note();
            note.setTitle(title);
            note.setNotebookGuid(notebookGuid);
            note.setContent(content.contains("<en-note") ? content : ENML_HEADER + content + ENML_FOOTER);
            NoteAttributes attributes = new NoteAttributes();
            attributes.setSource("book:" + bookId);
            if (!TextUtils.isEmpty(sourceUrl)) {
                attributes.setSourceURL(sourceUrl);
            }
            note.setAttributes(attributes);

            Note created = TextUtils.isEmpty(authToken)
                    ? session.createNote(connection, note)
                    : connection.getClient().createNote(authToken, note);
            List<Note> notes = new ArrayList<>();
            notes.add(created);
            NoteDbWriter.updateNotes(account, notes, session, connection);

            Notebook notebook = session.getNotebook(connection, created.getNotebookGuid());
            LOGGER.info("exportBook - book " + bookId + " saved as note " + created.getGuid(), null);
            callback.onSuccess(notebook != null ? notebook.getName() : null);
        } catch (Exception e) {
            LOGGER.error("exportBook - saving book " + bookId + " failed", e);
            callback.onError(e.getMessage());
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        callback.onFinish();
    }
}
