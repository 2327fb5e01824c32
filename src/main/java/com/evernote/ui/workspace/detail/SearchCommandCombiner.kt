/*
 * Combines a search event with a command into a content change that keeps the search as is and
 * records only whether the command equals Back.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object SearchCommandCombiner :
    BiFunction<WorkspaceEvent.Search, WorkspaceDetailState.Command, WorkspaceDetailViewModel.ContentChange> {
    override fun apply(
        search: WorkspaceEvent.Search,
        command: WorkspaceDetailState.Command
    ): WorkspaceDetailViewModel.ContentChange {
        return WorkspaceDetailViewModel.ContentChange(search, command == WorkspaceDetailState.Command.Back)
    }
}
