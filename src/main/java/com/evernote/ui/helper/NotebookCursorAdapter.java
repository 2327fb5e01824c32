/*
 * Exposes notebook rows from the account's notes provider to list UI through the cursor held by
 * AbstractCursorList. Row counts come from that cursor when it is open, and otherwise from a
 * separate count query on the notebook uri. The per-position getters move the shared cursor to the
 * requested row and read one column each, leaving the cursor at that row.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A data source for notebook lists.
 */
public class NotebookCursorAdapter extends AbstractCursorList {

    protected static final Logger2 LOG = Logger2.forTag(NotebookCursorAdapter.class.getSimpleName());

    protected static class Columns {

        /**
         * Column names looked up with getColumnIndex; the trailing index comments give the array
         * positions that getSectionName (1) and getSubtitle (0) read.
         */
        protected static final String[] COLUMNS = {
                "name", // .0
                "guid", // .1
                "note_count", // .2
                "stack", // .3
                "offline", // .4
                "published", // .5
                "shared_notebook_ids", // .6
                "dirty", // .7
                "deleted", // .8
        };
    }

    /**
     * Not final, so a subclass can point the count query at another table; queryCount appends
     * "/count" to whatever this holds.
     */
    protected Uri uri = ProviderContract.NotebooksContract.CONTENT_URI;
    protected final Map<Integer, String> mIdAtIndiceCache = new ConcurrentHashMap<Integer, String>();
    protected final List<String> mCacheQueue = new ArrayList<String>();

    public NotebookCursorAdapter(@NonNull Account2 account) {
        super(account);
    }

    /**
     * If getCount on the open cursor throws, the error is logged and the count query runs instead;
     * a null result cursor, an empty result or any failure gives 0.
     */
    public int queryCount() {
        // use the open cursor when there is one
        if (null != this.cursor && !this.cursor.isClosed()) {
            try {
                return this.cursor.getCount();
            } catch (Exception e) {
                LOG.error("getCount() failed mCursor: ", e);
            }
        }

        // get the number of rows for our uri
        Uri countUri = this.uri.buildUpon().appendEncodedPath("count").build();
        Cursor cursor = null;

        try {
            cursor = account.getNotesProvider().query(countUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LOG.error("getCountBySql() : failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Unlike queryCount there is no fallback query here: without a cursor the list reports no
        // rows.
        if (this.cursor == null) {
            return 0;
        }
        count += this.cursor.getCount();
        return count;
    }

    @Override
    public String getSectionName(int position) {
        // moveToPosition is false for a position outside the rows, so an out-of-range position
        // returns null instead of throwing.
        if (this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getString(this.cursor.getColumnIndex(NotebookCursorAdapter.Columns.COLUMNS[1]));
        }

        return null;
    }

    @Override
    public String getSubtitle(int position) {
        if (this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getString(this.cursor.getColumnIndex(NotebookCursorAdapter.Columns.COLUMNS[0]));
        }

        return null;
    }
}
