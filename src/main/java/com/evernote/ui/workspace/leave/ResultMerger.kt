package com.evernote.ui.workspace.leave

import io.reactivex.functions.BiFunction

/**
 * Scan function for the presenter's states. For example, CANCELED followed by FAILURE stays
 * CANCELED.
 */
object ResultMerger : BiFunction<LeaveWorkspaceState, LeaveWorkspaceState, LeaveWorkspaceState> {
    override fun apply(old: LeaveWorkspaceState, new: LeaveWorkspaceState): LeaveWorkspaceState {
        // Once a state carries a result it is kept, until then the newer state is used
        return if (old.result == null) new else old
    }
}
