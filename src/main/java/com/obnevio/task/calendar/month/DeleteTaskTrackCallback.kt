/*
 * Logs a task_delete event in the task category, labelled with the fragment's current calendar
 * view name, each time it is invoked.
 */
package com.obnevio.task.calendar.month

import com.evernote.client.tracker.Tracker

/**
 * Tracks a task delete.
 */
internal class DeleteTaskTrackCallback(private val fragment: MonthFragment) :
    () -> Unit {
    override fun invoke() {
        Tracker.trackEvent(
            "task",
            fragment.calendarViewModel.calendarViewName,
            "task_delete",
            null
        )
    }
}
