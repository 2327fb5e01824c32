/*
 * Delegates each cursor row to NoteHistoryItems.fromCursor, passing true as its second argument.
 */
package com.evernote.database.dao

import android.database.Cursor
import com.evernote.ui.note.nativehistory.NoteHistoryItems
import query.Converter as CursorConverter

object NoteHistoryRowConverter : CursorConverter<Any> {
    override fun convert(it: Cursor): Any = NoteHistoryItems.fromCursor(it, true)
}
