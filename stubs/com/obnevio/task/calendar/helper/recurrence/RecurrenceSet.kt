// Stand-in for the recurrence set that the app bundles under this package (from the AOSP calendar common library): the
// RRULE, RDATE, EXRULE and EXDATE texts of an event, parsed. Several rules or date lines are separated by newlines; a date
// line is "TZID=zone:" or "VALUE=DATE:" followed by comma-separated RFC 2445 values.
package com.obnevio.task.calendar.helper.recurrence

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

class RecurrenceSet(rrule: String?, rdate: String?, exrule: String?, exdate: String?) {

    /** One RRULE or EXRULE. until is the UNTIL text as written; count 0 means no COUNT. */
    class Rule(
        val freq: String,
        val interval: Int,
        val count: Int,
        val until: String?,
        val byday: List<String>,
        val bymonthday: List<Int>,
        val bymonth: List<Int>,
        val wkst: String?
    )

    /** The RRULEs. */
    var entries: List<Rule>? = parseRules(rrule)

    var rdates: LongArray? = parse(rdate).takeIf { it.isNotEmpty() }

    var exrules: List<Rule>? = parseRules(exrule)

    var exdates: LongArray? = parse(exdate).takeIf { it.isNotEmpty() }

    /** Holiday dates (a date line as for EXDATE) whose occurrences are left out, as EXDATE ones are. */
    var holidayDates: LongArray? = null

    fun setHolidayText(text: String?) {
        holidayDates = parse(text).takeIf { it.isNotEmpty() }
    }

    companion object {
        private val DATE = DateTimeFormatter.ofPattern("yyyyMMdd")
        private val DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")

        /**
         * The instants of one or more date lines. A value ending in Z is UTC, a date is midnight; both are read in the
         * line's TZID zone, else in the default zone. Empty text gives an empty array.
         */
        fun parse(text: String?): LongArray {
            if (text.isNullOrBlank()) return LongArray(0)
            val result = ArrayList<Long>()
            for (rawLine in text.split('\n')) {
                var line = rawLine.trim()
                if (line.isEmpty()) continue
                var zone = ZoneId.of(TimeZone.getDefault().id)
                if (line.startsWith("VALUE=DATE:")) {
                    line = line.removePrefix("VALUE=DATE:")
                } else if (line.startsWith("TZID=")) {
                    val colon = line.indexOf(':')
                    zone = ZoneId.of(line.substring(5, colon))
                    line = line.substring(colon + 1)
                }
                for (value in line.split(',')) {
                    val v = value.trim()
                    if (v.isEmpty()) continue
                    result.add(
                        when {
                            v.length == 8 -> LocalDate.parse(v, DATE).atStartOfDay(zone).toInstant().toEpochMilli()
                            v.endsWith("Z") -> LocalDateTime.parse(v.removeSuffix("Z"), DATE_TIME)
                                .toInstant(ZoneOffset.UTC).toEpochMilli()
                            else -> LocalDateTime.parse(v, DATE_TIME).atZone(zone).toInstant().toEpochMilli()
                        }
                    )
                }
            }
            return result.toLongArray()
        }

        private fun parseRules(text: String?): List<Rule>? {
            if (text.isNullOrBlank()) return null
            val rules = text.split('\n').map { it.trim().removePrefix("RRULE:").removePrefix("EXRULE:") }
                .filter { it.isNotEmpty() }.map { parseRule(it) }
            return rules.takeIf { it.isNotEmpty() }
        }

        /** Reads FREQ, INTERVAL, COUNT, UNTIL, BYDAY, BYMONTHDAY, BYMONTH and WKST; FREQ is required. */
        fun parseRule(text: String): Rule {
            val parts = HashMap<String, String>()
            for (part in text.split(';')) {
                if (part.isBlank()) continue
                parts[part.substringBefore('=').trim().uppercase(Locale.ROOT)] = part.substringAfter('=', "").trim()
            }
            val freq = parts["FREQ"]?.uppercase(Locale.ROOT)
                ?: throw IllegalArgumentException("RRULE without FREQ: $text")
            return Rule(
                freq = freq,
                interval = parts["INTERVAL"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1,
                count = parts["COUNT"]?.toIntOrNull() ?: 0,
                until = parts["UNTIL"]?.takeIf { it.isNotEmpty() },
                byday = parts["BYDAY"]?.split(',')?.map { it.trim().uppercase(Locale.ROOT) }?.filter { it.isNotEmpty() }
                    ?: emptyList(),
                bymonthday = parts["BYMONTHDAY"]?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList(),
                bymonth = parts["BYMONTH"]?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList(),
                wkst = parts["WKST"]
            )
        }
    }
}
