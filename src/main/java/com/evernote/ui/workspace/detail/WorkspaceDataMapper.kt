/*
 * Wraps a workspace item into an OpenWorkspaceItem event without changing it.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceItem

internal object WorkspaceDataMapper : (WorkspaceItem) -> WorkspaceEvent.OpenWorkspaceItem {
    override fun invoke(item: WorkspaceItem) = WorkspaceEvent.OpenWorkspaceItem(item)
}
