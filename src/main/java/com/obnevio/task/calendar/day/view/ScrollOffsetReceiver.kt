package com.obnevio.task.calendar.day.view

/**
 * Told by the day/week time grid the width of its hour column, so that a week header above it can
 * line its day cells up with the grid's day columns (DayOrWeekContainer passes it on as the
 * header's left margin, in pixels).
 */
interface ScrollOffsetReceiver {
    fun dayHours(hours: Int)
}
