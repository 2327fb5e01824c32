package com.evernote.database.dao

import android.database.Cursor
import com.evernote.data.restrictions.NotebookRestrictionsUtil
import query.Converter as CursorConverter

object ScaleRowConverter : CursorConverter<Any> {
    /**
     * Only column 0 is read, as an int. All other columns are ignored.
     */
    override fun convert(cursor: Cursor): Any = NotebookRestrictionsUtil.fromInt(cursor.getInt(0))
}
