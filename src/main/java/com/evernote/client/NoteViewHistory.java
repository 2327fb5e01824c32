package com.evernote.client;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;

/**
 * The notes an account viewed last: each note's last_viewed time (notes, or linked_notes for a note of a linked
 * notebook), which the recently viewed notes (the provider's recentlyviewednotes, the widgets) are ordered by.
 */
public final class NoteViewHistory {

    private static final Logger2 LOG = Logger2.forClass(NoteViewHistory.class);

    private final Account2 mAccount;

    NoteViewHistory(Account2 account) {
        mAccount = account;
    }

    /** Records the note as viewed now; a linked note is matched within its linked notebook when that is given. */
    public void recordNote(String noteGuid, String linkedNotebookGuid, boolean isLinked) {
        if (noteGuid == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("last_viewed", System.currentTimeMillis());
        try {
            SQLiteDatabase db = mAccount.getDatabase().getWritableDatabase();
            if (!isLinked) {
                db.update("notes", values, "guid=?", new String[]{noteGuid});
            } else if (linkedNotebookGuid != null) {
                db.update("linked_notes", values, "guid=? AND linked_notebook_guid=?",
                        new String[]{noteGuid, linkedNotebookGuid});
            } else {
                db.update("linked_notes", values, "guid=?", new String[]{noteGuid});
            }
        } catch (Exception e) {
            LOG.error("recordNote - could not record the view of " + noteGuid, e);
        }
    }
}
