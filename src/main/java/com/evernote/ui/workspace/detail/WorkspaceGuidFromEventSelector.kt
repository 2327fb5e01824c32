/*
 * Discards the Dismiss event and returns the workspace guid unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object WorkspaceGuidFromEventSelector : BiFunction<WorkspaceEvent.Dismiss, String, String> {
    override fun apply(event: WorkspaceEvent.Dismiss, workspaceGuid: String) = workspaceGuid
}
