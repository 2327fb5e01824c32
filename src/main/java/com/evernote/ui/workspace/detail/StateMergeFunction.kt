/*
 * Merges consecutive workspace detail states so that the previous member list survives when a
 * close command arrives without members.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

object StateMergeFunction : BiFunction<WorkspaceDetailState, WorkspaceDetailState, WorkspaceDetailState> {
    override fun apply(old: WorkspaceDetailState, new: WorkspaceDetailState): WorkspaceDetailState {
        // Example: old has three members and new carries CloseWorkspace with an empty list, so the
        // result is new with old's three members; any other new state passes through as is.
        return if (new.command is WorkspaceDetailState.Command.CloseWorkspace && new.members.isEmpty()) {
            new.copy(members = old.members)
        } else {
            new
        }
    }
}
