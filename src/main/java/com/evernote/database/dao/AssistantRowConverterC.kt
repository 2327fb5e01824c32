package com.evernote.database.dao

import android.database.Cursor
import com.obnevio.ai.assistant.WorkspaceUtils
import query.Converter as CursorConverter

object AssistantRowConverterC : CursorConverter<Any> {
    /**
     * This mapping is the same as AssistantRowConverter, through WorkspaceUtils.workspaceFromCursor.
     */
    override fun convert(it: Cursor): Any {
        return WorkspaceUtils.workspaceFromCursor(it)
    }
}
