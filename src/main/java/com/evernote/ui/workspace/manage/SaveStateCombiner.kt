/*
 * Merges the latest save flag, workspace, optional pending command and optional save result into a
 * single ManageWorkspaceState.
 */
package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function4
import app.model3.WorkspaceModel
import query.OptionalValue

object SaveStateCombiner : Function4<
        Boolean,
        WorkspaceDataObject,
        OptionalValue<ManageWorkspaceState.Command>,
        OptionalValue<WorkspaceModel>,
        ManageWorkspaceState> {

    override fun apply(
            saveEnabled: Boolean,
            workspace: WorkspaceDataObject,
            command: OptionalValue<ManageWorkspaceState.Command>,
            optionalResult: OptionalValue<WorkspaceModel>
    ): ManageWorkspaceState {
        // Empty optionals become null fields, so the state has no command or result until one
        // arrives.
        val result = optionalResult.orNull()
        val pendingCommand = command.orNull()
        // The fifth constructor argument is always null here.
        return ManageWorkspaceState(saveEnabled, workspace, pendingCommand, result, null)
    }
}
