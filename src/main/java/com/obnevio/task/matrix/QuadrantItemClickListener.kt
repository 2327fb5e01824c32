/*
 * Opens the task screen for a tapped quadrant, passing the quadrant and the current filter index,
 * title and key as extras, and logs both the click and the page show.
 */
package com.obnevio.task.matrix

import com.evernote.task.util.AndroidUtils
import com.obnevio.task.TaskActivity
import com.obnevio.task.matrix.helper.trackEvent
import com.obnevio.task.matrix.model.MatrixItem

/**
 * Quadrant item click -> open TaskActivity with context and track.
 */
internal class QuadrantItemClickListener(
    private val fragment: MatrixFragment
) : (MatrixItem) -> Unit {

    override fun invoke(model: MatrixItem) {
        trackEvent("priority", "quadrant_click", "", model.priorityLevel)
        val ctx = fragment.requireContext()
        // The quadrant is copied with an empty task list, so the task list is not carried in the
        // extras.
        ctx.startActivity(
            AndroidUtils.newIntentWithExtras(
                ctx,
                TaskActivity::class.java,
                "task_matrix_extra" to model.copy(tasks = emptyList()),
                "task_filter_extra" to fragment.viewModel.selectedFilterIndex,
                "task_list_title_extra" to fragment.viewModel.filterTitle,
                "task_list_guid_extra" to fragment.viewModel.filterKey
            )
        )
        trackEvent("quadrant_page", "show", "", model.priorityLevel)
    }
}
