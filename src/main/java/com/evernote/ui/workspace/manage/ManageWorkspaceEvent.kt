/*
 * Defines the user actions the manage-workspace presenter reacts to: field edits, directory
 * opt-in, and save and cancel requests.
 */
package com.evernote.ui.workspace.manage

sealed class ManageWorkspaceEvent {

    data class TitleChanged(val title: String) : ManageWorkspaceEvent()

    data class DescriptionChanged(val description: String) : ManageWorkspaceEvent()

    data class AddToSpaceDirectory(val addToSpaceDirectory: Boolean) : ManageWorkspaceEvent()

    object SaveRequestedEvent : ManageWorkspaceEvent()

    object CancelRequestedEvent : ManageWorkspaceEvent()
}
