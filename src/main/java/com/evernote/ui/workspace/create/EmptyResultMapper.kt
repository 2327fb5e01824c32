package com.evernote.ui.workspace.create

import io.reactivex.functions.Function

/**
 * Maps any value to a create click event
 */
internal object EmptyResultMapper : Function<Any, CreateWorkspaceEvent.CreateClicked> {
    /**
     * The input is ignored, so every value becomes the same CreateClicked object.
     */
    override fun apply(it: Any): CreateWorkspaceEvent.CreateClicked = CreateWorkspaceEvent.CreateClicked
}
