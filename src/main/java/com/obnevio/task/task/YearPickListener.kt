/*
 * Opens a year-and-month dialog at the clicked year and month. The choice is applied to the
 * calendar view, the activity's shared calendar and its stored date millis.
 */
package com.obnevio.task.task

import app.datepicker.YearMonthPickerDialog
import com.obnevio.R
import com.obnevio.task.calendar.view.DatePickCalendarView
import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

class YearPickListener internal constructor(private val activity: DateTimePickerActivity, private val calendar: Calendar) : DatePickCalendarView.OnYearClickListener {
  override fun onYearClick(year: Int, month: Int) {
    YearMonthPickerDialog(activity, R.layout.dialog_year_pick_layout, R.style.date_picker_dialog, R.color.yxcommon_day_ff333333_5,
        R.color.yxcommon_day_cccccc, R.color.yxcommon_day_3380829A) { yearPicked, monthPicked ->
      val dayPicked = if (yearPicked == calendar[YEAR] && monthPicked == calendar[MONTH]) calendar[DATE] else 1
      val calendarView = activity.findViewById<DatePickCalendarView>(R.id.calendarView)
      calendarView.setCurrentDate(yearPicked, monthPicked, dayPicked)
      DateTimePickerActivity.getCalendar(activity).apply {
        set(yearPicked, monthPicked, dayPicked)
      }
      // The millis are read back after the set, so the stored date matches the calendar just
      // updated.
      DateTimePickerActivity.setDateFromMillis(activity, DateTimePickerActivity.getCalendar(activity).timeInMillis)
    }.showWithDate(year, month)
  }
}
