/*
 * Sorts events ascending by getStartMinuteOfDay for the given day.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.day.processor.Event

fun <T : Event?> eventFieldComparator(day: Int): Comparator<T> {
    return compareBy { (it as Event).getStartMinuteOfDay(day) }
}
