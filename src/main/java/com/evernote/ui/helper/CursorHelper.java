package com.evernote.ui.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evernote.client.Account2;

/**
 * Copies cursor rows into ContentValues, and turns a linked note's row into a personal one.
 */
public final class CursorHelper {

    /** Columns only the linked_notes table has. */
    private static final String[] LINKED_ONLY_COLUMNS = {"linked_notebook_guid", "creator_id"};

    private CursorHelper() {
    }

    /** Puts every column of the cursor's current row into values, under the column's name. */
    public static void cursorRowToValues(Cursor cursor, ContentValues values) {
        DatabaseUtils.cursorRowToContentValues(cursor, values);
    }

    /**
     * The values of a linked note's row as a row of the account's own notes table: the columns
     * only linked notes have are dropped and the note goes to the account's default notebook.
     */
    public static ContentValues toPersonalNoteValues(Account2 account, ContentValues linkedValues) {
        ContentValues values = new ContentValues(linkedValues);
        for (String column : LINKED_ONLY_COLUMNS) {
            values.remove(column);
        }
        values.put("notebook_guid", account.getAccountInfo().getDefaultNotebookGuid());
        return values;
    }
}
