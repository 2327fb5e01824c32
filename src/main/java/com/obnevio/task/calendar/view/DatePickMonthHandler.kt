/*
 * Passes each year and month change of the date-pick calendar to DatePickCalendarView.refreshTitle
 * for its view.
 */
package com.obnevio.task.calendar.view

import kotlin.jvm.internal.Lambda

internal class DatePickMonthHandler(private val calendarView: DatePickCalendarView) : Lambda<Unit>(2), Function2<Int, Int, Unit> {
    override fun invoke(year: Int, month: Int) {
        DatePickCalendarView.refreshTitle(calendarView, year, month)
    }
}
