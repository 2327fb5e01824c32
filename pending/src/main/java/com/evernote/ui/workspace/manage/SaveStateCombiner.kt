package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import js.h_2
import app.model3.WorkspaceModel
import optional.OptionalValue

object SaveStateCombiner : h_2<
        Boolean,
        WorkspaceDataObject,
        OptionalValue<ManageWorkspaceState.Command>,
        OptionalValue<WorkspaceModel>,
        ManageWorkspaceState> {

    override fun a(
            saveEnabled: Boolean,
            workspace: WorkspaceDataObject,
            command: OptionalValue<ManageWorkspaceState.Command>,
            optionalResult: OptionalValue<WorkspaceModel>
    ): ManageWorkspaceState {
        // Empty optionals become null, so the state carries no command or result when none is
        // pending.
        val result = optionalResult.orNull()
        val pendingCommand = command.orNull()
        // The last state field is always null here.
        return ManageWorkspaceState(saveEnabled, workspace, pendingCommand, result, null)
    }
}
