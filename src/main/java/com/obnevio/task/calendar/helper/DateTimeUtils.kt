/*
 * Converts epoch milliseconds to calendar days and parses compact "yyyymmdd" or "yyyymmddThhmmss"
 * strings, using java.util.Calendar in the default time zone unless another zone is given.
 * isSameDay passes both strings through parseDateMillis to parseDateString, then compares the
 * results with compareDays via isSameDayAsMillis. parseDateString reads characters only through
 * digitValue and charAtEquals, so a bad or missing character becomes 0 or false and does not
 * throw. Each Calendar-based method builds its own instance, except convertTimeZone, which changes
 * the one it is given.
 */
package com.obnevio.task.calendar.helper

import java.util.Calendar
import java.util.TimeZone

object DateTimeUtils {
    @JvmStatic
    fun startOfDay(millis: Long = 0, isUtc: Boolean = false): Long {
        val calendar = Calendar.getInstance()
        // A millis of 0 keeps the current time, so the result is today's local midnight.
        if (millis != 0L) {
            calendar.timeInMillis = millis
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // With isUtc, the zone's raw offset is added so the result is the instant the same date
        // starts in UTC. At UTC+8, local midnight is 16:00 UTC the day before, and adding 8 hours
        // gives 00:00 UTC. Daylight saving is not counted.
        return calendar.timeInMillis.let {
            if (isUtc) {
                it + TimeZone.getDefault().rawOffset
            } else {
                it
            }
        }
    }

    fun startOfNextDay(millis: Long): Long {
        val calendar = Calendar.getInstance()
        // Zero or a negative value keeps the current time, so the result is the start of tomorrow.
        if (millis > 0) {
            calendar.timeInMillis = millis
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return calendar.timeInMillis
    }

    fun startOfNextHour(millis: Long): Long {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY) + 1
        if (millis > 0) {
            calendar.timeInMillis = millis
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun isSameDay(date1: String?, date2: String?) =
        when {
            date1 == null && date2 == null -> true
            // Two nulls count as the same day and one null as different. Strings shorter than
            // eight characters cannot hold yyyymmdd and never match, and any exception also counts
            // as no match.
            date1 != null && date2 != null -> {
                runCatching {
                    if (date1.length < 8 || date2.length < 8) {
                        false
                    } else {
                        isSameDayAsMillis(parseDateMillis(date1), parseDateMillis(date2))
                    }
                }.getOrNull() ?: false
            }
            else -> false
        }


    fun truncateToDay(time: Long) =
        Calendar
            .getInstance()
            .apply {
                timeInMillis = time
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis

    fun weekOfYear(times: Long, pFirstDay: Int = Calendar.MONDAY): Int {
        return Calendar.getInstance()
            .apply {
                firstDayOfWeek = pFirstDay
                timeInMillis = times
            }.get(Calendar.WEEK_OF_YEAR)
    }

    fun compareDays(time1: Long, time2: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time1
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val day1 = calendar.timeInMillis
        calendar.timeInMillis = time2
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Both values are local midnights, so only the dates decide the sign, which is reduced to
        // 1, -1 or 0. A time1 on a later day gives 1.
        val result = day1 - calendar.timeInMillis
        return if (result != 0L) {
            if (result > 0L) 1 else -1
        } else {
            0
        }
    }

    fun isSameYearMonthDay(millis1: Long, millis2: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = millis1
        val calendar2 = Calendar.getInstance()
        calendar2.timeInMillis = millis2
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
    }

    fun isSameYear(year: Long) =
        Calendar.getInstance().let {
            // The left get runs first and reads the current year. Only then does apply move the
            // same calendar to the given millis, so the current year is compared with that
            // instant's year.
            it.get(Calendar.YEAR) == it.apply {
                timeInMillis = year
            }.get(Calendar.YEAR)
        }

    fun parseDateMillis(src: String?, timeZoneId: String? = null, toLocalTime: Boolean = true) =
        parseDateString(src, timeZoneId, toLocalTime)

    fun isSameDayAsMillis(day1: Long, day2: Long) = compareDays(day1, day2) == 0

    @JvmStatic
    private fun charAtEquals(string: String, index: Int, char: Char) =
        runCatching { string[index] == char }.getOrElse {
            false
        }

    @JvmStatic
    private fun digitValue(pStr: String, pIndex: Int, pWeight: Int) =
        runCatching {
            val char = pStr[pIndex]
            if (Character.isDigit(pStr[pIndex])) {
                Character.getNumericValue(char) * pWeight
            } else {
                0
            }
        }.getOrNull() ?: 0

    /**
     * 转换时区方法
     * 将指定时间在 from 时区下的日期时间字段，按 to 时区重新组合成时间戳
     */
    fun convertTimeZone(
        millis: Long,
        from: String = TimeZone.getDefault().id,
        to: String = TimeZone.getDefault().id,
        calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone(from))
    ): Long = runCatching {
            // runCatching is inline, so this return leaves convertTimeZone itself: matching zone
            // ids give back millis unchanged. Any failure yields 0.
            when (from) {
                to -> return millis

                else -> {
                    calendar.timeZone = TimeZone.getTimeZone(from)
                    calendar.timeInMillis = millis
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH)
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    val hour = calendar.get(Calendar.HOUR_OF_DAY)
                    val minute = calendar.get(Calendar.MINUTE)
                    val second = calendar.get(Calendar.SECOND)
                    val millisecond = calendar.get(Calendar.MILLISECOND)
                    // clear drops the fields read in the source zone, so only the copied
                    // wall-clock values are combined in the target zone. For example, 10:00 read
                    // at UTC+8 becomes 10:00 UTC, which is eight hours later as an instant.
                    calendar.clear()
                    calendar.timeZone = TimeZone.getTimeZone(to)
                    calendar.set(Calendar.MILLISECOND, millisecond)
                    calendar.set(year, month, day, hour, minute, second)
                    calendar.timeInMillis
                }
            }
        }.getOrNull() ?: 0L


    fun parseDateString(
        src: String?,
        timeZoneId: String? = null,
        toLocalTime: Boolean = true
    ): Long = src?.let { pSrc ->
        val minLength = 8
        val length = pSrc.length
        val y = 1000
        val z = 100

        //this is "yyyymmdd" do index length is 8 - 1 = 7
        if (length < minLength) return 0L
        runCatching {
            // Each character adds its digit times a place weight, and a non-digit adds 0. Month
            // characters '0','3' give 0*10+3-1 = 2, Calendar's zero-based index for the third
            // month.
            val year = digitValue(pSrc, 0, y) + digitValue(pSrc, 1, z) +
                    digitValue(pSrc, 2, 10) + digitValue(pSrc, 3, 1)
            val month = digitValue(pSrc, 4, 10) + digitValue(pSrc, 5, 1) - 1
            val day = digitValue(pSrc, 6, 10) + digitValue(pSrc, 7, 1)

            val thisTimeZoneId = timeZoneId ?: TimeZone.getDefault().id

            val isDateOnly = length == minLength
            // Index 15 follows "yyyymmddThhmmss", so a trailing Z, or a string holding only a
            // date, is read as UTC. Otherwise the fields are read in timeZoneId or the default
            // zone.
            val zone =
                if (charAtEquals(pSrc, minLength + 7, 'Z') || isDateOnly)
                    "UTC"
                else
                    thisTimeZoneId

            var hour = 0
            var minute = 0
            var second = 0
            if (length > minLength && charAtEquals(pSrc, minLength, 'T')) {
                hour = digitValue(pSrc, minLength + 1, 10) + digitValue(pSrc, minLength + 2, 1)
                minute = digitValue(pSrc, minLength + 3, 10) + digitValue(pSrc, minLength + 4, 1)
                second = digitValue(pSrc, minLength + 5, 10) + digitValue(
                    pSrc,
                    minLength + 6,
                    1
                )
            }

            // When the fields were read in UTC but the local zone differs, subtracting the local
            // raw offset keeps the same wall clock. At UTC+8, a date-only string gives local
            // midnight rather than 08:00. With toLocalTime false, the UTC instant is returned as
            // it is.
            val offset =
                if (toLocalTime && zone != thisTimeZoneId) {
                    TimeZone.getTimeZone(thisTimeZoneId).rawOffset
                } else {
                    0
                }

            val calendar = Calendar.getInstance(TimeZone.getTimeZone(zone))
            calendar.set(year, month, day, hour, minute, second)
            calendar.set(Calendar.MILLISECOND, 0)

            calendar.timeInMillis - offset
        }.getOrNull() ?: 0L
    } ?: 0L
}
