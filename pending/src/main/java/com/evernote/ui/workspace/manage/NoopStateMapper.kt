package com.evernote.ui.workspace.manage

import js.i_2

object NoopStateMapper : i_2<Any, Any> {
    /**
     * Ignores its input; every item becomes SaveRequestedEvent.
     */
    override fun apply(it: Any): Any = ManageWorkspaceEvent.SaveRequestedEvent
}
