/*
 * Wraps a LinkedNotebook with the owner's username and user id read from a database row, plus
 * shared-notebook details that callers may set. CURSOR_CONVERTER builds one instance per cursor
 * row, and toString joins whichever parts are set.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.LinkedNotebook;
import app.image.Notebook;
import app.image.SharedNotebook;

import query.Converter;

public class LinkedNotebookInfo {

    /**
     * A converter to return a LinkedNotebookInfo object
     */
    public static final Converter<LinkedNotebookInfo> CURSOR_CONVERTER = new Converter<LinkedNotebookInfo>() {
        @Override
        @Nullable
        public LinkedNotebookInfo convert(@NonNull final Cursor cursor) {
            // Reads the cursor at its current row, which must carry the username at column index
            // 10 and the owner user id at index 19; a query with another column order yields wrong
            // values.
            LinkedNotebookInfo linkedNotebookInfo = new LinkedNotebookInfo(SyncService.getLinkedNotebook(cursor));
            linkedNotebookInfo.username = cursor.getString(10);
            linkedNotebookInfo.ownerUserId = cursor.getInt(19);
            return linkedNotebookInfo;
        }
    };

    public String username;

    public int ownerUserId;

    public String notebookName;

    public SharedNotebook sharedNotebook;

    public Notebook sharedNotebookUser;

    public LinkedNotebook linkedNotebook;

    public LinkedNotebookInfo(final LinkedNotebook linkedNotebook) {
        this.linkedNotebook = linkedNotebook;
    }

    @Override
    public String toString() {
        StringBuilder infoStringBuilder = new StringBuilder("");
        if (sharedNotebook != null) {
            infoStringBuilder.append("sharedNotebook.getUsername=").append(sharedNotebook.getUsername());
        }
        if (sharedNotebookUser != null) {
            infoStringBuilder.append("sharedNotebook.getName=").append(sharedNotebookUser.getName());
        }
        if (this.linkedNotebook != null) {
            infoStringBuilder.append("linkedNotebook.getShareName=")
                    .append(this.linkedNotebook.getShareName());
        }
        // An owner id of 0 counts as unset and is left out.
        if (ownerUserId != 0) {
            infoStringBuilder.append("linkedNotebook.ownerUserId=").append(ownerUserId);
        }
        // Parts are joined without separators; with nothing set the result is the empty string.
        return infoStringBuilder.toString();
    }
}
