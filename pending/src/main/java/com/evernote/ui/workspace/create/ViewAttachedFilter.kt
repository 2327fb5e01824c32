package com.evernote.ui.workspace.create

import kt.PresenterLifecycle

/**
 * Determines if the lifecycle event is the view being attached
 */
internal object ViewAttachedFilter : (PresenterLifecycle.Event) -> Boolean {
    /**
     * True only for VIEW_ATTACHED. Every other lifecycle event is filtered out.
     */
    override fun invoke(p1: PresenterLifecycle.Event): Boolean {
        return p1 == PresenterLifecycle.Event.VIEW_ATTACHED
    }
}
