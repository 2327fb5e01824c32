package com.evernote.ui.workspace.create

import net.grandcentrix.thirtyinch.TiPresenter

/**
 * Determines if the lifecycle event is the view being attached
 */
internal object ViewAttachedFilter : (TiPresenter.State) -> Boolean {
    /**
     * True only for VIEW_ATTACHED. Every other lifecycle event is filtered out.
     */
    override fun invoke(p1: TiPresenter.State): Boolean {
        return p1 == TiPresenter.State.VIEW_ATTACHED
    }
}
