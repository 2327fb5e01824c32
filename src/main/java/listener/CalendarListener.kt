package listener

/**
 * A long press on the calendar selected the time range [startTime, endTime] (ms): the month view hands on the whole
 * pressed day, and MonthFragment opens a new event for it.
 */
interface CalendarListener {
    fun onLongPress(startTime: Long, endTime: Long)
}
