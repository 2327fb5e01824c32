/*
 * Orders events by ascending startTime using compareValues, so sorting puts the earliest start
 * first.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event
import java.util.Comparator

class EventStartTimeComparator : Comparator<Event> {
    override fun compare(firstEvent: Event, secondEvent: Event) =
        compareValues(firstEvent.startTime, secondEvent.startTime)
}
