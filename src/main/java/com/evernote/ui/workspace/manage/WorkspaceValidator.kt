package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function3
import com.evernote.ui.validation.TextValidator

object WorkspaceValidator : Function3<String, String, WorkspaceDataObject, Boolean> {

    // Saving needs valid texts and at least one field the workspace still allows to change.
    override fun apply(title: String, description: String, workspace: WorkspaceDataObject): Boolean {
        // Example: a workspace restricting name and description but not type still passes when
        // both texts are valid.
        return TextValidator.isValidTitle(title)
                && TextValidator.isValidDescription(description)
                && (!workspace.restrictions.isNoUpdateName
                || !workspace.restrictions.isNoUpdateDescription
                || !workspace.restrictions.isNoUpdateType)
    }
}
