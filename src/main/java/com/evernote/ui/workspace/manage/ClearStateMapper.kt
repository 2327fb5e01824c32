package com.evernote.ui.workspace.manage

import io.reactivex.functions.Function

object ClearStateMapper : Function<Any, Any> {

    /**
     * Ignores its input; every item becomes CancelRequestedEvent.
     */
    override fun apply(it: Any): Any = ManageWorkspaceEvent.CancelRequestedEvent
}
