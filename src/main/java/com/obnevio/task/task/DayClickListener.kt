/*
 * Reacts to a day being chosen in the calendar view by updating the date that
 * DateTimePickerActivity exposes through its static accessors.
 */
package com.obnevio.task.task

import com.obnevio.R
import com.obnevio.task.calendar.common.DayItem
import com.obnevio.task.calendar.view.DatePickCalendarView
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class DayClickListener internal constructor(private val activity: DateTimePickerActivity, private val calendar: Calendar) : DatePickCalendarView.OnSelectedListener {

  override fun onDaySelected(dayItem: DayItem) {
    // The first selection while the changed flag is false does not change the date: the view snaps
    // back to the constructor's calendar date and the flag is set, so only later taps update the
    // date.
    if (!DateTimePickerActivity.getHasChanged(activity)) {
      activity.findViewById<DatePickCalendarView>(R.id.calendarView).setCurrentDate(calendar[YEAR], calendar[MONTH],
          calendar[DATE])
      DateTimePickerActivity.setHasChanged(activity, true)
      return
    }
    DateTimePickerActivity.setDateFromMillis(activity, dayItem.timeInMills)
    DateTimePickerActivity.getCalendar(activity).apply {
      set(dayItem.year, dayItem.month, dayItem.day)
    }
  }
}
