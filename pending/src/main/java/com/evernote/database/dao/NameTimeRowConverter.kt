/*
 * Builds a NameTimeRow from the current cursor row, reading column 0 as guid, column 1 as name and
 * column 2 as a long creation time.
 */
package com.evernote.database.dao

import android.database.Cursor
import query.Converter as CursorConverter

object NameTimeRowConverter : CursorConverter<Any> {
    override fun convert(it: Cursor): Any {
        val rowGuid = it.getString(0)
        val rowName = it.getString(1)
        val rowCreationTime = it.getLong(2)
        return NameTimeRow(rowGuid, rowName, rowCreationTime)
    }
}
