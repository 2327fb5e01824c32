/*
 * Adapts WorkspaceUtils.workspaceFromCursor to the shared Converter interface, returning its
 * result as Any so it fits beside the other row converters.
 */
package com.evernote.database.dao

import android.database.Cursor
import com.obnevio.ai.assistant.WorkspaceUtils
import query.Converter as CursorConverter

object AssistantRowConverter : CursorConverter<Any> {
    /**
     * Every column read is left to WorkspaceUtils.workspaceFromCursor.
     */
    override fun convert(it: Cursor): Any {
        return WorkspaceUtils.workspaceFromCursor(it)
    }
}
