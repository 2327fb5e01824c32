/*
 * Holds one screen snapshot from the presenter: whether saving is enabled, the loaded workspace, a
 * one-shot command, the saved model and any error.
 */
package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import app.model3.WorkspaceModel

data class ManageWorkspaceState constructor(
    val savedEnabled: Boolean,
    val workspace: WorkspaceDataObject,
    val command: Command?,
    val newWorkspace: WorkspaceModel?,
    val error: Throwable?
) {

    /**
     * The presenter emits a command once and then a state with it cleared.
     */
    sealed class Command {

        data class ShowLeaveWorkspaceScreen(val workspaceGuid: String) : Command()
    }
}
