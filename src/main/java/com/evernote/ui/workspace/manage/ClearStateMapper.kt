/*
 * Turns any upstream item into a CancelRequestedEvent and ignores the item's value.
 */
package com.evernote.ui.workspace.manage

import io.reactivex.functions.Function

object ClearStateMapper : Function<Any, ManageWorkspaceEvent> {

    override fun apply(it: Any): ManageWorkspaceEvent = ManageWorkspaceEvent.CancelRequestedEvent
}
