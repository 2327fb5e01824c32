/*
 * Discards the Cancel event and returns the workspace guid unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object WorkspaceGuidSelector: BiFunction<WorkspaceEvent.Cancel, String, String> {
    override fun apply(event: WorkspaceEvent.Cancel, workspaceGuid: String) = workspaceGuid
}
