/*
 * Pairs a cancel event with a workspace guid and returns a command to show the leave-workspace
 * screen for that guid.
 */
package com.evernote.ui.workspace.manage

import io.reactivex.functions.BiFunction
import query.OptionalValue

object GuidToCommandFunction :
        BiFunction<ManageWorkspaceEvent.CancelRequestedEvent, String, OptionalValue<ManageWorkspaceState.Command>> {

    override fun apply(
            t: ManageWorkspaceEvent.CancelRequestedEvent,
            guid: String
    ): OptionalValue<ManageWorkspaceState.Command> {
        // The event is used only as a trigger, and the result is never empty.
        return OptionalValue.of(ManageWorkspaceState.Command.ShowLeaveWorkspaceScreen(guid))
    }
}
