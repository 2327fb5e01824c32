/*
 * Defines the only user event the leave dialog sends to its presenter.
 */
package com.evernote.ui.workspace.leave

sealed class LeaveWorkspaceEvent {
    object CancelEvent : LeaveWorkspaceEvent()
}
