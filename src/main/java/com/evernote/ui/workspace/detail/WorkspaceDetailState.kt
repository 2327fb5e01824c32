/*
 * Holds an immutable snapshot of the workspace detail screen: the workspace, the current search
 * results, a command for the UI to handle, the skittle ready and locked flags, and the member
 * avatars. Being a data class, it gets new values through copy. The command defaults to Idle and
 * members to an empty list.
 */
package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceItem
import com.evernote.ui.avatar.AvatarEntry
import com.evernote.ui.skittles.Skittle

data class WorkspaceDetailState(
    /**
     * The workspace object
     */
    val workspaceDataObject: WorkspaceDataObject,

    /**
     * The search result object
     */
    val searchResult: SearchResult,

    /**
     * Command that needs to be handled
     */
    val command: Command = Command.Idle,

    /**
     * The state of the skittle, whether it's ready or locked
     */
    val skittleState: SkittleState,

    val members: List<AvatarEntry> = listOf()
) {

    sealed class Command {
        object Idle : Command()
        object Back : Command()
        data class OpenItem(val intent: Intent?, val error: Throwable?) : Command() {
            init {
                // Exactly one of intent and error must be set. Passing both or neither throws
                // IllegalArgumentException at construction.
                require((intent == null) != (error == null)) {
                    "Only one value should be non-null"
                }
            }
        }

        data class CreateSpaceWebLink(val url: String) : Command()
        data class CreateSpaceNativeLink(val url: String) : Command()
        data class CreateNotebook(val workspace: String) : Command()
        data class NewNoteItem(val notebookGuid: String, val noteType: Skittle) : Command()
        data class CloseWorkspace(val reason: String) : Command()

        /**
         * Open the list of space members
         */
        data class OpenMemberList(val intent: Intent) : Command()
    }

    data class SearchResult(
        val inProgress: Boolean,
        val notebooks: List<NotebookWorkspaceItem>,
        val notes: List<NoteWorkspaceItem>,
        val error: String?
    ) {
        /**
         * Built once at construction, with notebooks before notes. Because it is declared in the
         * body, it is left out of equals, hashCode and toString.
         */
        val allItems = mutableListOf<WorkspaceItem>().apply {
            addAll(notebooks)
            addAll(notes)
        }

        companion object {
            /**
             * Starts with inProgress set to true and no notebooks, notes or error.
             */
            val EMPTY = SearchResult(true, emptyList(), emptyList(), null)
        }
    }

    data class SkittleState(
        val skittleIsReady: Boolean,
        val skittleIsLocked: Boolean
    )
}
