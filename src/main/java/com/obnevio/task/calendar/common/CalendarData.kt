/*
 * Shared calendar state and helpers: the selected time and day item are mutable singleton fields
 * read and written across views, and resetWhenLogout puts them back to defaults. The constants
 * size the day and week grids. Weekday checks map a grid column to Saturday or Sunday for a given
 * first day of the week. Hour-label arrays read the localized am/pm strings on each call. The
 * Julian-day helpers convert between day numbers and epoch milliseconds.
 */
package com.obnevio.task.calendar.common

import com.evernote.Evernote
import com.obnevio.R
import java.util.Calendar
import java.util.TimeZone

object CalendarData {

    /**
     * Set once, when the object is first initialized; resetWhenLogout sets it back to the current
     * time.
     */
    var selectedTimeInMills = System.currentTimeMillis()
    var selectDayItem: DayItem? = null

    /** Today's day of the month. */
    @get:JvmName("currentDayValue")
    val currentDay: Int
        get() = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    const val HOUR_IN_ONE_DAY = 24
    const val MINUTES_OF_ONE_DAY = 24 * 60
    const val MINUTES_IN_ONE_HOUR = 60
    const val CELL_HEIGHT_IN_MINUTE = 20
    const val CELL_HEIGHT_IN_HOUR_SCALE = 0f
    const val DAY_OF_ONE_DAY = 1
    const val DAY_OF_ONE_WEEK = 7
    const val DAY_OF_TWO_WEEK = 14

    const val MAX_EVENT_COUNT_OF_DAY_VIEW = 20
    const val MAX_EVENT_COUNT_OF_WEEK_VIEW = 10

    /**
     * firstDayOfWeek here is 0, 1 or 6. Together with isSunday: 0 puts Sunday in column 0 and
     * Saturday in 6, 1 puts Saturday in 5 and Sunday in 6, 6 puts Saturday in 0 and Sunday in 1.
     * Any other value returns false.
     */
    fun isSaturday(column: Int, firstDayOfWeek: Int): Boolean {
        return firstDayOfWeek == 0 && column == 6 || firstDayOfWeek == 1 && column == 5 || firstDayOfWeek == 6 && column == 0
    }

    /**
     * Same column layout as isSaturday, but firstDayOfWeek uses java.util.Calendar day constants
     * (SUNDAY=1, MONDAY=2, SATURDAY=7).
     */
    fun isSaturdayWithCalendarFirstDay(column: Int, firstDayOfWeek: Int): Boolean {
        return firstDayOfWeek == 1 && column == 6 || firstDayOfWeek == 2 && column == 5 || firstDayOfWeek == 7 && column == 0
    }

    fun isSunday(column: Int, firstDayOfWeek: Int): Boolean {
        return firstDayOfWeek == 0 && column == 0 || firstDayOfWeek == 1 && column == 6 || firstDayOfWeek == 6 && column == 1
    }

    fun isSundayWithCalendarFirstDay(column: Int, firstDayOfWeek: Int): Boolean {
        return firstDayOfWeek == 1 && column == 0 || firstDayOfWeek == 2 && column == 6 || firstDayOfWeek == 7 && column == 1
    }

    /**
     * Gives the same result as the currentDay property.
     */
    fun getCurrentDay(): Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    val am: String
        get() = Evernote.getAppContext().getString(R.string.day_or_week_am)

    val pm: String
        get() = Evernote.getAppContext().getString(R.string.day_or_week_pm)

    /**
     * Index i labels hour i+1, so index 0 is "1 am", index 11 is "12 pm" and index 23 is "12 am".
     */
    fun getS12Hours(): Array<String> = arrayOf(
        format12Hours(1, am),
        format12Hours(2, am),
        format12Hours(3, am),
        format12Hours(4, am),
        format12Hours(5, am),
        format12Hours(6, am),
        format12Hours(7, am),
        format12Hours(8, am),
        format12Hours(9, am),
        format12Hours(10, am),
        format12Hours(11, am),
        format12Hours(12, pm),
        format12Hours(1, pm),
        format12Hours(2, pm),
        format12Hours(3, pm),
        format12Hours(4, pm),
        format12Hours(5, pm),
        format12Hours(6, pm),
        format12Hours(7, pm),
        format12Hours(8, pm),
        format12Hours(9, pm),
        format12Hours(10, pm),
        format12Hours(11, pm),
        format12Hours(12, am)
    )

    /**
     * Index i labels hour i, from "00:00" to "23:00".
     */
    fun getS24Hours(): Array<String> = arrayOf(
        format24Hours(0),
        format24Hours(1),
        format24Hours(2),
        format24Hours(3),
        format24Hours(4),
        format24Hours(5),
        format24Hours(6),
        format24Hours(7),
        format24Hours(8),
        format24Hours(9),
        format24Hours(10),
        format24Hours(11),
        format24Hours(12),
        format24Hours(13),
        format24Hours(14),
        format24Hours(15),
        format24Hours(16),
        format24Hours(17),
        format24Hours(18),
        format24Hours(19),
        format24Hours(20),
        format24Hours(21),
        format24Hours(22),
        format24Hours(23)
    )

    private fun format12Hours(hour: Int, amPm: String): String = String.format("%d %s", hour, amPm)

    private fun format24Hours(hour: Int): String = String.format("%02d:%02d", hour, 0)

    /**
     * 2440588 is the Julian day number of 1970-01-01. Scaling by 86400000 ms per day gives UTC
     * midnight, then the zone's raw offset is subtracted; that offset leaves out daylight saving.
     */
    fun julianDayToTimeMillis(julianDay: Int): Long = (julianDay - 2440588) * 86400000L - TimeZone.getDefault().rawOffset

    // Gregorian calendar date to Julian day number
    fun timeMillisToJulianDay(timeMillis: Long): Int {
        // Calendar.getInstance uses the default time zone, so the year, month and day are local.
        val instance = Calendar.getInstance()
        instance.setTimeInMillis(timeMillis)
        val year = instance.get(Calendar.YEAR)
        val month = instance.get(Calendar.MONTH) + 1
        val day = instance.get(Calendar.DAY_OF_MONTH)
        // a is 1 for January and February and 0 otherwise, so the year counts from March. For
        // 1970-01-01: a=1, y=6769, days=2470992, and the result is
        // 16+1692+2470992-67-32045=2440588.
        val a = (14 - month) / 12
        val y = year + 4800 - a
        val days = y * 365 + (((a * 12 + month - 3) * 153 + 2) / 5 + day)
        return y / 400 + (y / 4 + days - y / 100) - 32045
    }

    fun resetWhenLogout() {
        selectedTimeInMills = System.currentTimeMillis()
        selectDayItem = null
    }
}
