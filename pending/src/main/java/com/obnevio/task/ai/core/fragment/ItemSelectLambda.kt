/*
 * Reacts to a paragraph's check toggle: it tells the view model the selection changed, then logs
 * "select" or "unselect" according to the item's new state.
 */
package com.obnevio.task.ai.core.fragment

import app.util5.logTask

internal class ItemSelectLambda(private val fragment: TaskAiResultFragment) : (AiSelectableItem) -> Unit {

    override fun invoke(item: AiSelectableItem) {
        fragment.aiViewModelOf.onSelectionChanged()
        if (item.isSelected()) {
            logTask(fragment.aiViewModelOf.trackingSource(), "select")
        } else {
            logTask(fragment.aiViewModelOf.trackingSource(), "unselect")
        }
    }
}
