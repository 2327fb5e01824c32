// Stand-in for the calendar time value that the app bundles under this package (the time class of the AOSP calendar
// common library): a wall-clock date and time in a named time zone, set from and turned back into milliseconds, and
// read or written as RFC 2445 text (yyyyMMdd for all-day values, yyyyMMdd'T'HHmmss with a trailing Z for UTC).
package com.obnevio.task.calendar.helper.recurrence

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone

class RecurrenceIdBuilder(private var timeZoneId: String = TimeZone.getDefault().id) {

    private var allDayValue = false

    var year = 1970
    /** Zero-based, as in java.util.Calendar. */
    var month = 0
    /** Day of the month, 1 to 31. */
    var day = 1
    var hour = 0
    var minute = 0
    var second = 0

    fun isAllDay(): Boolean = allDayValue

    /** An all-day value has no time of day: it stands for midnight of its date. */
    fun setAllDay(allDay: Boolean) {
        allDayValue = allDay
    }

    fun getTimeZone(): String = timeZoneId

    /** Changes the zone the fields are read in; the fields stay, so the instant they stand for moves. */
    fun setTimeZone(timeZone: String) {
        timeZoneId = timeZone
    }

    /** Changes the zone and recomputes the fields so that they stand for the same instant. */
    fun switchTimezone(timeZone: String) {
        val millis = toMillis()
        timeZoneId = timeZone
        setTimeMillis(millis)
    }

    /** Sets the fields to the instant's wall-clock time in the current zone. */
    fun setTimeMillis(millis: Long) {
        val time = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), zone())
        year = time.year
        month = time.monthValue - 1
        day = time.dayOfMonth
        hour = time.hour
        minute = time.minute
        second = time.second
    }

    /** The instant of the fields in the current zone; an all-day value gives midnight. */
    fun toMillis(): Long {
        val date = LocalDate.of(year, 1, 1).plusMonths(month.toLong()).plusDays((day - 1).toLong())
        val time = if (allDayValue) date.atStartOfDay() else date.atTime(0, 0).plusHours(hour.toLong())
            .plusMinutes(minute.toLong()).plusSeconds(second.toLong())
        return time.atZone(zone()).toInstant().toEpochMilli()
    }

    /**
     * Reads yyyyMMdd (an all-day value) or yyyyMMdd'T'HHmmss, where a trailing Z sets the zone to UTC.
     * Returns whether the text was in UTC; text in another form throws IllegalArgumentException.
     */
    fun parse(text: String): Boolean {
        val value = text.trim()
        val utc = value.endsWith("Z")
        val body = value.removeSuffix("Z")
        when {
            body.length == 8 -> {
                val date = LocalDate.parse(body, DATE)
                setFields(date.atStartOfDay())
                allDayValue = true
            }
            body.length == 15 && body[8] == 'T' -> {
                setFields(LocalDateTime.parse(body, DATE_TIME))
                allDayValue = false
            }
            else -> throw IllegalArgumentException("Not an RFC 2445 date or date-time: $text")
        }
        if (utc) timeZoneId = UTC
        return utc
    }

    /** yyyyMMdd for an all-day value, else yyyyMMdd'T'HHmmss, with a trailing Z when the zone is UTC. */
    fun format2445(): String {
        val date = String.format(java.util.Locale.US, "%04d%02d%02d", year, month + 1, day)
        if (allDayValue) return date
        val time = String.format(java.util.Locale.US, "T%02d%02d%02d", hour, minute, second)
        return date + time + if (timeZoneId == UTC) "Z" else ""
    }

    internal fun zone(): ZoneId = ZoneId.of(timeZoneId)

    private fun setFields(time: LocalDateTime) {
        year = time.year
        month = time.monthValue - 1
        day = time.dayOfMonth
        hour = time.hour
        minute = time.minute
        second = time.second
    }

    companion object {
        const val UTC = "UTC"
        private val DATE = DateTimeFormatter.ofPattern("yyyyMMdd")
        private val DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")
    }
}
