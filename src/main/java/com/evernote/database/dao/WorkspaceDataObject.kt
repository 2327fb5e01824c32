/*
 * Bundles a workspace record with its notebook, note and member counts and two restriction sets.
 * EMPTY is a shared placeholder whose counts are all -1.
 */
package com.evernote.database.dao

import workspace.NotebookRecord
import workspace.WorkspaceRestrictions as NotebookRestrictions

data class WorkspaceDataObject(
    val workspace: NotebookRecord,
    val notebookCount: Int,
    val noteCount: Int,
    val memberCount: Int,
    val restrictions: NotebookRestrictions,
    val notebookRestrictions: app.image.NotebookRestrictions,
) {
    /**
     * Checks the counts, not identity: EMPTY has counts of -1, so its isEmpty is false.
     */
    val isEmpty: Boolean
        get() = notebookCount == 0 && noteCount == 0

    // True for every instance except the shared EMPTY placeholder
    val isNotEmpty: Boolean
        get() = this !== EMPTY

    companion object {
        /**
         * JvmStatic gives Java callers a static getter for this placeholder.
         */
        @JvmStatic
        val EMPTY: WorkspaceDataObject =
            WorkspaceDataObject(
                NotebookRecord(),
                notebookCount = -1,
                noteCount = -1,
                memberCount = -1,
                restrictions = NotebookRestrictions(),
                notebookRestrictions = app.image.NotebookRestrictions(),
            )
    }
}
