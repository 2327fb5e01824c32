package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteSortOrder
import js.c_2

object SearchQueryCombiner : c_2<String, NoteSortOrder, WorkspaceEvent.Search> {
    /**
     * Builds a search event from the text and order, with the last flag false.
     */
    override fun apply(text: String, order: NoteSortOrder) = (WorkspaceEvent.Search(text, order, false))
}
