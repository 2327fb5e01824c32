package com.evernote.database.dao

import android.database.Cursor
import com.obnevio.ai.assistant.AssistantMessages
import query.Converter as CursorConverter

object AssistantRowConverterB : CursorConverter<Any> {
    /**
     * This mapping is the same as AssistantRowConverter, through AssistantMessages.fromCursor.
     */
    override fun convert(it: Cursor): Any {
        return AssistantMessages.fromCursor(it)
    }
}
