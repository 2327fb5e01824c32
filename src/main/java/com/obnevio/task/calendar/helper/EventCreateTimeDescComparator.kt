/*
 * Orders events by createTimeMillis in descending order, newest first, by comparing the second
 * event's value against the first's.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event

class EventCreateTimeDescComparator : Comparator<Event> {

    override fun compare(event1: Event, event2: Event): Int {
        return compareValues(
            event2.createTimeMillis,
            event1.createTimeMillis
        )
    }
}
