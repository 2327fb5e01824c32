/*
 * Publishes newEvent with postValue, so observers get it later on the main thread.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleEvent

internal suspend fun EventViewModel.setCurEvent(newEvent: ScheduleEvent) {
    getEventLiveData().postValue(newEvent)
}
