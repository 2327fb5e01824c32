/*
 * Compares event2 before event1, so larger createTimeMillis values come first; for example, 300
 * sorts ahead of 100.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event

class EventCreateTimeDescOrder : Comparator<Event> {    // 创建时间降序
    override fun compare(event1: Event, event2: Event): Int {
        return compareValues(
            event2.createTimeMillis,
            event1.createTimeMillis
        )
    }
}
