package com.evernote.messaging;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import logging2.Logger2;
import messaging.AttachmentType;

/**
 * Run on a worker thread once the chat knows what it attaches: reads the attached note's or
 * notebook's title from the account's data when the screen was not given one (own notes, then
 * notes of shared notebooks; own notebooks, then shared ones), then refreshes the attachment views
 * and the recipients' permission check.
 */
class EditorIntentFactory implements Runnable {

    private static final Logger2 LOG = Logger2.forClass(EditorIntentFactory.class);

    private final MessageThreadChatFragment fragment;

    EditorIntentFactory(MessageThreadChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String guid = fragment.attachmentGuid;
        AttachmentType type = fragment.attachmentType;
        if (guid != null && type != null && fragment.attachmentTitle == null) {
            try {
                SQLiteDatabase db = fragment.getAccount().getDatabaseHelper().getReadableDatabase();
                String title = null;
                if (type == AttachmentType.NOTE) {
                    title = firstString(db, "SELECT title FROM notes WHERE guid=?", guid);
                    if (title == null) {
                        title = firstString(db, "SELECT title FROM linked_notes WHERE guid=?", guid);
                    }
                } else if (type == AttachmentType.NOTEBOOK) {
                    title = firstString(db, "SELECT name FROM notebooks WHERE guid=?", guid);
                    if (title == null) {
                        title = firstString(db, "SELECT share_name FROM remote_notebooks WHERE notebook_guid=?", guid);
                    }
                }
                if (title != null && guid.equals(fragment.attachmentGuid)) {
                    fragment.attachmentTitle = title;
                }
            } catch (Exception e) {
                LOG.error("Couldn't read the attachment's title", e);
            }
        }
        fragment.checkAttachmentPermissions();
    }

    private static String firstString(SQLiteDatabase db, String sql, String arg) {
        try (Cursor cursor = db.rawQuery(sql, new String[]{arg})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
