/*
 * Builds one WorkspaceDetailState from four latest inputs: workspace data paired with member
 * avatars, the search result, the current command, and skittle readiness. It is shaped as an
 * RxJava Function4, so it can serve as the combining function of operators that take four sources.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.avatar.AvatarEntry
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.workspace.detail.WorkspaceDetailState.Command
import com.evernote.ui.workspace.detail.WorkspaceDetailState.SearchResult
import com.evernote.ui.workspace.detail.WorkspaceDetailState.SkittleState
import io.reactivex.functions.Function4

object WorkspaceStateCombiner : Function4<Pair<WorkspaceDataObject, List<AvatarEntry>>, SearchResult, Command, Boolean, WorkspaceDetailState> {
    override fun apply(
            t: Pair<WorkspaceDataObject, List<AvatarEntry>>,
            searchResult: SearchResult,
            command: Command,
            skittleIsReady: Boolean
    ): WorkspaceDetailState {

        // The pair's first value supplies both the workspace data and the skittle's
        // no-create-notes restriction, and its second value becomes the member list; the skittle
        // state is rebuilt on every call.
        return WorkspaceDetailState(
                workspaceDataObject = t.first,
                searchResult = searchResult,
                command = command,
                skittleState = SkittleState(skittleIsReady, t.first.notebookRestrictions.isNoCreateNotes),
                members = t.second)
    }
}
