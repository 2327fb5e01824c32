/*
 * Sorts events longest first by end day minus start day.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event

fun <T : Event?> eventDurationComparator(): Comparator<T> {
    return compareByDescending { (it as Event).endDay - it.startDay }
}
