package com.obnevio.task.util

/**
 * Day queries of the holiday calendar (FestivalUtil), for the calendar views. month is Calendar.MONTH (0-based).
 */
object HolidayDates {

    /** The name of the festival on that day, or "" (the view then shows the lunar text). */
    @JvmStatic
    fun getHolidayName(year: Int, month: Int, day: Int, weekOfMonth: Int, dayOfWeek: Int): String =
        FestivalUtil.festivals().names[FestivalUtil.dateKey(year, month, day)] ?: ""

    /** A day off of a public holiday. */
    @JvmStatic
    fun isRestDay(year: Int, month: Int, day: Int): Boolean =
        FestivalUtil.dateKey(year, month, day) in FestivalUtil.festivals().holidays

    /** A make-up workday that a holiday moved onto a weekend. */
    @JvmStatic
    fun isWorkday(year: Int, month: Int, day: Int): Boolean =
        FestivalUtil.dateKey(year, month, day) in FestivalUtil.festivals().workDays

    @JvmStatic
    fun isHoliday(year: Int, month: Int, day: Int): Boolean = isRestDay(year, month, day)

    @JvmStatic
    fun isAdjustedWorkday(year: Int, month: Int, day: Int): Boolean = isWorkday(year, month, day)
}
