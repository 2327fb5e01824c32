/*
 * Passes only cursors with at least one row and closes every cursor it rejects, so a dropped
 * cursor is never left open.
 */
package com.evernote.provider;

import android.database.Cursor;

class NonEmptyCursorFilter implements io.reactivex.functions.Predicate<Cursor> {
    NonEmptyCursorFilter(SearchProvider.Search.Linked linked) {
    }

    @Override
    public boolean test(Cursor cursor) throws Exception {
        int count;
        // If counting fails, the cursor is closed before the error is rethrown, since no caller
        // will receive it.
        try {
            count = cursor.getCount();
        } catch (Throwable th) {
            cursor.close();
            throw th;
        }
        boolean z;
        if (count > 0) {
            z = true;
        } else {
            z = false;
        }
        // Empty cursors are dropped here, so they are closed right away
        if (!z) {
            cursor.close();
        }
        return z;
    }
}
