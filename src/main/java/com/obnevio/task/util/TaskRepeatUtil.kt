/*
 * Converts task repeat and reminder settings between stored and displayed forms: a
 * CustomRepeatValue is parsed from JSON and rendered as localized period text, and a reminder type
 * is rendered as a label or turned into a trigger time. Reminder types 1 to 5 are fixed offsets
 * and 6 a custom time in both getRemindText and computeRemindTime, so the two must change
 * together.
 */
package com.obnevio.task.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import com.evernote.Evernote
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.task.task.model.CustomRepeatValue
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

fun parseRepeatValue(json: String?): CustomRepeatValue {
  if (json.isNullOrEmpty()) return CustomRepeatValue()
  // 先以GSON的普通解析方式来进行
  try {
    val gson = Gson()
    return gson.fromJson(json, CustomRepeatValue::class.java) ?: CustomRepeatValue()
  } catch (e: Exception) {
    e.printStackTrace()
  }
      
  // 再以JSONObject的方式来进行
  val value = CustomRepeatValue()
  // Fallback when Gson fails: absent keys give dateUnit 1, interval 1 and skip flags off, and skip
  // flags are read as 0/1 numbers, so {"days":["1","3"],"skipWeekends":1} gives days [1, 3],
  // interval 1, skipWeekends true. A non-numeric day aborts the rest, keeping earlier days and
  // leaving the other fields at their defaults.
  try {
    val jsonObject = JSONObject(json)
    val dateUnit = jsonObject.optInt("dateUnit", 1)
    val interval = jsonObject.optInt("interval", 1)
        val skipHolidays = jsonObject.optInt("skipHolidays", 0)
        val skipWeekends = jsonObject.optInt("skipWeekends", 0)
    val jsonDays = jsonObject.optJSONArray("days")
    jsonDays?.let {
      for (i in 0 until it.length()) {
        value.days.add(it.getString(i).toInt())
      }
    }
    value.dateUnit = dateUnit
    value.interval = interval
        value.skipHolidays = skipHolidays == 1
        value.skipWeekends = skipWeekends == 1
  } catch (e: Exception) {
    e.printStackTrace()
  }
  return value
}

fun formatEndDate(context: Context, endDateTime: Long): String {
  val format = SimpleDateFormat(
      context.getString(R.string.task_time_format_with_year),
      Locale.getDefault()
  )
  val endDateTimeFormat = format.format(Date(endDateTime))
  return context.getString(R.string.task_repeat_end_date_format, endDateTimeFormat)
}

fun getPickedDateTime(data: Intent): Long {
  return data.getLongExtra("EXTRA_DATE_TIME_PICK", -1)
}

fun getRemindText(
  remindType: Int,
  remindDateTime: Long,
  isCustom: Boolean = false,
  isSchedule: Boolean = false,
  customText: (() -> String)? = null
): String {
  val context = Evernote.getAppContext()
  val text = when (remindType) {
    1 -> context.getString(R.string.task_remind_ontime)
    2 -> context.getString(R.string.task_remind_5m)
    3 -> context.getString(R.string.task_remind_30m)
    4 -> context.getString(R.string.task_remind_1h)
    5 -> context.getString(R.string.task_remind_1d)
    6 -> {
      // A supplied customText is used only for non-custom display; custom mode always shows just
      // the HH:mm of remindDateTime.
      if (customText != null && !isCustom) {
        customText.invoke()
      } else {
        val format = SimpleDateFormat(
          if (isCustom) "HH:mm" else context.getString(R.string.task_time_format_with_year_with_hour),
          Locale.getDefault()
        )
        format.format(Date(remindDateTime))
      }
    }
    else -> if (isSchedule) context.getString(R.string.schedule_remind_time_title) else context.getString(R.string.task_repeat_null)
  }
  return text
}

@SuppressLint("StringFormatMatches")
fun Context.formatRepeatText(value: CustomRepeatValue): String {
  val builder = StringBuilder()
  // Units other than 0 (day), 1 (week) and 2 (month) append nothing, so the result is an empty
  // string.
  when (value.dateUnit) {
    0 -> {
      builder.append(
          getString(
              R.string.task_repeat_period,
              value.interval.toString(),
              getString(R.string.task_setup_day)
          )
      )
    }

    1 -> {
      val calendar = Calendar.getInstance()
      val weekPattern = if (isChineseLocale(this)) "EEE" else "EEEE"
      val weekFormat = SimpleDateFormat(weekPattern, Locale.getDefault())
      val weeks = value.days.takeIf { it.isNotEmpty() }?.map {
        // Days are stored 1 to 7 with 7 for Sunday: 1 maps to 2 (MONDAY) and 7 to 8 % 7 = 1
        // (SUNDAY); only the weekday name of the moved calendar is used.
        calendar.set(Calendar.DAY_OF_WEEK, (it + 1) % 7) // java.Calendar 周天是首位
        weekFormat.format(calendar.time)
      }?.reduce { acc, s -> "${acc}${if (acc.isNotEmpty()) " ${getString(R.string.task_repeat_separator)} " else ""}$s" } ?: ""
      builder.append(
          getString(
              R.string.task_repeat_period_week,
              value.interval.toString(),
              weeks
          )
      )
    }

    2 -> {
      val monthDays = value.days.takeIf { it.isNotEmpty() }?.map {
        // 32 gets the last-day label; other numbers are formatted as a day of month, and the parts
        // are joined with 、.
        if (it == 32) getString(R.string.task_setup_last_day)
        else getString(
            R.string.task_repeat_day_of_month,
            it
        )
      }?.reduce { acc, s -> "${acc}${if (acc.isNotEmpty()) "、" else ""}$s" } ?: ""
      builder.append(
          getString(
              R.string.task_repeat_period_month,
              value.interval.toString(),
              monthDays
          )
      )
    }

  }
  builder.append("")
  return builder.toString()
}

/**
 * 判断语言是中文
 * @return true：中文
 */
fun isChineseLocale(context: Context): Boolean {
  val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    context.resources.configuration.locales.get(0)
  } else {
    context.resources.configuration.locale
  }
  // Both parts must match, so zh_TW or a bare zh locale returns false; on N and later only the
  // first configured locale counts.
  return locale.language.startsWith("zh") && locale.country.startsWith("CN")
}

fun computeRemindTime(baseRemindTime: Long, remindType: Int, startDateTime: Long, isOnSameDay: Boolean): Long {
  // Types 1 to 5 subtract a fixed lead from baseRemindTime, for example type 3 turns 10:00 into
  // 9:30; unknown types yield 0.
  return when (remindType) {
    1 -> {
      baseRemindTime
    }

    2 -> {
      baseRemindTime - 5 * 60_000L
    }

    3 -> {
      baseRemindTime - 30 * 60_000L
    }

    4 -> {
      baseRemindTime - 60 * 60_000L
    }

    5 -> {
      baseRemindTime - 24 * 60 * 60_000L
    }

    6 -> {
      // Same-day custom time keeps the calendar date of baseRemindTime and the hour, minute and
      // second of startDateTime with milliseconds cleared: base at 08:00 on day 5 and start at
      // 14:30:15 on day 1 give 14:30:15 on day 5. Otherwise startDateTime is used unchanged.
      if (isOnSameDay) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = baseRemindTime
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        calendar.timeInMillis = startDateTime
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.set(year, month, day)
        calendar.timeInMillis
      } else startDateTime
    }
    else -> 0
  }
}
