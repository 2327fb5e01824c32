package com.evernote.database.dao

import android.database.Cursor
import com.evernote.ui.note.nativehistory.NoteHistoryItems
import cursors.CursorConverter

object NoteHistoryRowConverter : CursorConverter {
    /**
     * Column layout is left to NoteHistoryItems.fromCursor, which is always called with true.
     */
    override fun convert(it: Cursor): Any = NoteHistoryItems.fromCursor(it, true)
}
