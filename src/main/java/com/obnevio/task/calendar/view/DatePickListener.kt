/*
 * Reacts to a cell click in the date-pick calendar. For a pick, it stores the day in
 * DatePickCalendarView.selectedDay, notifies the selected listener and moves the pager when the
 * day lies in a neighboring month. It then redraws every page whether or not the click was a pick.
 */
package com.obnevio.task.calendar.view

import com.obnevio.task.calendar.common.DayItem
import listener.OnCellClickListener

class DatePickListener(private val calendarView: DatePickCalendarView) : OnCellClickListener {
    override fun onCellClick(dayItem: DayItem, pick: Boolean) {
        if (pick) {
            DatePickCalendarView.selectedDay = dayItem
            calendarView.selectedListener?.onDaySelected(dayItem)

            // curMonth 1 moves forward one page; -1 moves back one page unless the pager is
            // already on page 0.
            if (dayItem.curMonth == 1) {
                calendarView.monthViewPager.nextMonth()
            } else if (dayItem.curMonth == -1) {
                val lastMonth = calendarView.monthViewPager.currentItem - 1
                if (lastMonth >= 0) {
                    calendarView.monthViewPager.setCurrentItem(lastMonth, true)
                }
            }
        }

        calendarView.monthViewPager.invalidateAll()
    }
}
