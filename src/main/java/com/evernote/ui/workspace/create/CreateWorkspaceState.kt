/*
 * Holds whether create is enabled, the created workspace if any, and any error.
 */
package com.evernote.ui.workspace.create

import app.model3.WorkspaceModel

data class CreateWorkspaceState(
    val createEnabled: Boolean,
    val workspace: WorkspaceModel?,
    val error: Throwable?
)
