/*
 * Orders events by startDay ascending, so earlier days sort first, using compareValues on each
 * event's value.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event

class StartDayComparator : Comparator<Event> {

    override fun compare(event1: Event, event2: Event): Int {
        return compareValues(
            event1.startDay,
            event2.startDay
        )
    }
}
