/*
 * Pairs a search result with its workspace data, result first, so a downstream step that combines
 * these streams receives both together.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.BiFunction

object SearchResultDataPairer: BiFunction<WorkspaceDetailState.SearchResult, WorkspaceDataObject, Pair<WorkspaceDetailState.SearchResult, WorkspaceDataObject>> {
    /**
     * Neither value is checked or copied; both go into the pair as given.
     */
    override fun apply(searchResult: WorkspaceDetailState.SearchResult, workspaceData: WorkspaceDataObject): Pair<WorkspaceDetailState.SearchResult, WorkspaceDataObject> {
        return Pair(searchResult, workspaceData)
    }
}
