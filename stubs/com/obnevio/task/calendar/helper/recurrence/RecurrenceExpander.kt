// Stand-in for the recurrence expander that the app bundles under this package (the recurrence processor of the AOSP
// calendar common library): turns a start time and a RecurrenceSet into the instants of its occurrences.
// RRULEs with FREQ DAILY, WEEKLY, MONTHLY or YEARLY and INTERVAL, COUNT, UNTIL, BYDAY (with ordinals in monthly and
// yearly rules), BYMONTHDAY (negative from the month's end), BYMONTH and WKST are expanded; the start is the first
// occurrence. RDATEs are added; EXRULE, EXDATE and holiday occurrences are left out.
package com.obnevio.task.calendar.helper.recurrence

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters

class RecurrenceExpander {

    /**
     * The sorted instants of the set's occurrences from [rangeStart] on, up to [rangeEnd] included; a rangeEnd of 0 or
     * less leaves the range open. A rule without COUNT or UNTIL is then expanded for [OPEN_RANGE_YEARS] years.
     */
    fun expand(dtstart: RecurrenceIdBuilder, set: RecurrenceSet?, rangeStart: Long, rangeEnd: Long): LongArray {
        if (set == null) return LongArray(0)
        val end = if (rangeEnd > 0) rangeEnd else Long.MAX_VALUE
        val result = sortedSetOf<Long>()
        set.entries?.forEach { rule -> result.addAll(expandRule(dtstart, rule, end)) }
        set.rdates?.forEach { if (it <= end) result.add(it) }
        val last = result.lastOrNull() ?: return LongArray(0)
        set.exrules?.forEach { rule -> result.removeAll(expandRule(dtstart, rule, last, exclusion = true).toSet()) }
        set.exdates?.forEach { result.remove(it) }
        set.holidayDates?.forEach { result.remove(it) }
        return result.filter { it >= rangeStart }.toLongArray()
    }

    /** The last occurrence, or -1 when a rule has neither COUNT nor UNTIL or the set has no occurrence. */
    fun lastOccurrence(dtstart: RecurrenceIdBuilder, set: RecurrenceSet): Long {
        if (set.entries?.any { it.count <= 0 && it.until == null } == true) return -1L
        return expand(dtstart, set, Long.MIN_VALUE, -1L).lastOrNull() ?: -1L
    }

    /**
     * The occurrences of one rule up to [end]. An RRULE's first occurrence is the start; an EXRULE ([exclusion]) gives
     * only the dates that match it, the start included when it does.
     */
    private fun expandRule(
        dtstart: RecurrenceIdBuilder,
        rule: RecurrenceSet.Rule,
        end: Long,
        exclusion: Boolean = false
    ): List<Long> {
        val zone = dtstart.zone()
        val start = Instant.ofEpochMilli(dtstart.toMillis()).atZone(zone)
        val allDay = dtstart.isAllDay()
        val time = if (allDay) LocalTime.MIDNIGHT else start.toLocalTime()
        val untilCheck = untilTest(rule.until, zone)
        val bounded = rule.count > 0 || rule.until != null || end != Long.MAX_VALUE
        val lastYear = start.year + if (bounded) MAX_RULE_YEARS else OPEN_RANGE_YEARS
        val out = ArrayList<Long>()
        var emitted = 0
        fun take(at: ZonedDateTime): Boolean {
            val millis = at.toInstant().toEpochMilli()
            if (!untilCheck(at) || millis > end) return false
            out.add(millis)
            emitted++
            return rule.count <= 0 || emitted < rule.count
        }
        if (!exclusion && !take(start)) return out
        val base = start.toLocalDate()
        var period = 0L
        while (true) {
            val dates = periodDates(rule, base, period * rule.interval) ?: break
            for (date in dates) {
                if (date.year > lastYear) return out
                val at = date.atTime(time).atZone(zone)
                if (if (exclusion) at.isBefore(start) else !at.isAfter(start)) continue
                if (!take(at)) return out
            }
            period++
        }
        return out
    }

