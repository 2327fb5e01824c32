package com.evernote.widget;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;

/**
 * The notes a list widget shows (EvernoteWidgetListFactory2), one row per note with the columns
 * the rows are drawn from, in this order: 0 guid, 1 title, 2 reminder time (task_due_date),
 * 3 reminder done (task_complete_date), 4 reminder order (task_date), 5 updated, 6 created,
 * 7 content class. Only notes not in the trash; at most MAX_NOTES.
 */
final class WidgetCursors {

    /** A widget list shows this many notes at most. */
    static final int MAX_NOTES = 100;

    private static final String[] COLUMNS = {"guid", "title", "task_due_date", "task_complete_date", "task_date",
            "updated", "created", "content_class"};

    private WidgetCursors() {
    }

    /**
     * The widget's notes for its list type: recently viewed, recently updated, a notebook's or a
     * tag's notes (key = its guid; linked = a linked notebook's), a saved search's results (key =
     * the saved search's guid), or the open reminders. Null without an account or key, or for the
     * shortcut list (its own delegate draws it).
     */
    @Nullable
    static Cursor queryNotes(Account2 account, NoteListType type, @Nullable String key, boolean linked)
            throws IOException {
        return queryNotes(account, type, key, linked, 0);
    }

    /**
     * As queryNotes(account, type, key, linked); reminderSort orders the reminder list as the
     * widget's settings chose (list_reminder_sort_array): 0 reminder date, 1 date updated, 2 date
     * created.
     */
    @Nullable
    static Cursor queryNotes(Account2 account, NoteListType type, @Nullable String key, boolean linked,
            int reminderSort) throws IOException {
        if (account == null || type == null) {
            return null;
        }
        SQLiteDatabase db = account.getDatabase().getReadableDatabase();
        String table = linked ? "linked_notes" : "notes";
        String columns = TextUtils.join(", ", COLUMNS);
        String base = "SELECT " + columns + " FROM " + table + " WHERE is_active=1";
        String limit = " LIMIT " + MAX_NOTES;
        switch (type) {
            case LAST_VIEWED:
                return db.rawQuery(base + " ORDER BY last_viewed DESC, updated DESC" + limit, null);
            case LAST_UPDATED:
                return db.rawQuery(base + " ORDER BY updated DESC" + limit, null);
            case NOTEBOOK:
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                return db.rawQuery(base + " AND notebook_guid=? ORDER BY updated DESC" + limit, new String[]{key});
            case TAG:
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                return db.rawQuery(base + " AND guid IN (SELECT note_guid FROM " + (linked ? "linked_note_tag" : "note_tag")
                        + " WHERE tag_guid=?) ORDER BY updated DESC" + limit, new String[]{key});
            case REMINDERS:
                return db.rawQuery(base + " AND task_date IS NOT NULL AND task_date>0"
                        + " AND (task_complete_date IS NULL OR task_complete_date=0) ORDER BY "
                        + (reminderSort == 1 ? "updated DESC" : reminderSort == 2 ? "created DESC"
                        // by reminder date: dated reminders first, soonest first, then the undated by their order
                        : "CASE WHEN task_due_date>0 THEN 0 ELSE 1 END, task_due_date, task_date DESC") + limit, null);
            case SAVED_SEARCH:
                return querySavedSearch(account, db, key);
            default:
                return null;
        }
    }

    /** Runs the saved search's query through the notes provider's search (personal and linked notes). */
    @Nullable
    private static Cursor querySavedSearch(Account2 account, SQLiteDatabase db, @Nullable String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        String query = null;
        Cursor searches = db.rawQuery("SELECT query FROM saved_searches WHERE guid=?", new String[]{guid});
        try {
            if (searches.moveToFirst()) {
                query = searches.getString(0);
            }
        } finally {
            searches.close();
        }
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        return firstNotes(account.getNotesProvider().query(Uri.withAppendedPath(ProviderContract.NoteListUris.CONTENT_URI, query),
                COLUMNS, null, null, "updated DESC"));
    }

    /** Copies at most MAX_NOTES rows of the cursor into a new cursor and closes the given one. */
    @Nullable
    private static Cursor firstNotes(@Nullable Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            MatrixCursor rows = new MatrixCursor(cursor.getColumnNames());
            while (rows.getCount() < MAX_NOTES && cursor.moveToNext()) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        default:
                            row[i] = cursor.getString(i);
                            break;
                    }
                }
                rows.addRow(row);
            }
            return rows;
        } finally {
            cursor.close();
        }
    }
}
