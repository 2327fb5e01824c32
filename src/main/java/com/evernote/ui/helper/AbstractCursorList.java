/*
 * Wraps a database Cursor for list screens, offering row reads by position, a row count and
 * formatted dates. The lock keeps each move-then-read pair and each cursor close together. Reads
 * catch failures and return 0 or null, so a missing or closed cursor looks like empty data rather
 * than throwing.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.TimeUtils;

import logging2.Logger2;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;

public abstract class AbstractCursorList implements Closeable {

    public static abstract class SortableItem implements Comparable<SortableItem> {
    }

    protected static final Logger2 LOG = Logger2.forClass(AbstractCursorList.class);
    protected final Account2 account;
    protected final Object lock = new Object();
    /**
     * closeCursor() closes this and sets it to null, but a cursor that is already closed is left
     * in place; getCount() reports such a cursor as 0 rows.
     */
    protected Cursor cursor;
    protected CursorListener listener;
    protected Calendar calendar;
    protected Context context;
    /**
     * Optional; while unset, getDateString() logs on every call and uses
     * TimeUtils.formatWithFormatters instead.
     */
    private TimeUtils.TimeFormatter timeFormatter;

    public interface CursorListener {

        public void onDataChanged(AbstractCursorList list);

        public void onDataClosed(AbstractCursorList list);

    }

    public AbstractCursorList(@NonNull Account2 account) {
        this.calendar = Calendar.getInstance();
        this.context = Evernote.getAppContext();
        this.account = account;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public void setTimeFormatter(@NonNull TimeUtils.TimeFormatter tf) {
        timeFormatter = tf;
    }

    /**
     * After this, getDateString() passes a null context to the formatter.
     */
    public void reset() {
        closeCursor();
        if (context != null) {
            context = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void close() throws IOException {
        reset();
    }

    public String getSectionName(int position) {
        return null;
    }
    public String getSubtitle(int position) {
        return null;
    }

    public void closeCursor() {
        synchronized (lock) {
            try {
                // The isClosed check lets close() and reset() run more than once; any exception
                // from closing is dropped.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public String getDateString(int position, int column) {

        try {
            long date;
            synchronized (lock) {
                // Move and read share one lock so another thread cannot reposition the shared
                // cursor in between; the moveToPosition result is not checked, so a bad position
                // is handled only if the read throws.
                cursor.moveToPosition(position);
                date = cursor.getLong(column);
            }

            if (timeFormatter == null) {
                LOG.info("!!! You should create date-time strategy for list of items", null);
                return TimeUtils.formatWithFormatters(context, date);
            } else {
                // Any other TimeFormatter implementation fails this cast; the exception is caught
                // below and null is returned.
                return ((TimeUtils.CachedTimeFormatter) timeFormatter).format(context, date);
            }
        } catch (Exception e) {
            LOG.error("getDateString::", e);
            return null;
        }
    }

    public int getCount() {
        try {
            // A null or closed cursor counts as 0 rows, which isEmpty() and isNullOrEmpty() rely
            // on.
            if (cursor != null && !cursor.isClosed()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            LOG.error("getCount()::error", e);
        }
        return 0;
    }

    public int getInt3(int position, int column) {
        // 0 comes back both for a stored 0 and for a failed read, so callers cannot tell them
        // apart.
        int val = 0;
        try {
            synchronized (lock) {
                cursor.moveToPosition(position);
                val = cursor.getInt(column);
            }
        } catch (Exception e) {
            LOG.error("getInt()::error=", e);
        }
        return val;
    }

    public String getString(int position, int column) {
        String val = null;
        try {
            synchronized (lock) {
                cursor.moveToPosition(position);
                val = cursor.getString(column);
            }
        } catch (Exception e) {
            // Do nothing
        }

        return val;
    }

    public static boolean isNullOrEmpty(AbstractCursorList dataSource) {
        return dataSource == null || dataSource.isEmpty();
    }

}
