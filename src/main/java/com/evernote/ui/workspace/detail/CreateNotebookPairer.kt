/*
 * Combines a CreateNotebook event and a guid into one pair, event first, unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object CreateNotebookPairer : BiFunction<WorkspaceEvent.CreateNotebook, String, Pair<WorkspaceEvent.CreateNotebook, String>>{
    override fun apply(createNotebook: WorkspaceEvent.CreateNotebook, guid: String) = Pair(createNotebook, guid)
}
