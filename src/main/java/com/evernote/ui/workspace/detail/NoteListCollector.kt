/*
 * Accumulator that appends every note of a notebook workspace item to a shared mutable list,
 * flattening many items into one note list.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem

object NoteListCollector : (MutableList<NoteWorkspaceItem>, NotebookWorkspaceItem) -> Unit {
    /**
     * Mutates the given list in place and returns nothing, so the caller must own the list.
     */
    override fun invoke(list: MutableList<NoteWorkspaceItem>, item: NotebookWorkspaceItem) {
        list.addAll(item.notes)
    }
}
