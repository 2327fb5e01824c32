/*
 * Adds each cached repeat event that overlaps a time range to the caller's list, then returns that
 * same list, so anything already in it is kept.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleEvent

fun loadEventFromCacheCoroutine(dataList: MutableList<ScheduleEvent>, rangeEndMillis: Long, rangeStartMillis: Long): List<ScheduleEvent> {
    for (list in ScheduleEventCacheDataHelper.cacheRepeatEvents.values) {
        // An event overlaps when it starts strictly before the range end and ends at or after the
        // range start.
        list.filter { event ->
            event.eventStartTime < rangeEndMillis && event.eventEndTime >= rangeStartMillis
        }.also {
            dataList.addAll(it)
        }
    }
    return dataList
}
