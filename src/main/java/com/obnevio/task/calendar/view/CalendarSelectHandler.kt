/*
 * Forwards a year, month and day callback to the calendar's cell click listener. It prefers the
 * day already stored in CalendarData and builds a DayItem from the arguments only when none is
 * stored.
 */
package com.obnevio.task.calendar.view

import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.DayItem
import kotlin.jvm.internal.Lambda

internal class CalendarSelectHandler(private val calendarView: CalendarView) : Lambda<Unit>(3), Function3<Int, Int, Int, Unit> {
    override fun invoke(year: Int, month: Int, day: Int) {
        var select = CalendarData.selectDayItem
        if (select == null) {
            select = DayItem(year, month, day)
        }

        calendarView.onCellClickListener?.onCellClick(select, false)
    }
}
