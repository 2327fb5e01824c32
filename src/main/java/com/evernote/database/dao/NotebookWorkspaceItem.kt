/*
 * Workspace entry for a notebook, listing its notes and flagging whether it backs the workspace.
 */
package com.evernote.database.dao

data class NotebookWorkspaceItem(
    override val name: String,
    override val guid: String,
    override val updatedOn: Long,
    val notes: List<NoteWorkspaceItem>,
    val isBackingNotebook: Boolean,
) : WorkspaceItem(name, guid, updatedOn)
