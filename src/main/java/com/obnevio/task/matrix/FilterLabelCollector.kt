/*
 * Keeps the filter button's text in step with the view model's selected filter index, looking up
 * the label string for each emitted index.
 */
package com.obnevio.task.matrix

import android.widget.TextView
import com.obnevio.R
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects selectedFilterIndex and updates the filter label.
 */
internal suspend fun MatrixFragment.collectFilterLabels() {
    viewModel.selectedFilterIndexFlow.collectLatest { index ->
        requireView().findViewById<TextView>(R.id.btn_task_filter).text =
            getString(
                when (index) {
                    // Indices 1 to 6 pick a filter label; any other value, such as 0 or 7, shows
                    // the all-tasks label.
                    1 -> R.string.filter_today_task
                    2 -> R.string.filter_recent_3_day_task
                    3 -> R.string.filter_recent_7_day_task
                    4 -> R.string.filter_current_month_task
                    5 -> R.string.filter_no_due_task
                    6 -> R.string.filter_un_completed_task
                    else -> R.string.filter_all_task
                }
            )
    }
}
