/*
 * Counts notebook listing entries for an account. It reuses the adapter's open cursor when there
 * is one and otherwise asks the notes provider for a count row. Linked mode is passed to the
 * parent's queryCount.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;

import logging2.Logger2;

public class NotesCountLoader extends NotebookCursorAdapter {

    protected static final Logger2 LOG13 = Logger2.forClass(NotesCountLoader.class);

    public NotesCountLoader(@NonNull Account2 account) {
        super(account);
        // Replaces the URI the parent constructor set, so the count queries below address the
        // notebook listing.
        uri = ProviderContract.NotebookListing.CONTENT_URI;
    }

    public int getNoteCount(boolean linkedMode) {
        if (linkedMode) {
            return queryCount();
        }

        // A missing or closed cursor, or one whose getCount throws, falls through to the provider
        // query.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                LOG13.error("getCount() failed mCursor: ", e);
            }
        }

        // linkedMode is false at this point, so the URI ends in count/false.
        final Uri uri = (linkedMode ?
                this.uri.buildUpon().appendEncodedPath("count") :
                this.uri.buildUpon().appendEncodedPath("count/false")).build();
        Cursor cursor = null;
        try {
            cursor = account.getNotesProvider().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The count is the first column of the first row; if there is no row or the query
                // fails, the method returns 0.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LOG13.error("getCountBySql() : failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

}
