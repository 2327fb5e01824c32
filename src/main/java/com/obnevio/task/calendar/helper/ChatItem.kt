package com.obnevio.task.calendar.helper

import android.icu.util.ChineseCalendar
import android.icu.util.GregorianCalendar
import android.icu.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * Conversions between solar (Gregorian) dates and Chinese lunar dates, for the lunar yearly repeat
 * (LunarExt). Months are 1-based on both sides; a lunar year is numbered as the solar year in which
 * its first month begins. Backed by the platform's ChineseCalendar; dates are whole days (read in UTC).
 */
object ChatItem {
  // ChineseCalendar's EXTENDED_YEAR of lunar year 1 CE.
  private const val EXTENDED_YEAR_OFFSET = 2637
  private val UTC: TimeZone = TimeZone.getTimeZone("UTC")

  private fun chinese() = ChineseCalendar(UTC, android.icu.util.ULocale.CHINA)

  private fun solarMillis(year: Int, month: Int, day: Int): Long =
      GregorianCalendar(UTC).apply {
        clear()
        set(year, month - 1, day)
      }.timeInMillis

  /** [lunarYear, lunarMonth (1-based), lunarDay, isLeap (0/1)] of the solar date. */
  fun solarToLunar(year: Int, month: Int, day: Int): IntArray {
    val c = chinese().apply { timeInMillis = solarMillis(year, month, day) }
    return intArrayOf(c.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
        c.get(ChineseCalendar.MONTH) + 1,
        c.get(ChineseCalendar.DAY_OF_MONTH),
        c.get(ChineseCalendar.IS_LEAP_MONTH))
  }

  /** Start of the lunar month, or null when the year has no such month (a leap month it lacks). */
  private fun monthStart(year: Int, month: Int, isLeap: Boolean): ChineseCalendar? {
    val c = chinese().apply {
      clear()
      set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET)
      set(ChineseCalendar.MONTH, month - 1)
      set(ChineseCalendar.IS_LEAP_MONTH, if (isLeap) 1 else 0)
      set(ChineseCalendar.DAY_OF_MONTH, 1)
    }
    // A month that does not exist resolves to another one: read the fields back.
    val check = chinese().apply { timeInMillis = c.timeInMillis }
    val same = check.get(ChineseCalendar.EXTENDED_YEAR) == year + EXTENDED_YEAR_OFFSET &&
        check.get(ChineseCalendar.MONTH) == month - 1 &&
        check.get(ChineseCalendar.IS_LEAP_MONTH) == (if (isLeap) 1 else 0)
    return if (same) check else null
  }

  private fun lengthOf(year: Int, month: Int, isLeap: Boolean): Int =
      monthStart(year, month, isLeap)?.getActualMaximum(ChineseCalendar.DAY_OF_MONTH) ?: 0

  /** [year, month (1-based), day] of the lunar date, or null when that date does not exist. */
  fun lunarToSolar(year: Int, month: Int, day: Int, isLeap: Boolean): IntArray? {
    val start = monthStart(year, month, isLeap) ?: return null
    if (day < 1 || day > start.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)) {
      return null
    }
    val solar = GregorianCalendar(UTC).apply {
      timeInMillis = start.timeInMillis
      add(GregorianCalendar.DAY_OF_MONTH, day - 1)
    }
    return intArrayOf(solar.get(GregorianCalendar.YEAR),
        solar.get(GregorianCalendar.MONTH) + 1,
        solar.get(GregorianCalendar.DAY_OF_MONTH))
  }

  /** Days (29 or 30) of the regular lunar month. */
  fun monthLength(year: Int, month: Int): Int = lengthOf(year, month, false)

  // Each year's leap month, kept once worked out (LunarExt asks for it in every expansion).
  private val leapMonths = ConcurrentHashMap<Int, Int>()

  /** The month that the year repeats as a leap month, 0 when it has none. */
  fun leapMonth(year: Int): Int =
      leapMonths.getOrPut(year) { (1..12).firstOrNull { monthStart(year, it, true) != null } ?: 0 }

  /** Days of the year's leap month, 0 when it has none. */
  fun leapMonthLength(year: Int): Int {
    val leap = leapMonth(year)
    return if (leap == 0) 0 else lengthOf(year, leap, true)
  }
}
