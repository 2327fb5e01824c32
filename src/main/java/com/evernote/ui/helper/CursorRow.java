/*
 * Copies the current row of an Android Cursor into boxed values, so a row can outlive the cursor.
 * ROW_CONVERTER lets query results map each row this way.
 */
package com.evernote.ui.helper;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import query.Converter;

@SuppressWarnings("WeakerAccess")
public class CursorRow {
    /**
     * Indexed by column. Integers are stored as Long, floats as Double, strings as String, and
     * blob columns leave their slot null.
     */
    private Object[] values;
    public static final Converter<CursorRow> ROW_CONVERTER = new Converter<CursorRow>() {
        @Nullable
        @Override
        public CursorRow convert(@NonNull Cursor cursor) {
            return fromCursor(cursor);
        }
    };
    /**
     * Allocated only once a blob column is seen, with one slot per column; it stays null for rows
     * without blobs.
     */
    private byte[][] blobs;

    private CursorRow() {
    }

    protected static CursorRow fromCursor(Cursor cursor) {
        CursorRow row = new CursorRow();
        int count = cursor.getColumnCount();
        row.values = new Object[count];
        for (int i = 0; i < count; i++)
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                // Null columns share the string branch.
                case Cursor.FIELD_TYPE_STRING:
                    row.values[i] = cursor.getString(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    if (row.blobs == null)
                        row.blobs = new byte[count][];
                    row.blobs[i] = cursor.getBlob(i);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    row.values[i] = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.values[i] = cursor.getDouble(i);
                    break;
            }
        return row;
    }

    public int getInt(int column) {
        // Expects a Long. A String or Double column throws ClassCastException, and a null slot
        // throws NullPointerException. intValue truncates values outside int range.
        return ((Long) values[column]).intValue();
    }

    public String getString(int column) {
        return (String) values[column];
    }
}
