package com.evernote.ui.workspace.detail

import js.c_2

object WorkspaceGuidSelector: c_2<WorkspaceEvent.Cancel, String, String> {
    /**
     * The Cancel event is ignored; only the workspace guid passes on.
     */
    override fun apply(event: WorkspaceEvent.Cancel, workspaceGuid: String) = workspaceGuid
}
