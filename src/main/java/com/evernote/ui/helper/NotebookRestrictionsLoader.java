package com.evernote.ui.helper;

import android.database.Cursor;

import com.evernote.client.Account2;
import com.evernote.data.restrictions.NotebookRestrictionsUtil;

import app.image.NotebookRestrictions;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the restrictions of a linked notebook from the permissions bitmask stored in its remote_notebooks row.
 */
public final class NotebookRestrictionsLoader {
    private NotebookRestrictionsLoader() {
    }

    /** The restrictions of the linked notebook; a notebook with no local row has the defaults (nothing denied). */
    public static Single<NotebookRestrictions> load(final Account2 account, final String linkedNotebookGuid) {
        return Single.fromCallable(() -> {
            Cursor c = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                    "SELECT permissions FROM remote_notebooks WHERE guid=?", new String[]{linkedNotebookGuid});
            try {
                if (c.moveToFirst()) {
                    return NotebookRestrictionsUtil.fromInt(c.getInt(0));
                }
                return NotebookRestrictionsUtil.defaultRestrictions();
            } finally {
                c.close();
            }
        }).subscribeOn(Schedulers.io());
    }
}
