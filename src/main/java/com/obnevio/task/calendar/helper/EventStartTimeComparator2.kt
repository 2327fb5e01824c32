/*
 * Sorts events ascending by startTime; null elements fail the cast.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event

fun <T : Event?> eventStartTimeComparator2(): Comparator<T> {
    return compareBy { (it as Event).startTime }
}
