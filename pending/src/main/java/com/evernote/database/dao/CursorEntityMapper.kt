/*
 * Builds a WorkspaceDao.EntityRow from the current cursor row, reading four string columns and one
 * long column by position.
 */
package com.evernote.database.dao

import android.database.Cursor
import query.Converter

object CursorEntityMapper : Converter<Any> {
    override fun convert(cursor: Cursor): Any = WorkspaceDao.EntityRow(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getLong(4))
}
