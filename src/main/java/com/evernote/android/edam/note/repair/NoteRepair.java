package com.evernote.android.edam.note.repair;

import android.content.ContentValues;
import android.net.Uri;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract.LinkedNotesContract;
import com.evernote.publicinterface.ProviderContract.NoteDirectUris;
import com.evernote.util.FileUtils2;

import java.io.File;
import java.io.IOException;

/**
 * Puts a note's row back in line with its stored content: the content length and hash of the
 * notes (or linked notes) row are set from the note's content.enml.
 */
public final class NoteRepair {

    private NoteRepair() {
    }

    public static void fixContent(Account2 account, String noteGuid, boolean isLinked) throws IOException {
        File content = new File(account.getLinkedNotebookProvider().getNoteDirPath(noteGuid, isLinked, false),
                "content.enml");
        if (!content.exists()) {
            return;
        }
        byte[] hash = FileUtils2.computeMd5(content, new byte[8192], null, false);
        if (hash == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("content_length", content.length());
        cv.put("content_hash", hash);
        Uri notesUri = isLinked ? LinkedNotesContract.uri : NoteDirectUris.uri;
        account.getTimeProvider().update(notesUri, cv, "guid=?", new String[]{noteGuid});
    }
}
