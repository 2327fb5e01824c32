package com.evernote.ui.workspace.detail

import js.c_2

object CreateNotebookPairer : c_2<WorkspaceEvent.CreateNotebook, String, Pair<WorkspaceEvent.CreateNotebook, String>>{
    /**
     * Keeps the CreateNotebook event and the guid together, both unchanged.
     */
    override fun apply(createNotebook: WorkspaceEvent.CreateNotebook, guid: String) = Pair(createNotebook, guid)
}
