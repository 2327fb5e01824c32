/*
 * Counts note rows from the provider's places/non_null URI for one account. If the inherited
 * cursor is open, its row count is used; otherwise a separate count query is run and its cursor is
 * closed afterwards.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;

import logging2.Logger2;

import java.util.ArrayList;

public class ReminderLabelCallback extends AbstractCursorList {

    protected static final Logger2 logger = Logger2.forClass(ReminderLabelCallback.class);
    /**
     * The places/non_null note URI, built once; count queries append a count segment to it.
     */
    protected Uri baseUri;

    public ReminderLabelCallback(@NonNull Account2 account) {
        super(account);
        new ArrayList<>();
        baseUri = ProviderContract.NoteDirectUris.CONTENT_URI.buildUpon().appendPath("places").appendPath("non_null").build();
    }

    public int count() {

        // A closed or missing cursor, or one whose getCount throws, falls through to the count
        // query.
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                logger.error("getCount() failed mCursor: ", e);
            }
        }

        Uri placesUri = baseUri.buildUpon().appendPath("count").build();

        Cursor countCursor = null;
        int count = 0;
        try {
            // The count query is expected to return the total in the first column of its first
            // row; a null cursor, an empty result or any exception leaves the count at 0.
            countCursor = account.getProvider().query(placesUri, null, null, null, null);
            if (countCursor == null) {
                return count;
            }
            if (countCursor.moveToFirst()) {
                count = countCursor.getInt(0);
            }
        } catch (Exception e) {
            logger.error("getCountBySql() : failed ", e);
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
        return count;
    }
}
