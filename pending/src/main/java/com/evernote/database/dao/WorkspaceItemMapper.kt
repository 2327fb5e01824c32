package com.evernote.database.dao

import app.functional.l_2
import com.evernote.ui.workspace.detail.WorkspaceDetailState
import fs.w_2
import js.i_2

class WorkspaceItemMapper(
    val function: l_2<Any?, Any?>,
    val id: Int
) : i_2<Any?, Any?> {

        override fun apply(value: Any?): Any? {

            // The id picks the expected result type; a result of another type throws
            // ClassCastException, while null passes for every id.
            return when (id) {
                0 -> function.invoke(value) as Boolean?
                1 -> function.invoke(value) as WorkspaceDetailState.Command.CreateNotebookCommand?
                2 -> function.invoke(value) as String?
                3 -> function.invoke(value) as w_2<*>?
                else -> function.invoke(value) as w_2<*>?
            }
        }
    }
