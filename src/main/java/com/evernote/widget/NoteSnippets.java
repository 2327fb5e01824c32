package com.evernote.widget;

import android.database.Cursor;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.io.IOException;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.NoteResourceHelper;

/**
 * The snippet of a note as a list widget row shows it (EvernoteWidgetListFactory2): its text and
 * the mime type of the attachment that stands for it, from the account's snippets table, and that
 * attachment's thumbnail.
 */
final class NoteSnippets {

    /** One note's snippet row; text and mimeType are null when the note has none. */
    static final class Info {
        @Nullable
        String text;
        @Nullable
        String mimeType;
        @Nullable
        String resGuid;
        int resCount;
    }

    private NoteSnippets() {
    }

    /** The snippet of the note (an empty Info when the table holds none for it or cannot be read). Never null. */
    static Info load(Account2 account, boolean linked, String noteGuid) {
        Info info = new Info();
        if (account == null || noteGuid == null) {
            return info;
        }
        Cursor cursor;
        try {
            cursor = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT snippet, mime_type, res_guid, res_count FROM snippets_table WHERE note_guid=?",
                    new String[]{noteGuid});
        } catch (IOException e) {
            // The account's database cannot be opened: the row is drawn without a snippet.
            return info;
        }
        try {
            if (cursor.moveToFirst()) {
                info.text = cursor.getString(0);
                info.mimeType = cursor.getString(1);
                info.resGuid = cursor.getString(2);
                info.resCount = cursor.isNull(3) ? 0 : cursor.getInt(3);
            }
        } finally {
            cursor.close();
        }
        return info;
    }

    /**
     * The stored thumbnail of the note, cropped to fill width x height; null when none is stored.
     * fromResource: no thumbnail is cached under the note itself, so the one stored for the
     * attachment that stands for it (its snippet's resource) is taken.
     */
    @Nullable
    static Bitmap loadThumbnail(Account2 account, String noteGuid, boolean fromResource, int width, int height) {
        if (account == null || noteGuid == null) {
            return null;
        }
        boolean linked = account.getUiHelper().isLinked(noteGuid, false);
        Info info = load(account, linked, noteGuid);
        return NoteResourceHelper.getThumbnail(Evernote.getAppContext(), noteGuid, linked, width, height,
                info.mimeType, fromResource ? info.resGuid : null, info.resCount, true, account);
    }
}
