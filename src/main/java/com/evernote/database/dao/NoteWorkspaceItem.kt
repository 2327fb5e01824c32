/*
 * Workspace entry for a single note, holding only the base fields.
 */
package com.evernote.database.dao

data class NoteWorkspaceItem(
    override val name: String,
    override val guid: String,
    override val updatedOn: Long,
) : WorkspaceItem(name, guid, updatedOn)
