/*
 * Events the create-workspace view emits: title and description edits, the space-directory toggle,
 * and the create press.
 */
package com.evernote.ui.workspace.create

internal sealed class CreateWorkspaceEvent {
    data class TitleChanged(val title: String) : CreateWorkspaceEvent()
    data class DescriptionChanged(val description: String) : CreateWorkspaceEvent()
    data class AddToSpaceDirectory(val addToSpaceDirectory: Boolean) : CreateWorkspaceEvent()
    object CreateClicked : CreateWorkspaceEvent()
}
