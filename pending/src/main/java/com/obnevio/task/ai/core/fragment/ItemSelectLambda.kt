package com.obnevio.task.ai.core.fragment

import app.util5.AppUtils

internal class ItemSelectLambda(private val fragment: TaskAiResultFragment) : (AiSelectableItem) -> Unit {

    override fun invoke(item: AiSelectableItem) {
        // The item was already toggled, so "select" is logged when it is now selected.
        fragment.aiViewModelOf.onSelectionChanged()
        if (item.isSelected()) {
            AppUtils.logTask(fragment.aiViewModelOf.trackingSource(), "select")
        } else {
            AppUtils.logTask(fragment.aiViewModelOf.trackingSource(), "unselect")
        }
    }
}
