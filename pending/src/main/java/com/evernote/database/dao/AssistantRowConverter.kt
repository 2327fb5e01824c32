package com.evernote.database.dao

import android.database.Cursor
import com.obnevio.ai.assistant.AssistantMessages
import query.Converter as CursorConverter

object AssistantRowConverter : CursorConverter<Any> {
    /**
     * Every column read is left to AssistantMessages.fromCursor.
     */
    override fun convert(it: Cursor): Any {
        return AssistantMessages.fromCursor(it)
    }
}
