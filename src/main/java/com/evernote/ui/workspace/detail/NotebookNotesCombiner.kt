/*
 * Combines a notebook list and a note list into one search result, shaped as an RxJava BiFunction
 * for operators that merge two streams.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import io.reactivex.functions.BiFunction

object NotebookNotesCombiner :
    BiFunction<List<NotebookWorkspaceItem>, List<NoteWorkspaceItem>, WorkspaceDetailState.SearchResult> {
    override fun apply(
        notebooks: List<NotebookWorkspaceItem>,
        notes: List<NoteWorkspaceItem>
    ): WorkspaceDetailState.SearchResult {
        // Both lists pass through unchanged; the other two arguments are always false and null.
        return WorkspaceDetailState.SearchResult(false, notebooks, notes, null)
    }
}
