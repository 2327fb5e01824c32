/*
 * Applies a chosen filter: stores the index in the view model, reloads the data, then logs an
 * event naming the filter.
 */
package com.obnevio.task.matrix

import com.obnevio.task.matrix.helper.trackEvent

/**
 * Filter option selected listener -> set selected index, refresh data, track.
 */
internal class FilterSelectListener(
    private val fragment: MatrixFragment
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        fragment.viewModel.setSelectedFilterIndex(index)
        fragment.viewModel.refreshData()
        // Same index numbering as the filter label; unknown indices such as 0 or 9 are logged as
        // all.
        val action = when (index) {
            1 -> "today"
            2 -> "3days"
            3 -> "7days"
            4 -> "month"
            5 -> "nodated"
            6 -> "unfinished"
            else -> "all"
        }
        trackEvent("priority", "others_select", action)
    }
}
