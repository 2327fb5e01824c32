package com.evernote.ui.workspace.detail

import js.c_2

object WorkspaceGuidFromEventSelector : c_2<WorkspaceEvent.Dismiss, String, String> {
    /**
     * The Dismiss event is ignored; only the workspace guid passes on.
     */
    override fun apply(event: WorkspaceEvent.Dismiss, workspaceGuid: String) = workspaceGuid
}
