/*
 * Shared cursor instance with no rows and no columns, built on EmptyCursorBase by fixing getCount
 * at 0.
 */
package com.evernote.provider;

import android.database.Cursor;

public class EmptyCursors {
    public static final Cursor EMPTY = new EmptyCursorBase() { // from class: com.evernote.provider.EmptyCursors.1
        @Override // android.database.AbstractCursor, android.database.Cursor
        public int getCount() {
            return 0;
        }
    };
}
