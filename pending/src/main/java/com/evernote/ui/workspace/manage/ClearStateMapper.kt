package com.evernote.ui.workspace.manage

import js.i_2

object ClearStateMapper : i_2<Any, Any> {

    /**
     * Ignores its input; every item becomes CancelRequestedEvent.
     */
    override fun apply(it: Any): Any = ManageWorkspaceEvent.CancelRequestedEvent
}
