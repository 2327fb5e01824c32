package com.obnevio.task.util

/**
 * Date lists of the holiday calendar for recurrence rules: rest days are excluded (EXDATE) from repeats that
 * skip holidays or follow legal workdays, make-up workdays are added (RDATE) to the latter.
 */
object HolidayTextSource {

    object HolidayDates {

        fun holidayDates(): List<String> = FestivalUtil.festivals().holidays.sorted()

        fun extraDates(): List<String> = FestivalUtil.festivals().workDays.sorted()
    }
}
