/*
 * Builds a Search event from the entered text and sort order, always passing false as the third
 * argument.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteSortOrder
import io.reactivex.functions.BiFunction

object SearchQueryCombiner : BiFunction<String, NoteSortOrder, WorkspaceEvent.Search> {
    override fun apply(text: String, order: NoteSortOrder) = (WorkspaceEvent.Search(text, order, false))
}
