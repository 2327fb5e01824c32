package com.obnevio.task.calendar.view

import java.text.DateFormatSymbols

/**
 * Short weekday name of a java.util.Calendar day number (SUNDAY 1 .. SATURDAY 7) in the default locale, for the
 * week title bar.
 */
class WeekNameFormatter {
    private val names: Array<String> = DateFormatSymbols.getInstance().shortWeekdays

    fun format(dayOfWeek: Int): String = names[dayOfWeek]
}
