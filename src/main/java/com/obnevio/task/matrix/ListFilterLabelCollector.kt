package com.obnevio.task.matrix

import android.widget.TextView
import com.obnevio.R
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects taskListFilterFlow and updates the task list label.
 */
internal suspend fun MatrixFragment.collectListFilterLabels() {
    viewModel.taskListFilterFlow.collectLatest {
        // Only the pair's second element is shown as the label.
        requireView().findViewById<TextView>(R.id.btn_task_list_filter).text = it.second
    }
}
