/*
 * Holds whether cancel is enabled and the final outcome, null while leaving is still running.
 */
package com.evernote.ui.workspace.leave

data class LeaveWorkspaceState(val cancelable: Boolean, val result: LeaveWorkspaceResult?)

enum class LeaveWorkspaceResult {
    SUCCESS,
    FAILURE,
    CANCELED,
    NO_NETWORK
}
