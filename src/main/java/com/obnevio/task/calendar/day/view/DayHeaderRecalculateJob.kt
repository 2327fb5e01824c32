/*
 * Loads the event and note dot data for a time range and copies it into a DayHeaderView's two day
 * maps, then asks the view to redraw. The outer job runs the inner job on the IO dispatcher. Any
 * failure other than cancellation is dropped, so the view keeps whatever maps it had before.
 */
package com.obnevio.task.calendar.day.view

import com.obnevio.task.calendar.day.processor.EventLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DayHeaderRecalculateJob(private val view: DayHeaderView, private val newStartTime: Long, private val newEndTime: Long) {

    suspend fun run() {
        try {
            withContext(Dispatchers.IO) {
                val headerDataLoadJob = DayHeaderDataLoadJob(view, newStartTime, newEndTime)
                headerDataLoadJob.run()
            }
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so the coroutine still cancels; otherwise the Throwable
            // catch below would absorb it.
            throw cancellation
        } catch (throwable: Throwable) {
            // Loading failures are ignored.
        }

    }

    class DayHeaderDataLoadJob(private val view: DayHeaderView, private val newStartTime: Long, private val newEndTime: Long) {
        suspend fun run() {
            val newEventDays = EventLoader.fetchDot(newStartTime, newEndTime)
            val newReminderDays = EventLoader.fetchNotesDot(newStartTime, newEndTime)
            // Both fetches complete before either map is cleared, so a failed fetch leaves the old
            // dots in place.
            view.eventDays.clear()
            view.eventDays.putAll(newEventDays)
            view.reminderDays.clear()
            view.reminderDays.putAll(newReminderDays)
            // The maps are filled on an IO thread, so the redraw is posted instead of being done
            // here.
            view.postInvalidate()
        }
    }


}