    /** The dates of the period [offset] periods after the one of [base], in order; null past the year limit. */
    private fun periodDates(rule: RecurrenceSet.Rule, base: LocalDate, offset: Long): List<LocalDate>? {
        val weekdays = rule.byday.map { parseDay(it) }
        return when (rule.freq) {
            "DAILY" -> {
                val date = base.plusDays(offset)
                if (date.year > base.year + MAX_RULE_YEARS) null
                else listOf(date).filter { d ->
                    (rule.bymonth.isEmpty() || d.monthValue in rule.bymonth) &&
                        (rule.bymonthday.isEmpty() || rule.bymonthday.any { monthDay(YearMonth.from(d), it) == d.dayOfMonth }) &&
                        (weekdays.isEmpty() || weekdays.any { it.second == d.dayOfWeek })
                }
            }
            "WEEKLY" -> {
                val weekStart = base.with(TemporalAdjusters.previousOrSame(parseWeekday(rule.wkst ?: "MO")))
                    .plusWeeks(offset)
                if (weekStart.year > base.year + MAX_RULE_YEARS) null
                else {
                    val days = if (weekdays.isEmpty()) listOf(base.dayOfWeek) else weekdays.map { it.second }
                    (0L until 7L).map { weekStart.plusDays(it) }
                        .filter { it.dayOfWeek in days && (rule.bymonth.isEmpty() || it.monthValue in rule.bymonth) }
                }
            }
            "MONTHLY" -> {
                val month = YearMonth.from(base).plusMonths(offset)
                if (month.year > base.year + MAX_RULE_YEARS) null
                else if (rule.bymonth.isNotEmpty() && month.monthValue !in rule.bymonth) emptyList()
                else monthDates(rule, month, base, weekdays)
            }
            "YEARLY" -> {
                val year = base.year + offset
                if (year > base.year + MAX_RULE_YEARS) null
                else {
                    val months = if (rule.bymonth.isEmpty()) listOf(base.monthValue) else rule.bymonth.sorted()
                    months.flatMap { monthDates(rule, YearMonth.of(year.toInt(), it), base, weekdays) }
                }
            }
            else -> throw IllegalArgumentException("Unsupported FREQ ${rule.freq}")
        }
    }

    /** The dates of one month: by BYMONTHDAY and/or BYDAY, else the base's day of the month if the month has it. */
    private fun monthDates(
        rule: RecurrenceSet.Rule,
        month: YearMonth,
        base: LocalDate,
        weekdays: List<Pair<Int, DayOfWeek>>
    ): List<LocalDate> {
        val byMonthDay = rule.bymonthday.mapNotNull { monthDay(month, it) }.toSet()
        val byDay = weekdays.flatMap { (ordinal, day) ->
            val all = (1..month.lengthOfMonth()).filter { month.atDay(it).dayOfWeek == day }
            when {
                ordinal == 0 -> all
                ordinal > 0 -> listOfNotNull(all.getOrNull(ordinal - 1))
                else -> listOfNotNull(all.getOrNull(all.size + ordinal))
            }
        }.toSet()
        val days = when {
            byMonthDay.isNotEmpty() && byDay.isNotEmpty() -> byMonthDay.intersect(byDay)
            byMonthDay.isNotEmpty() -> byMonthDay
            byDay.isNotEmpty() -> byDay
            rule.bymonthday.isNotEmpty() || weekdays.isNotEmpty() -> emptySet()
            base.dayOfMonth <= month.lengthOfMonth() -> setOf(base.dayOfMonth)
            else -> emptySet()
        }
        return days.sorted().map { month.atDay(it) }
    }

    /** BYMONTHDAY value to a day of the month (-1 is the last day); null when the month has no such day. */
    private fun monthDay(month: YearMonth, value: Int): Int? {
        val day = if (value < 0) month.lengthOfMonth() + 1 + value else value
        return day.takeIf { it in 1..month.lengthOfMonth() }
    }

    /** "MO", "2TU" or "-1FR" to (ordinal, weekday); ordinal 0 means every such weekday. */
    private fun parseDay(text: String): Pair<Int, DayOfWeek> {
        val name = text.takeLast(2)
        val ordinal = text.dropLast(2).removePrefix("+").toIntOrNull() ?: 0
        return ordinal to parseWeekday(name)
    }

    private fun parseWeekday(name: String): DayOfWeek = when (name.uppercase()) {
        "MO" -> DayOfWeek.MONDAY
        "TU" -> DayOfWeek.TUESDAY
        "WE" -> DayOfWeek.WEDNESDAY
        "TH" -> DayOfWeek.THURSDAY
        "FR" -> DayOfWeek.FRIDAY
        "SA" -> DayOfWeek.SATURDAY
        "SU" -> DayOfWeek.SUNDAY
        else -> throw IllegalArgumentException("Not a weekday: $name")
    }

    /** Whether an occurrence is not after UNTIL: a date-only UNTIL includes its whole day. */
    private fun untilTest(until: String?, zone: ZoneId): (ZonedDateTime) -> Boolean {
        if (until.isNullOrEmpty()) return { true }
        val limit = RecurrenceIdBuilder(zone.id)
        limit.parse(until)
        if (limit.isAllDay()) {
            val lastDate = LocalDate.of(limit.year, limit.month + 1, limit.day)
            return { !it.toLocalDate().isAfter(lastDate) }
        }
        val untilMillis = limit.toMillis()
        return { it.toInstant().toEpochMilli() <= untilMillis }
    }

    companion object {
        /** Years a rule without COUNT or UNTIL is expanded when the range is open. */
        const val OPEN_RANGE_YEARS = 100
        /** Years after which a bounded rule that has not ended (for example one matching no date) stops. */
        const val MAX_RULE_YEARS = 1000
    }
}
