package com.evernote.ui.workspace.manage

import io.reactivex.functions.Function

object NoopStateMapper : Function<Any, Any> {
    /**
     * Ignores its input; every item becomes SaveRequestedEvent.
     */
    override fun apply(it: Any): Any = ManageWorkspaceEvent.SaveRequestedEvent
}
