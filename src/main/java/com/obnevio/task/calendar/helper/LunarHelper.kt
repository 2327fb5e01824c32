package com.obnevio.task.calendar.helper

import android.os.Build
import android.util.LruCache
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.sin

/**
 * The lunar text of a day for the calendar views: the lunar date (初一 ... 三十; the first day of a
 * month shows the month name), the traditional lunar festival and the solar term (节气) of that day.
 */
object LunarHelper {

  /**
   * isLeapMonth (also read as type) is 1 in a leap month, whose date text is leapLunarDate (also
   * read as leapDate): it marks the month name with 闰. lunarDate is the text without that mark.
   */
  class LunarInfo(
      val lunarDate: String?,
      val leapLunarDate: String?,
      val isLeapMonth: Int,
      val lunarFestival: String?,
      val lunarTerm: String?,
  ) {
    val leapDate: String? get() = leapLunarDate
    val type: Int get() = isLeapMonth
  }

  private val MONTH_NAMES =
      arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
  private val DIGITS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

  // Terms in the order of the sun's longitude from 0° (春分), one each 15°.
  private val TERMS = arrayOf("春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
      "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰")

  private val FESTIVALS = mapOf(101 to "春节", 115 to "元宵", 505 to "端午", 707 to "七夕", 715 to "中元",
      815 to "中秋", 909 to "重阳", 1208 to "腊八", 1223 to "小年")

  private val cache = LruCache<Long, LunarInfo>(64)

  /** month is Calendar.MONTH (0-based); millis is the day's start, the key of the cache. */
  fun getLunarInfo(year: Int, month: Int, day: Int, millis: Long): LunarInfo {
    // The platform's Chinese calendar came with API 24: older systems show no lunar text.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return LunarInfo(null, null, 0, null, null)
    cache.get(millis)?.let { return it }
    val lunar = ChatItem.solarToLunar(year, month + 1, day)
    val lunarMonth = lunar[1]
    val lunarDay = lunar[2]
    val isLeap = lunar[3]
    val date = if (lunarDay == 1) MONTH_NAMES[lunarMonth - 1] else dayText(lunarDay)
    val leapDate = if (lunarDay == 1 && isLeap == 1) "闰$date" else date
    val festival = when {
      isLeap == 1 -> null
      // 除夕: the last day of the 12th month (29th or 30th).
      lunarMonth == 12 && lunarDay == ChatItem.monthLength(lunar[0], 12) -> "除夕"
      else -> FESTIVALS[lunarMonth * 100 + lunarDay]
    }
    val info = LunarInfo(date, leapDate, isLeap, festival, solarTerm(year, month + 1, day))
    cache.put(millis, info)
    return info
  }

  private fun dayText(day: Int): String = when {
    day <= 10 -> "初" + DIGITS[day - 1]
    day < 20 -> "十" + DIGITS[day - 11]
    day == 20 -> "二十"
    day < 30 -> "廿" + DIGITS[day - 21]
    else -> "三十"
  }

  /** The term whose moment falls on that date in China time (UTC+8), or null. */
  private fun solarTerm(year: Int, month: Int, day: Int): String? {
    val dayStart = GregorianCalendar(TimeZone.getTimeZone("GMT+08:00")).apply {
      clear()
      set(year, month - 1, day)
    }.timeInMillis
    val before = floor(sunLongitude(dayStart) / 15).toInt()
    val after = floor(sunLongitude(dayStart + TimeUnit.DAYS.toMillis(1)) / 15).toInt()
    return if (before != after) TERMS[after % 24] else null
  }

  /** The sun's apparent longitude in degrees [0, 360) (low-precision solar coordinates, ~0.01°). */
  private fun sunLongitude(utcMillis: Long): Double {
    val t = (utcMillis / 86_400_000.0 + 2440587.5 - 2451545.0) / 36525
    val l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t
    val m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t)
    val c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) +
        (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m)
    val omega = Math.toRadians(125.04 - 1934.136 * t)
    val lambda = l0 + c - 0.00569 - 0.00478 * sin(omega)
    return ((lambda % 360) + 360) % 360
  }
}
