/*
 * Sets the event LiveData to oldEvent through value, so the caller must be on the main thread.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun EventViewModel.setOldEvent(oldEvent: ScheduleEvent) {
    eventLiveData.value = oldEvent
}
