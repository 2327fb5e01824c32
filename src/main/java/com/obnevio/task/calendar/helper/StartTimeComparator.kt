/*
 * Orders events by startTime ascending, so earlier start times come first, using compareValues on
 * each event's value.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event

class StartTimeComparator : Comparator<Event> {

    override fun compare(event1: Event, event2: Event): Int {
        return compareValues(
            event1.startTime,
            event2.startTime
        )
    }
}
