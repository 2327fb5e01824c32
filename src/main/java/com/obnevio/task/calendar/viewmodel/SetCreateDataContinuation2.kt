/*
 * Resets the rule LiveData to a default RecurrenceRule and synchronously publishes event.copy()
 * through value, so it must run on the main thread.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun EventViewModel.setCreateData(event: ScheduleEvent) {
    getRuleLiveData().value = RecurrenceRule()
    getEventLiveData().value = event.copy()
}
