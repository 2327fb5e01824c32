/*
 * Lists the events of the workspace detail screen as a sealed hierarchy, so a when over
 * WorkspaceEvent can be checked for exhaustiveness. Singleton objects carry no data. Data classes
 * carry the input each event needs, such as the search text, sort order and delay flag, the item
 * to open, the skittle type, or the notebook name and offline flag.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteSortOrder
import com.evernote.database.dao.WorkspaceItem
import com.evernote.ui.skittles.Skittle

/**
 * Events of the workspace detail screen
 */
sealed class WorkspaceEvent {
    object Cancel : WorkspaceEvent()
    object Dismiss : WorkspaceEvent()
    data class Search(
        val enteredText: CharSequence,
        val order: NoteSortOrder,
        val delaySearch: Boolean
    ) : WorkspaceEvent()

    data class OpenWorkspaceItem(val item: WorkspaceItem) : WorkspaceEvent()

    data class NewNoteClick(val noteType: Skittle) : WorkspaceEvent()

    /**
     * Click on a space member
     */
    data class MemberClick(val viewer: Any?) : WorkspaceEvent()

    data class SkittleIsReady(val skittleIsReady: Boolean) : WorkspaceEvent()
    data class CreateNotebook(val name: String, val makeOffline: Boolean) : WorkspaceEvent()

    data class WorkspaceChanged(val workspaceGuid: String) : WorkspaceEvent()

    object Refresh : WorkspaceEvent()

    object Back : WorkspaceEvent()

    object CreateSpaceWebLink : WorkspaceEvent()
    object CreateSpaceNativeLink : WorkspaceEvent()
}
