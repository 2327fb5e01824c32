/*
 * Orders events by ascending startDay using compareValues, so sorting puts the earliest day first.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event
import java.util.Comparator

class EventStartDayComparator : Comparator<Event> {
    override fun compare(firstEvent: Event, secondEvent: Event) =
        compareValues(firstEvent.startDay, secondEvent.startDay)
}
