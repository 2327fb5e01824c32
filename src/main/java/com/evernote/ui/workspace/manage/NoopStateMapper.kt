/*
 * Turns any upstream item, whatever its value, into a SaveRequestedEvent.
 */
package com.evernote.ui.workspace.manage

import io.reactivex.functions.Function

object NoopStateMapper : Function<Any, ManageWorkspaceEvent> {
    override fun apply(it: Any): ManageWorkspaceEvent = ManageWorkspaceEvent.SaveRequestedEvent
}
