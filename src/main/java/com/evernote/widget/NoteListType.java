package com.evernote.widget;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.obnevio.R;

/**
 * The note lists a list widget can show. The id is what the widget settings store (listType);
 * LAST_VIEWED (0) is the default list. toString() is the label the settings screen's spinner shows.
 */
public enum NoteListType {
    LAST_VIEWED(0, R.string.recently_viewed),
    LAST_UPDATED(1, R.string.recently_updated),
    NOTEBOOK(2, R.string.notebook),
    TAG(3, R.string.tag),
    SAVED_SEARCH(4, R.string.saved_search),
    REMINDERS(5, R.string.reminders),
    SHORTCUTS(6, R.string.shortcuts);

    private final int id;
    @StringRes
    private final int labelRes;

    NoteListType(int id, @StringRes int labelRes) {
        this.id = id;
        this.labelRes = labelRes;
    }

    public int getId() {
        return id;
    }

    /** The type stored under this id, or null for an unknown id. */
    @Nullable
    public static NoteListType getNoteListType(int id) {
        for (NoteListType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return Evernote.getAppContext().getString(labelRes);
    }
}
