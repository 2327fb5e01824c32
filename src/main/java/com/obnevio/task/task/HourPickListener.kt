/*
 * Writes a time chosen in the hour picker to both the on-screen label and DateTimePickerActivity's
 * shared calendar, using 12-hour or 24-hour calendar fields depending on the picker's hour style.
 */
package com.obnevio.task.task

import android.annotation.SuppressLint
import android.widget.TextView
import com.evernote.ui.datetimepicker.materialcalendarview.HourPickView
import com.obnevio.R
import java.util.Calendar.AM_PM
import java.util.Calendar.HOUR
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE

class HourPickListener internal constructor(private val activity: DateTimePickerActivity) : HourPickView.OnTimeSelectListener {
  @SuppressLint("SetTextI18n")
  override fun onSelect(hourPick: Int, hour: Int, minute: Int) {
    // Style 0 is handled as 12-hour: hourPick 0 shows the AM string and anything else PM, and
    // hourPick is stored as AM_PM, so hour 3 with hourPick 1 means 15:00 and the label reads
    // "03:00".
    if (activity.findViewById<HourPickView>(R.id.hour_pick).getHourStyle() == 0) {
      activity.findViewById<TextView>(R.id.tv_task_select_time).text = (if (hourPick == 0) activity.getString(R.string.am_) else activity.getString(
                    R.string.pm_)) + "  " + String.format("%02d:%02d", hour, minute)
      DateTimePickerActivity.getCalendar(activity).apply {
          set(HOUR, hour)
          set(MINUTE, minute)
          set(AM_PM, hourPick)
        }
    } else {
      activity.findViewById<TextView>(
              R.id.tv_task_select_time).text = String.format("%02d:%02d", hour, minute)
      // Other styles treat hour as 0–23 and set HOUR_OF_DAY, so AM_PM follows from that hour.
      DateTimePickerActivity.getCalendar(activity).apply {
          set(HOUR_OF_DAY, hour)
          set(MINUTE, minute)
        }
    }
  }
}
