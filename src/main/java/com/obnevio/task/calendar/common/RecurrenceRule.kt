package com.obnevio.task.calendar.common

import android.os.Parcelable
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.util.formatEndDate
import com.obnevio.task.util.formatRepeatText
import com.obnevio.task.util.parseRepeatValue
import kotlinx.parcelize.Parcelize
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * An RFC 5545 RRULE of a task or schedule, with the app's repeat style (ScheduleConstant.EventRepeatStyle)
 * and its repeat extra (the JSON of the custom repeat picker: skipHolidays, skipWeekends, dateUnit,
 * interval, days).
 *
 * The "old" repeat styles are the ones of the repeat picker (CheckItem.repeatItems): 0 none, 1 daily,
 * 2 weekly, 3 monthly, 4 yearly, 5 workdays, 6 custom, 7 lunar yearly.
 *
 * startTime is the start of the task or event the rule belongs to (0 when unknown); a custom rule
 * without BYDAY or BYMONTHDAY repeats on its weekday or day of month.
 */
@Parcelize
data class RecurrenceRule(
    var startTime: Long = 0L,
    var freq: Int = 0,
    var until: String? = null,
    var count: Int = 0,
    var interval: Int = 1,
    var wkst: String? = null,
    var byday: List<String> = emptyList(),
    var bymonthday: List<Int> = emptyList(),
    /** The RRULE parts this class does not model (BYMONTH, BYSETPOS, ...), kept as read. */
    var otherParts: List<String> = emptyList(),
    var repeatExtra: String? = null,
    var repeatStyle: Int = ScheduleConstant.EventRepeatStyle.UN_SET
) : Parcelable {

    enum class Freq(val value: Int) {
        SECONDLY(1), MINUTELY(2), HOURLY(3), DAILY(4), WEEKLY(5), MONTHLY(6), YEARLY(7);

        companion object {
            fun of(value: Int): Freq? = values().firstOrNull { it.value == value }
        }
    }

    val bydayCount: Int
        get() = byday.size

    val bymonthdayCount: Int
        get() = bymonthday.size

    /** 0: repeats forever, 1: ends on the UNTIL date, 2: ends after COUNT occurrences. */
    val repeatEndStyle: Int
        get() = when {
            repeatByUntil() -> 1
            repeatByCount() -> 2
            else -> 0
        }

    /** The UNTIL time in milliseconds for end style 1, the count for end style 2, else 0. */
    val repeatEndValue: Long
        get() = when (repeatEndStyle) {
            1 -> parseUntilMillis(until)
            2 -> count.toLong()
            else -> 0L
        }

    /** A rule with a daily to yearly frequency can be expanded; FREQ=0 means no repeat. */
    fun ruleAvailable(): Boolean = freq >= Freq.DAILY.value && freq <= Freq.YEARLY.value

    fun repeatByUntil(): Boolean = !until.isNullOrEmpty()

    fun repeatByCount(): Boolean = count > 0

    /** True when other is this rule with only its end (until or count) changed. */
    fun isOnlyChangedRepeatEndStyle(other: RecurrenceRule): Boolean =
        this != other && copy(until = other.until, count = other.count) == other

    fun skipHolidays(): Boolean = extraValue()?.skipHolidays == true

    fun skipWeekends(): Boolean = extraValue()?.skipWeekends == true

    /** The RRULE text to store, or "" when the rule does not repeat. */
    fun formatRuleStr(): String = if (ruleAvailable()) toRecurrence() else ""

    /**
     * The RRULE text: FREQ, UNTIL or COUNT, INTERVAL, WKST, BYDAY, BYMONTHDAY, then the other parts
     * as they were read.
     */
    fun toRecurrence(): String {
        val parts = ArrayList<String>()
        Freq.of(freq)?.let { parts.add("FREQ=" + it.name) }
        if (!until.isNullOrEmpty()) {
            parts.add("UNTIL=$until")
        } else if (count > 0) {
            parts.add("COUNT=$count")
        }
        parts.add("INTERVAL=" + interval.coerceAtLeast(1))
        if (!wkst.isNullOrEmpty()) parts.add("WKST=$wkst")
        if (byday.isNotEmpty()) parts.add("BYDAY=" + byday.joinToString(","))
        if (bymonthday.isNotEmpty()) parts.add("BYMONTHDAY=" + bymonthday.joinToString(","))
        parts.addAll(otherParts)
        return parts.joinToString(";")
    }

    /**
     * Sets the rule from a repeat picker style and its extra (the custom repeat JSON). UNTIL and COUNT
     * stay; style 0 clears the rule.
     */
    fun setRepeatStyle(oldStyle: Int, extra: String?) {
        repeatExtra = extra
        interval = 1
        byday = emptyList()
        bymonthday = emptyList()
        repeatStyle = ScheduleConstant.EventRepeatStyle.RFC5545
        when (oldStyle) {
            1 -> freq = Freq.DAILY.value
            2 -> freq = Freq.WEEKLY.value
            3 -> freq = Freq.MONTHLY.value
            4 -> freq = Freq.YEARLY.value
            5 -> {
                // Monday to Friday; the holidays and the worked weekend days come with the style.
                freq = Freq.WEEKLY.value
                byday = WORKDAYS
                repeatStyle = ScheduleConstant.EventRepeatStyle.WORKDAYS
            }
            6 -> {
                val value = parseRepeatValue(extra)
                interval = value.interval.coerceAtLeast(1)
                when (value.dateUnit) {
                    0 -> freq = Freq.DAILY.value
                    2 -> {
                        freq = Freq.MONTHLY.value
                        // 32 stands for the last day of the month.
                        bymonthday = value.days.sorted().map { if (it == 32) -1 else it }
                    }
                    else -> {
                        freq = Freq.WEEKLY.value
                        byday = value.days.map { it % 7 }.distinct().sorted().map { WEEKDAYS[it] }
                    }
                }
            }
            7 -> {
                freq = Freq.YEARLY.value
                repeatStyle = ScheduleConstant.EventRepeatStyle.LUNAR_YEAR
            }
            else -> {
                freq = 0
                until = null
                count = 0
                repeatExtra = null
                repeatStyle = ScheduleConstant.EventRepeatStyle.UN_SET
            }
        }
    }

    /** The repeat picker style of this rule (see the class comment). */
    fun getOldRepeatStyle(): Int {
        if (!ruleAvailable()) return 0
        when (repeatStyle) {
            ScheduleConstant.EventRepeatStyle.WORKDAYS -> return 5
            ScheduleConstant.EventRepeatStyle.LUNAR_YEAR -> return 7
        }
        // Any modifier makes the rule a custom one, for example DAILY with interval 2.
        if (skipHolidays() || skipWeekends() || !repeatExtra.isNullOrEmpty() || interval > 1
            || byday.isNotEmpty() || bymonthday.isNotEmpty()
        ) {
            return 6
        }
        return when (freq) {
            Freq.DAILY.value -> 1
            Freq.WEEKLY.value -> 2
            Freq.MONTHLY.value -> 3
            Freq.YEARLY.value -> 4
            else -> 6
        }
    }

    /**
     * The custom repeat value for the picker when the rule is a custom one, else null. Unit, interval
     * and days come from the RRULE; the skip flags from the repeat extra.
     */
    fun getOldCustomRepeatValue(): CustomRepeatValue? {
        if (getOldRepeatStyle() != 6) return null
        val extra = extraValue()
        val value = CustomRepeatValue(
            skipHolidays = extra?.skipHolidays == true,
            skipWeekends = extra?.skipWeekends == true,
            interval = interval.coerceAtLeast(1)
        )
        when (freq) {
            Freq.DAILY.value -> value.dateUnit = 0
            Freq.MONTHLY.value -> {
                value.dateUnit = 2
                bymonthday.forEach { value.days.add(if (it == -1) 32 else it) }
            }
            else -> {
                value.dateUnit = 1
                byday.forEach { day ->
                    val index = WEEKDAYS.indexOf(day.takeLast(2))
                    if (index >= 0) value.days.add(index)
                }
            }
        }
        return value
    }

    /**
     * The repeat text shown for the rule. For a custom rule without days, the weekday or day of
     * month of [startTime] (or of the rule's own start when null) is shown.
     */
    fun getOldRepeatStyleStr(startTime: Long?): String {
        val context = Evernote.getAppContext()
        return when (getOldRepeatStyle()) {
            1 -> context.getString(R.string.task_repeat_day)
            2 -> context.getString(R.string.task_repeat_week)
            3 -> context.getString(R.string.task_repeat_month)
            4 -> context.getString(R.string.task_repeat_year)
            5 -> context.getString(R.string.task_repeat_workday)
            7 -> context.getString(R.string.task_repeat_lunar_year)
            6 -> {
                val value = getOldCustomRepeatValue()!!
                val start = startTime ?: this.startTime
                if (value.days.isEmpty() && start > 0 && value.dateUnit != 0) {
                    val calendar = Calendar.getInstance().apply { timeInMillis = start }
                    value.days.add(
                        if (value.dateUnit == 2) calendar[Calendar.DAY_OF_MONTH]
                        else calendar[Calendar.DAY_OF_WEEK] - 1
                    )
                }
                context.formatRepeatText(value)
            }
            else -> context.getString(R.string.task_repeat_null)
        }
    }

    /** The end text: forever, the end date, or the number of occurrences. */
    fun getRepeatEndStyleStr(): String {
        val context = Evernote.getAppContext()
        return when (repeatEndStyle) {
            1 -> formatEndDate(context, repeatEndValue)
            2 -> context.getString(R.string.task_repeat_end_times, count)
            else -> context.getString(R.string.task_repeat_end_forever)
        }
    }

    private fun extraValue(): CustomRepeatValue? =
        repeatExtra?.takeIf { it.isNotEmpty() }?.let { parseRepeatValue(it) }

    companion object {
        /** Index 0 to 6 as the custom repeat days store them: Sunday to Saturday. */
        private val WEEKDAYS = listOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")
        private val WORKDAYS = listOf("MO", "TU", "WE", "TH", "FR")

        /**
         * Reads an RRULE (with or without the "RRULE:" prefix). Null or empty text gives a rule that
         * does not repeat; unknown parts are kept.
         */
        fun buildRule(
            rrule: String?,
            repeatExtra: String? = null,
            repeatStyle: Int = ScheduleConstant.EventRepeatStyle.RFC5545
        ): RecurrenceRule {
            val rule = RecurrenceRule(repeatExtra = repeatExtra, repeatStyle = repeatStyle)
            val text = rrule?.trim()?.removePrefix("RRULE:") ?: return rule
            val others = ArrayList<String>()
            for (part in text.split(';')) {
                if (part.isBlank()) continue
                val key = part.substringBefore('=').trim().uppercase(Locale.ROOT)
                val value = part.substringAfter('=', "").trim()
                when (key) {
                    "FREQ" -> rule.freq = runCatching { Freq.valueOf(value.uppercase(Locale.ROOT)).value }.getOrDefault(0)
                    "UNTIL" -> rule.until = value
                    "COUNT" -> rule.count = value.toIntOrNull() ?: 0
                    "INTERVAL" -> rule.interval = value.toIntOrNull()?.coerceAtLeast(1) ?: 1
                    "WKST" -> rule.wkst = value
                    "BYDAY" -> rule.byday = value.split(',').map { it.trim().uppercase(Locale.ROOT) }.filter { it.isNotEmpty() }
                    "BYMONTHDAY" -> rule.bymonthday = value.split(',').mapNotNull { it.trim().toIntOrNull() }
                    else -> others.add(part.trim())
                }
            }
            rule.otherParts = others
            return rule
        }

        /**
         * UNTIL as milliseconds: a date (yyyyMMdd) is local midnight, a time ending in Z is UTC, other
         * times are local. Unreadable text gives 0.
         */
        private fun parseUntilMillis(until: String?): Long {
            if (until.isNullOrEmpty()) return 0L
            val utc = until.endsWith("Z")
            val pattern = when {
                until.length == 8 -> "yyyyMMdd"
                utc -> "yyyyMMdd'T'HHmmss'Z'"
                else -> "yyyyMMdd'T'HHmmss"
            }
            val format = SimpleDateFormat(pattern, Locale.US)
            if (utc) format.timeZone = TimeZone.getTimeZone("UTC")
            return try {
                format.parse(until)?.time ?: 0L
            } catch (e: ParseException) {
                0L
            }
        }
    }
}
