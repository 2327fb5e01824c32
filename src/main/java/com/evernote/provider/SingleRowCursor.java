/*
 * Cursor with exactly one row that exposes a single value under the ValueColumns column names. The
 * type field picks the value: 1 and 2 read the int getters, 3 the long, and any other type the
 * string. The getters ignore the column index except getInt, whose column 0 returns the type.
 */
package com.evernote.provider;

import android.database.CursorWindow;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ProviderContract;


class SingleRowCursor extends EmptyCursorBase {
    final int type;

    final int intValue;

    final long longValue;

    final String stringValue;

    SingleRowCursor(int type, int intValue, long longValue, String stringValue) {
        this.type = type;
        this.intValue = intValue;
        this.longValue = longValue;
        this.stringValue = stringValue;
    }

    @Override
    public String[] getColumnNames() {
        return ProviderContract.ValueColumns.COLUMN_NAMES;
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Copies the only row into the window, and does nothing for any position outside [0, 1). mPos
     * is set to position - 1 so that moveToNext lands on the row, then restored afterwards. For
     * types 1 and 2 each column gets getInt(i), so column 0 holds the type and the rest hold
     * intValue.
     */
    @Override
    public void fillWindow(int position, @NonNull CursorWindow window) {
        if (position >= 0 && position < getCount()) {
            window.acquireReference();
            try {
                int oldpos = this.mPos;
                this.mPos = position - 1;
                window.clear();
                window.setStartPosition(position);
                int cursorWidth = getColumnCount();
                window.setNumColumns(cursorWidth);
                while (moveToNext() && window.allocRow()) {
                    int i = 0;
                    while (i < cursorWidth) {
                        if (this.type == 1 || this.type == 2) {
                            if (!window.putLong((long) getInt(i), this.mPos, i)) {
                                // A put that fails frees the half-written row and stops filling
                                // its columns.
                                window.freeLastRow();
                                break;
                            }
                        } else if (this.type == 3) {
                            if (!window.putLong(this.longValue, this.mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        } else if (!window.putString(this.stringValue, this.mPos, i)) {
                            window.freeLastRow();
                            break;
                        }
                        i++;
                    }
                }
                this.mPos = oldpos;
            } catch (IllegalStateException e) {
            } finally {
                window.releaseReference();
            }
        }
    }

    @Override
    public String getString(int column) {
        return this.stringValue;
    }

    @Override
    public int getInt(int column) {
        switch (column) {
            case 0:
                return this.type;
            case 1:
                return this.intValue;
            default:
                return this.intValue;
        }
    }

    @Override
    public long getLong(int column) {
        return this.longValue;
    }
}
