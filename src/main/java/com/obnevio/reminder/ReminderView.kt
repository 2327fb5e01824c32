/*
 * The contract for receiving a reminder load: either an empty state with a total, or the data with
 * its hidden and total counts.
 */
package com.obnevio.reminder

interface ReminderView<in T> {
    fun showEmptyState(totalCount: Int)
    fun resetEmptyState()
    fun onDataLoaded(data: T, hiddenCount: Int, totalCount: Int)
}
