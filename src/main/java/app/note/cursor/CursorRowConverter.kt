/*
 * Wraps each cursor row as a NoteRow for query conversion.
 */
package app.note.cursor

import android.database.Cursor
import query.Converter

object CursorRowConverter : Converter<NoteRow> {
  override fun convert(cursor: Cursor) = NoteRow(cursor)
}
