/*
 * Snapshot the list screen renders: loading flag, workspaces, tooltip flag and error text.
 */
package com.evernote.ui.workspace.list

import com.evernote.database.dao.WorkspaceDataObject

data class WorkspacesListState(
    val inProgress: Boolean,
    val results: List<WorkspaceDataObject>,
    val showTooltip: Boolean,
    val error: String?
) {
    companion object {
        /**
         * Loading until the first query ends.
         */
        val EMPTY = WorkspacesListState(
            inProgress = true,
            results = emptyList(),
            showTooltip = false,
            error = null
        )
    }
}
