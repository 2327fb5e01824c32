package com.evernote.database.dao

import android.database.Cursor
import com.evernote.client.ServiceLevels
import cursors.CursorConverter

object TierRowConverter : CursorConverter {
    override fun convert(it: Cursor): Any {
        // Column 0 must hold the level as an int. Its meaning is left to ServiceLevels.fromValue.
        val level: Int = it.getInt(0)
        return ServiceLevels.fromValue(level)
    }
}
