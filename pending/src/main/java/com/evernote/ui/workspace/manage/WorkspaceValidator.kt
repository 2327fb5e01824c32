package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import js.g
import validation.TextValidator

object WorkspaceValidator : g<String, String, WorkspaceDataObject, Boolean> {

    // Saving needs valid texts and at least one field the workspace still allows to change.
    override fun b(title: String, description: String, workspace: WorkspaceDataObject): Boolean {
        // Example: a workspace restricting name and description but not type still passes when
        // both texts are valid.
        return TextValidator.isValidTitle(title)
                && TextValidator.isValidDescription(description)
                && (!workspace.restrictions.isNoUpdateName
                || !workspace.restrictions.isNoUpdateDescription
                || !workspace.restrictions.isNoUpdateType)
    }
}
