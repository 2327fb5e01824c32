/*
 * Pairs a workspace object with its member list unchanged, as an RxJava BiFunction; the list is
 * untyped, so readers must cast its elements.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.BiFunction

object WorkspaceMembersCombiner : BiFunction<
            WorkspaceDataObject,
            List<*>,
            Pair<WorkspaceDataObject, List<*>>> {
    override fun apply(
        workspaceDataObject: WorkspaceDataObject,
        members: List<*>
    ): Pair<WorkspaceDataObject, List<*>> {
        return workspaceDataObject to members
    }
}
