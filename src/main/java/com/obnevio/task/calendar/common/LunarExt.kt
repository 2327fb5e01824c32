/*
 * Expands a yearly lunar-calendar recurrence into solar timestamps. The start date is converted to
 * a lunar month and day, then that lunar date is mapped back to a solar date at dtStart's time of
 * day for each following lunar year, plus its leap-month twin when that year's leap month matches.
 * UNTIL and COUNT from the rule cap the series, and the results are then filtered to the requested
 * range and against excluded dates. Any exception is logged and yields an empty array.
 */
package com.obnevio.task.calendar.common

import com.obnevio.task.calendar.helper.ChatItem
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import com.obnevio.task.calendar.helper.recurrence.RecurrenceSet
import java.util.TimeZone

object LunarExt {
  private const val MAX_CACHE_SIZE = 100

  fun expand(rrules: String?,
             dtStart: Long,
             rangeStartMillis: Long,
             rangeEndMillis: Long = -1,
             timezone: String?,
             allDay: Boolean = false,
             exDate: String? = null,
  ): Array<Long> {
    return runCatching {
      val rule = RecurrenceRule.buildRule(rrules, repeatStyle = 3)
      var until = -1L
      // If reading until or count throws, count becomes -1 and until keeps -1 or whatever was set
      // before the failure; until values of 0 or -1 fall outside the range checked below, so they
      // never end the series.
      val count = runCatching {
        if (rule.until.isNullOrEmpty()) {
          until = 0
        } else {
          val r = RecurrenceIdBuilder()
          r.parse(rule.until!!)
          // Only timed rules force UTC onto the UNTIL value.
          if (!allDay) {
            r.setTimeZone("UTC")
          }
          until = r.toMillis()
        }
        rule.count
      }.getOrDefault(-1)
      val tzId = if (timezone.isNullOrEmpty()) TimeZone.getDefault().id else timezone
      val builder = RecurrenceIdBuilder(tzId).apply {
        setTimeMillis(dtStart)
        setAllDay(allDay)
      }
      val dtStartYear = builder.year
      // The builder's month is 0-based, hence +1; solarToLunar returns year, month and day at
      // indexes 0, 1 and 2.
      val dtStartLunarTime = ChatItem.solarToLunar(dtStartYear, builder.month + 1, builder.day)
      val dtStartLunarMonth = dtStartLunarTime[1]
      val dtStartLunarDay = dtStartLunarTime[2]
      val dtStartLunarYear = dtStartLunarTime[0]
      val size = (MAX_CACHE_SIZE * 1.1).toInt()
      val eventTimeArray = LongArray(size)
      var numEvents = 0
      // A lunar day 30 falls back to 29 in years where that month only has 29 days.
      val dtStartDayIs30 = dtStartLunarDay == 30
      for (diffYear in 0..100) {
        // The lunar tables used here cover 1901–2100, so expansion stops at that bound; for
        // example, a start in lunar year 2090 yields at most 11 years.
        if (dtStartLunarYear + diffYear !in 1901..2100) {
          break
        }
        val lunarYear = dtStartLunarYear + diffYear
        val lunarDay = if (dtStartDayIs30 && ChatItem.monthLength(lunarYear, dtStartLunarMonth) == 29) {
          dtStartLunarDay - 1
        } else {
          dtStartLunarDay
        }
        val dateArray = ChatItem.lunarToSolar(lunarYear, dtStartLunarMonth, lunarDay, false)
        if (dateArray != null && dateArray.size >= 3) {
          builder.year = dateArray[0]
          builder.month = dateArray[1] - 1
          builder.day = dateArray[2]
          val millis = builder.toMillis()
          // A positive until that is earlier than this instance ends the series; an instance
          // exactly at until is kept.
          if (until in 1 until millis) {
            break
          }
          eventTimeArray[numEvents] = millis
          numEvents++
          if (count in 1..numEvents) {
            break
          }
        }
        // A failing leapMonth lookup counts as -1 and ends the whole expansion, not just this
        // year.
        val leapMonth = runCatching { ChatItem.leapMonth(lunarYear) }.getOrNull() ?: -1
        if (leapMonth == -1) {
          break
        }
        // A leap month of 0 means the year has none; the leap twin is added only when it repeats
        // the start's lunar month.
        if (leapMonth > 0 && leapMonth == dtStartLunarMonth) {
          val dateLeapArray =
              ChatItem.lunarToSolar(
                  lunarYear,
                  dtStartLunarMonth,
                  if (dtStartDayIs30 && ChatItem.leapMonthLength(lunarYear) == 29) {
                    dtStartLunarDay - 1
                  } else {
                    dtStartLunarDay
                  },
                  true
              )
          if (dateLeapArray != null && dateLeapArray.size >= 3) {
            builder.year = dateLeapArray[0]
            builder.month = dateLeapArray[1] - 1
            builder.day = dateLeapArray[2]
            val millis = builder.toMillis()
            if (until in 1 until millis) {
              break
            }
            eventTimeArray[numEvents] = millis
            numEvents++
            if (count in 1..numEvents) {
              break
            }
          }
        }
      }
      val exDateSet = RecurrenceSet.parse(exDate)
      ArrayList<Long>().apply {
        // With a valid end after the start, both bounds are inclusive; otherwise only the lower
        // bound applies.
        if (rangeEndMillis != -1L && rangeEndMillis > rangeStartMillis) {
          for (i in 0 until numEvents) {
            val millis = eventTimeArray[i]
            // Instances found in the parsed exDate set are dropped.
            if (millis in rangeStartMillis..rangeEndMillis && !exDateSet.contains(millis)) {
              add(millis)
            }
          }
        } else {
          for (i in 0 until numEvents) {
            val millis = eventTimeArray[i]
            if (millis >= rangeStartMillis && !exDateSet.contains(millis)) {
              add(millis)
            }
          }
        }
      }.toTypedArray()
    }.onFailure {
      logDataError("LunarExt expand error", it)
    }.getOrDefault(emptyArray())
  }

  /**
   * Style 3 marks lunar yearly repetition, the same value expand passes to buildRule.
   */
  fun isLunarYearlyRepeat(repeatStyle: Int): Boolean {
    return repeatStyle == 3
  }
}
