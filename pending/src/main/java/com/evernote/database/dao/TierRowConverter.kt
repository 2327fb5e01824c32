/*
 * Reads the integer in column 0 of the current row and maps it to a service level through
 * ServiceLevels.fromValue.
 */
package com.evernote.database.dao

import android.database.Cursor
import com.evernote.client.ServiceLevels
import query.Converter as CursorConverter

object TierRowConverter : CursorConverter<Any> {
    override fun convert(it: Cursor): Any {
        val level: Int = it.getInt(0)
        return ServiceLevels.fromValue(level)
    }
}
