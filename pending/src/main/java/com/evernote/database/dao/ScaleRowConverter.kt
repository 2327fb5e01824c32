package com.evernote.database.dao

import android.database.Cursor
import com.davemorrissey.labs.subscaleview.c_2
import query.Converter as CursorConverter

object ScaleRowConverter : CursorConverter<Any> {
    /**
     * Only column 0 is read, as an int. All other columns are ignored.
     */
    override fun convert(cursor: Cursor): Any = c_2.k(cursor.getInt(0))
}
