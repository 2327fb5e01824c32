package com.evernote.ui

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function
import workspace.WorkspaceType

/**
 * The test screen's workspace update (UPDATE_WORKSPACE_TEST): the given workspace is made invite-only
 * and saved as the manage-workspace screen saves an edit (the stored model copied with the new type,
 * marked dirty so that the next sync sends it). A workspace no longer stored ends in an error.
 */
class NotebookInviteOnlyMapper(private val listener: PreferenceClickListener) : Function<WorkspaceDataObject, WorkspaceDataObject> {

    override fun apply(item: WorkspaceDataObject): WorkspaceDataObject {
        val dao = listener.activity.account.workspaceDao()
        val original = dao.getItemOnce(item.workspace.guid).toSingle().blockingGet()
        dao.saveItemDefaults(original.copy(workspaceType = WorkspaceType.INVITE_ONLY, isDirty = true)).blockingAwait()
        item.workspace.workspaceType = WorkspaceType.INVITE_ONLY
        return item
    }
}
