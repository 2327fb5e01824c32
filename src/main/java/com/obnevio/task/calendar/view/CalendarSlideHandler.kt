/*
 * Handles a month slide. It reports the stored day, or one built from the arguments, to the cell
 * click listener, then refreshes the pagers, then logs a tracking event whose label depends on the
 * view mode.
 */
package com.obnevio.task.calendar.view

import com.evernote.client.tracker.Tracker
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.DayItem
import kotlin.jvm.internal.Lambda

internal class CalendarSlideHandler(private val calendarView: CalendarView) : Lambda<Unit>(3), Function3<Int, Int, Int, Unit> {
    override fun invoke(year: Int, month: Int, day: Int) {
        var select = CalendarData.selectDayItem
        if (select == null) {
            select = DayItem(year, month, day)
        }

        calendarView.onCellClickListener?.onCellClick(select, false)
        calendarView.refreshPagers()

        // View mode 0 logs under "calendar_view" and any other mode logs under "calendar_month".
        // The action is "slide_month" in both cases.
        if (calendarView.calendarConfig.viewMode == 0) {
            Tracker.trackEvent("task", "calendar_view", "slide_month", null)
        } else {
            Tracker.trackEvent("task", "calendar_month", "slide_month", null)
        }
    }
}
