package com.obnevio.task.calendar

import com.evernote.client.tracker.Tracker

internal class MonthChangeConfirmCallback(private val fragment: CalendarFragment) : app.functional.BinaryFunction<Int, Int, Unit> {
    override fun invoke(year: Int, month: Int) {
        // The picker supplies only year and month; the day is always 1.
        fragment.onDateSet(year, month, 1)
        Tracker.trackEvent("task", "date", "change_month_confirm", null)
    }
}
