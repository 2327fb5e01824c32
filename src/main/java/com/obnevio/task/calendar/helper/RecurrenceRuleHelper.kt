/*
 * Turns a task rule or schedule event into a RecurrenceSet, expands it into occurrence timestamps,
 * and keeps its EXDATE text up to date. Building a set merges several inputs: the stored
 * RRULE/RDATE/EXRULE/EXDATE texts, a weekly Saturday/Sunday EXRULE when weekends are skipped, and
 * holiday day lists from HolidayTextSource given the series' start time. Expansion runs on
 * Dispatchers.Default through RecurrenceIdBuilder and RecurrenceExpander, then filters the results
 * to the requested window. Lunar yearly repeats skip all of this and go straight to LunarExt. The
 * object holds no state, and most entry points catch failures and return an empty array, 0, "" or
 * an unchanged field.
 */
package com.obnevio.task.calendar.helper

import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.common.LunarExt
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.isLunarYearlyRepeat
import com.obnevio.task.calendar.helper.recurrence.RecurrenceExpander
import com.obnevio.task.calendar.helper.recurrence.RecurrenceIdBuilder
import com.obnevio.task.calendar.helper.recurrence.RecurrenceSet
import com.obnevio.task.util.HolidayTextSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * 重复规则工具类
 * 负责日程/任务重复规则的解析、展开、更新 EXDATE、格式化等
 */
object RecurrenceRuleHelper {

    /**
     * 节假日日期拼接为 TZID 日期列表（用于排除）
     */
    private fun holidayExclusionText(timezone: String?, startTimeText: String?): String {
        // joinTzidDates appends the start time to each holiday day and wraps them all in one TZID
        // list. An empty source gives "", which means no holiday exclusion.
        return joinTzidDates(HolidayTextSource.HolidayDates.holidayDates(), timezone, startTimeText)
    }

    /**
     * 额外日期拼接为 TZID 日期列表（用于 RDATE）
     */
    private fun holidayRecurrenceText(timezone: String?, startTimeText: String?): String {
        // Joins the dates the same way as holidayExclusionText but reads extraDates. Style 2 rules
        // append the result to their RDATE text.
        return joinTzidDates(HolidayTextSource.HolidayDates.extraDates(), timezone, startTimeText)
    }

    /**
     * 从 TaskRule 构建 RecurrenceSet
     */
    private suspend fun initRecurrenceSet(rule: TaskRule): RecurrenceSet? {
        // Any exception while building, such as a bad time zone or a formatting failure, turns
        // into null. Callers treat null as having no occurrences.
        return runCatching<RecurrenceSet?> {
            // Without rfcRule there is nothing to expand, so this returns null before switching
            // dispatchers.
            val rfcRule = rule.rfcRule ?: return@runCatching null
            withContext(Dispatchers.Default) {
                // Reads the skipWeekends flag from the rfcRepeatExtra JSON. Malformed JSON or a
                // missing key yields false instead of failing the whole set.
                val useSkipWeekendsExRule = rule.rfcRepeatExtra?.takeIf { it.isNotEmpty() }?.let {
                    runCatching { JSONObject(rule.rfcRepeatExtra).optBoolean("skipWeekends", false) }.getOrDefault(false)
                } ?: false
                // Weekend skipping becomes an extra weekly EXRULE on Saturday and Sunday. Any
                // existing exrule is kept after a newline, so both exclusions apply.
                val exRule = if (useSkipWeekendsExRule) {
                    if (rule.rfcExRule.isNullOrEmpty()) "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=SA,SU" else "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=SA,SU\n${rule.rfcExRule}"
                } else {
                    rule.rfcExRule
                }
                // Holiday entries are whole days, so holidayStart supplies the HHmmss of the
                // series start, making them line up with real occurrences; all-day rules use
                // midnight. Example: a start at 09:30:00 in the rule's zone gives "093000", so
                // every holiday day gets "T093000" appended.
                val holidayStart = if (rule.isAllDay) {
                    "000000"
                } else {
                    val eventStart = rule.rfcStartDate
                    val tz = rule.rfcTimeZone
                    // When rfcTimeZone is null or empty, the device default zone is used, the same
                    // fallback that expandByRFC5545 applies.
                    val sdf = SimpleDateFormat("HHmmss").apply {
                        timeZone = TimeZone.getTimeZone(
                            if (tz.isNullOrEmpty()) TimeZone.getDefault().id else tz
                        )
                    }
                    sdf.format(eventStart)
                }
                val excludeHoliday = rule.rfcRepeatExtra?.takeIf { it.isNotEmpty() }?.let {
                    runCatching { JSONObject(rule.rfcRepeatExtra).optBoolean("skipHolidays", false) }.getOrDefault(false)
                } ?: false
                // Declared var because style 2 below overwrites it with the holiday list whether
                // or not skipHolidays is set.
                var holidayExclusion = if (excludeHoliday) holidayExclusionText(rule.rfcTimeZone, holidayStart) else ""
                var rdateText = rule.rfcRdate.stripValueDatePrefix()
                // Style 2 adds the extra dates as RDATEs and always excludes the holiday dates.
                if (rule.rfcRepeatStyle == 2) {
                    val holidayRecurrence = holidayRecurrenceText(rule.rfcTimeZone, holidayStart)
                    // Joins with a newline only when both parts are non-empty, so no blank leading
                    // entry appears.
                    rdateText = if (rdateText.isEmpty()) {
                        holidayRecurrence
                    } else {
                        "$rdateText\n$holidayRecurrence"
                    }
                    holidayExclusion = holidayExclusionText(rule.rfcTimeZone, holidayStart)
                }
                val exdateText = rule.rfcExdate.stripValueDatePrefix()
                // replace removes every occurrence of a prefix, so stripping text that was already
                // stripped or joined changes nothing more.
                RecurrenceSet(
                    rfcRule.stripRrulePrefix(),
                    rdateText.stripValueDatePrefix(),
                    exRule.stripRrulePrefix(),
                    exdateText.stripValueDatePrefix()
                ).apply {
                    // The holiday list goes through setHolidayText instead of the EXDATE argument,
                    // so the stored exdate text is not involved. It is "" when nothing is
                    // excluded.
                    setHolidayText(holidayExclusion)
                }
            }
        }.getOrNull()
    }

    /**
     * 从 ScheduleEvent 构建 RecurrenceSet
     */
    private suspend fun initRecurrenceSet(event: ScheduleEvent): RecurrenceSet? {
        // Mirrors the TaskRule builder, except that the flags come from
        // skipWeekends()/skipHolidays() and holidayStart is always formatted from eventStartTime,
        // even for all-day events.
        return runCatching<RecurrenceSet?> {
            val rrule = event.rrule ?: return@runCatching null
            withContext(Dispatchers.Default) {
                // Uses the same Saturday/Sunday EXRULE merge as the TaskRule variant.
                val exRule = if (event.skipWeekends()) {
                    if (event.exrule.isNullOrEmpty()) "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=SA,SU" else "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=SA,SU\n${event.exrule}"
                } else {
                    event.exrule
                }
                val eventStart = event.eventStartTime
                val tz = event.timeZone
                val sdf = SimpleDateFormat("HHmmss").apply {
                    timeZone = TimeZone.getTimeZone(
                        if (tz.isNullOrEmpty()) TimeZone.getDefault().id else tz
                    )
                }
                val holidayStart = sdf.format(eventStart)
                var holidayExclusion = if (event.skipHolidays()) holidayExclusionText(event.timeZone, holidayStart) else ""
                var rdateText = event.rdate.stripValueDatePrefix()
                if (event.repeatStyle == 2) {
                    val holidayRecurrence = holidayRecurrenceText(event.timeZone, holidayStart)
                    rdateText = if (rdateText.isEmpty()) {
                        holidayRecurrence
                    } else {
                        "$rdateText\n$holidayRecurrence"
                    }
                    holidayExclusion = holidayExclusionText(event.timeZone, holidayStart)
                }
                val exdateText = event.exdate.stripValueDatePrefix()
                RecurrenceSet(
                    rrule.stripRrulePrefix(),
                    rdateText.stripValueDatePrefix(),
                    exRule.stripRrulePrefix(),
                    exdateText.stripValueDatePrefix()
                ).apply {
                    setHolidayText(holidayExclusion)
                }
            }
        }.getOrNull()
    }

    private fun addValueDatePrefix(text: String): String {
        // Text that already carries the prefix is returned unchanged, so repeated calls never
        // stack prefixes.
        return if (text.startsWith("VALUE=DATE:")) text
        else "VALUE=DATE:$text"
    }

    /**
     * 给任务规则添加需要忽略的任务发生日时间戳
     */
    fun addRfcExdates(rule: TaskRule, timeStamp: List<Long>) {
        // Failures are swallowed; rfcExdate keeps its old value if parsing or formatting throws
        // before the assignment.
        runCatching {
            // An empty list returns early and leaves the existing text untouched, without
            // reformatting it.
            if (timeStamp.isEmpty()) return@runCatching
            // The set merges existing and new timestamps and drops duplicates. Sorting then gives
            // ascending order. Example: existing [t2] plus new [t1, t2] becomes "t1,t2" once
            // formatted.
            val res = mutableSetOf<Long>().apply {
                addAll(rule.rfcExdate.stripValueDatePrefix().parseDates().toList())
                addAll(timeStamp)
            }
            // formatRfc2445 writes all-day values as dates and all other values in UTC.
            val resultExdate = joinStrings(res.sorted().map { formatRfc2445(it, rule.isAllDay) })
            // All-day lists get a single VALUE=DATE: prefix. An empty result stores null instead
            // of "".
            rule.rfcExdate = if (resultExdate.isNotEmpty()) {
                if (rule.isAllDay) addValueDatePrefix(resultExdate) else resultExdate
            } else null
        }
    }

    /**
     * 给日程添加需要忽略的发生时间戳
     */
    fun addExdates(event: ScheduleEvent, curMills: List<Long>) {
        // Works like addRfcExdates but on event.exdate, with event.allDay choosing the format.
        runCatching {
            if (curMills.isEmpty()) return@runCatching
            val res = mutableSetOf<Long>().apply {
                addAll(event.exdate.stripValueDatePrefix().parseDates().toList())
                addAll(curMills)
            }
            val resultExdate = joinStrings(res.sorted().map { formatRfc2445(it, event.allDay) })
            event.exdate = if (resultExdate.isNotEmpty()) {
                if (event.allDay) addValueDatePrefix(resultExdate) else resultExdate
            } else null
        }
    }

    /**
     * 给日程添加需要忽略的发生时间戳
     */
    fun addExdateMillis(event: ScheduleEvent, vararg times: Long) {
        // Passing zero times does nothing, because addExdates returns early on an empty list.
        addExdates(event, times.toList())
    }

    /**
     * 展开日程在指定范围内的发生时间戳
     *
     * @param event      事件
     * @param rangeStart 展开起点（通常是当天）
     * @param rangeEnd   展开终点（通常是未来)
     * @return 发生时间戳数组
     */
    suspend fun expand(event: ScheduleEvent, rangeStart: Long, rangeEnd: Long): Array<Long> {
        // Any failure during expansion yields an empty array.
        return runCatching {
            // Lunar yearly repeats are handled entirely by LunarExt with the raw exdate, bypassing
            // the recurrence set and holiday handling. The return exits expand directly, because
            // runCatching is inline.
            if (event.isLunarYearlyRepeat()) {
                return LunarExt.expand(
                    event.rrule,
                    event.eventStartTime,
                    rangeStart,
                    rangeEnd,
                    event.timeZone,
                    event.allDay,
                    event.exdate
                )
            }
            // A null set (no rrule, or the build failed) gives an empty array.
            val recurrenceSet = initRecurrenceSet(event)
                ?: return@runCatching emptyArray()
            val occurrences = expandByRFC5545(
                event.eventStartTime,
                rangeStart,
                rangeEnd,
                event.timeZone,
                event.allDay,
                recurrenceSet
            )
            // Style 2 RDATEs can fall after the RRULE's own end. When the rule is bounded by COUNT
            // or UNTIL, occurrences later than the last occurrence of the bare rrule are dropped.
            if (event.repeatStyle == 2) {
                val rule = RecurrenceRule.buildRule(event.rrule, event.repeatExtra, event.repeatStyle)
                if (rule.count > 0 || !rule.until.isNullOrEmpty()) {
                    // getLastOccurrence returns 0L on failure, and then no occurrence passes this
                    // filter.
                    val lastOccurrence = getLastOccurrence(
                        event.rrule, event.eventStartTime, event.timeZone, event.allDay
                    )
                    occurrences.filter { it <= lastOccurrence }.toTypedArray()
                } else {
                    occurrences
                }
            } else {
                occurrences
            }
        }.getOrElse {
            emptyArray()
        }
    }

    /**
     * 通用重复规则展开
     */
    suspend fun expandByRRule(
        rrule: String?,
        dtstartMs: Long,
        timezone: String?,
        isAllDay: Boolean = false,
        rangeEnd: Long = -1L
    ): Array<Long> {
        // dtstartMs also serves as the range start. With the default rangeEnd of -1, the final
        // filter in expandByRFC5545 has no upper bound.
        if (rrule.isNullOrEmpty()) return emptyArray()
        // Only the RRULE is given, and it is passed as is, without stripRrulePrefix.
        val recurrenceSet = RecurrenceSet(rrule, null, null, null)
        return expandByRFC5545(dtstartMs, dtstartMs, rangeEnd, timezone, isAllDay, recurrenceSet)
    }

    /**
     * 任务：可修改 dtstart 时
     * @param rule 任务规则
     * @param virtualDtStart 虚拟开始时间
     * @param oldDtStart 原始开始时间
     * @param rangeEnd 展开终点（通常是未来)
     */
    suspend fun expandWithDtStart(
        rule: TaskRule,
        virtualDtStart: Long,
        oldDtStart: Long,
        rangeEnd: Long = -1L
    ): Array<Long> {
        return runCatching {
            // virtualDtStart anchors the expansion, while oldDtStart becomes the lower bound of
            // the range.
            var dtstartOccurrence: Long = virtualDtStart
            var dtstartMs: Long = oldDtStart
            // For all-day rules, both values are cut to local midnight in the default calendar
            // zone, so date-only occurrences compare on whole days. Example: 15:20 becomes 00:00
            // of the same day.
            if (rule.isAllDay) {
                // 取开始发生时刻
                val calendarStart = Calendar.getInstance()
                calendarStart.timeInMillis = virtualDtStart
                calendarStart[Calendar.HOUR_OF_DAY] = 0
                calendarStart[Calendar.MINUTE] = 0
                calendarStart[Calendar.SECOND] = 0
                calendarStart[Calendar.MILLISECOND] = 0
                dtstartOccurrence = calendarStart.timeInMillis
                // 取原开始时刻
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = oldDtStart
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                dtstartMs = calendar.timeInMillis
            }
            // The lunar path receives the truncated anchor and range start in that order, together
            // with the raw rfcExdate.
            if (rule.isLunarYearlyRepeat()) {
                return LunarExt.expand(
                    rule.rfcRule,
                    dtstartOccurrence,
                    dtstartMs,
                    rangeEnd,
                    rule.rfcTimeZone,
                    rule.isAllDay,
                    rule.rfcExdate
                )
            }
            val recurrenceSet = initRecurrenceSet(rule)
                ?: return@runCatching emptyArray()
            // dtstartOccurrence is passed as dtstart and dtstartMs as rangeStart, matching the
            // lunar call above.
            val occurrence = expandByRFC5545(
                dtstartOccurrence,
                dtstartMs,
                rangeEnd,
                rule.rfcTimeZone,
                rule.isAllDay,
                recurrenceSet
            )
            // Only style 2 needs the COUNT/UNTIL adjustment below.
            if (rule.rfcRepeatStyle != 2) {
                return@runCatching occurrence
            }
            val taskRule = RecurrenceRule.buildRule(rule.rfcRule, rule.rfcRepeatExtra, rule.rfcRepeatStyle)
            // Exdates inside the window use up part of the COUNT. When isRAfO is true (rangeEnd at
            // or after oldDtStart), exdates in [dtstartMs, rangeEnd) are counted; otherwise,
            // including the default -1, every exdate at or after dtstartMs is counted. Example:
            // COUNT=5 with two counted exdates leaves 3. The result is clamped at 0, and 0 returns
            // an empty array.
            val exceptionDate = rule.rfcExdate.parseDates()
            if (exceptionDate.isNotEmpty()) {
                var exdateCount = 0
                val isRAfO = rangeEnd >= oldDtStart
                for (exdate in exceptionDate) {
                    val isApply = if (isRAfO) {
                        dtstartMs <= exdate && exdate < rangeEnd
                    } else {
                        exdate >= dtstartMs
                    }
                    if (isApply) {
                        ++exdateCount
                    }
                }
                if (taskRule.repeatByCount()) {
                    val count = taskRule.count - exdateCount
                    taskRule.count = if (count < 0) 0 else count
                    if (taskRule.count == 0) {
                        return@runCatching emptyArray()
                    }
                }
            }
            // COUNT keeps the first count occurrences. UNTIL filters against the last occurrence
            // of the bare rfcRule anchored at the untruncated virtualDtStart. Otherwise the array
            // is returned unchanged.
            if (taskRule.repeatByCount() && occurrence.size > taskRule.count) {
                occurrence.take(taskRule.count).toTypedArray()
            } else if (taskRule.repeatByUntil() && (taskRule.until != null && !taskRule.until.isNullOrEmpty())) {
                val lastOccurrence = getLastOccurrence(
                    rule.rfcRule, virtualDtStart, rule.rfcTimeZone, rule.isAllDay
                )
                occurrence.filter { it <= lastOccurrence }.toTypedArray()
            } else {
                occurrence
            }
        }.getOrElse {
            emptyArray()
        }
    }

    /**
     * 核心展开逻辑
     */
    private suspend fun expandByRFC5545(
        dtstartMs: Long,
        rangeStart: Long,
        rangeEnd: Long,
        timezone: String?,
        isAllDay: Boolean,
        recurrenceSet: RecurrenceSet?
    ): Array<Long> {
        return runCatching {
            withContext(Dispatchers.Default) {
                // A null or empty zone falls back to the device default id.
                val tz = timezone.takeIf { !it.isNullOrEmpty() } ?: TimeZone.getDefault().id
                val builder = RecurrenceIdBuilder(tz).apply {
                    setTimeMillis(dtstartMs)
                    setAllDay(isAllDay)
                }
                // Keeps occurrences at or after both dtstartMs and rangeStart. The upper bound
                // applies only when rangeEnd > rangeStart. Example: rangeStart 100 and rangeEnd 50
                // keeps everything ≥ 100.
                RecurrenceExpander().expand(builder, recurrenceSet, rangeStart, rangeEnd)
                    .filter { it >= dtstartMs && it >= rangeStart && if (rangeEnd > rangeStart) it < rangeEnd else true }
                    .toTypedArray()
            }
        }.getOrElse {
            // Errors are logged, then an empty array is returned.
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "RecurrenceRuleHelper expand error $it")
            }
            emptyArray()
        }
    }

    /**
     * 辅助方法：格式化 RFC2445 日期
     */
    private fun formatRfc2445(millis: Long, isAllDay: Boolean): String {
        // Timed values are put into UTC and switched to it before formatting, so stored EXDATE
        // text does not depend on the device zone. All-day values keep their date form.
        val builder = RecurrenceIdBuilder().apply {
            setTimeMillis(millis)
            setAllDay(isAllDay)
            if (!isAllDay) {
                setTimeZone("UTC")
                switchTimezone("UTC")
            }
        }
        return builder.format2445()
    }

    /**
     * All-day values get VALUE=DATE:; other values get TZID= with tzid, or with the default id
     * when tzid is null. Any exception returns "".
     */
    fun buildDateValue(millis: Long, isAllDay: Boolean, tzid: String?): String {
        try {
            val id = (TimeZone.getDefault()).id
            val builder = RecurrenceIdBuilder().apply {
                setTimeMillis(millis)
                setAllDay(isAllDay)
            }
            val formatDate = builder.format2445()
            return if (isAllDay) {
                "VALUE=DATE:$formatDate"
            } else {
                "TZID=${tzid ?: id}:$formatDate"
            }
        } catch (e: Throwable) {
        }
        return ""
    }

    /**
     * 获取日程的重复次数
     */
    suspend fun getEventRepeatCount(event: ScheduleEvent): Int {
        val startTime = event.eventStartTime
        // For lunar repeats the count is the size of an expansion with no end and no exdates.
        if (event.isLunarYearlyRepeat()) {
            return LunarExt.expand(
                event.rrule, startTime, startTime, -1L, event.timeZone, event.allDay, null
            ).size
        }
        val recurrenceSet = initRecurrenceSet(event) ?: return 0
        // Exdates are cleared so that excluded occurrences still count toward the total.
        recurrenceSet.exdates = null
        var repeatCount = 0
        // An entry with only COUNT adds its count. An entry with only UNTIL adds the size of a
        // full, unbounded expansion of the set. An entry with both or neither adds nothing.
        // Example: a COUNT=10 entry adds 10.
        recurrenceSet.entries?.forEach { entry ->
            if (entry.count > 0 && entry.until.isNullOrEmpty()) {
                repeatCount += entry.count
            } else if (entry.count <= 0 && !entry.until.isNullOrEmpty()) {
                val occurrences = expandByRFC5545(
                    startTime, startTime, -1L, event.timeZone, event.allDay, recurrenceSet
                )
                repeatCount += occurrences.size
            }
        }
        return repeatCount
    }

    /**
     * 获取重复集合的最后一次发生时间戳
     */
    private suspend fun getLastOccurrence(
        dtstartMs: Long,
        timezone: String?,
        isAllDay: Boolean,
        recurrenceSet: RecurrenceSet
    ): Long {
        // A failure is logged and returns 0L, which callers receive as a timestamp.
        return runCatching {
            withContext(Dispatchers.Default) {
                val tz = timezone.takeIf { !it.isNullOrEmpty() } ?: TimeZone.getDefault().id
                val rid = RecurrenceIdBuilder(tz).apply {
                    setTimeMillis(dtstartMs)
                    setAllDay(isAllDay)
                }
                RecurrenceExpander().lastOccurrence(rid, recurrenceSet)
            }
        }.getOrElse {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "RecurrenceRuleHelper getLastOccurrence fail = $it")
            }
            0L
        }
    }

    suspend fun getLastOccurrence(event: ScheduleEvent): Long {
        // Returns 0L when no set can be built.
        val recurrenceSet = initRecurrenceSet(event) ?: return 0L
        return getLastOccurrence(event.eventStartTime, event.timeZone, event.allDay, recurrenceSet)
    }

    /**
     * 根据 RRULE 字符串获取重复的最后一次发生时间
     */
    suspend fun getLastOccurrence(
        rrule: String?,
        eventStartTimeMs: Long,
        timezone: String?,
        isAllDay: Boolean = false,
        recurrenceDate: String? = null,
        exceptionRule: String? = null,
        exceptionDate: String? = null
    ): Long {
        // A null or empty rrule returns 0L. The optional RDATE, EXRULE and EXDATE texts are
        // stripped and included in the set.
        if (rrule.isNullOrEmpty()) return 0L
        return runCatching {
            val recurrenceSet = RecurrenceSet(
                rrule.stripRrulePrefix(),
                recurrenceDate.stripValueDatePrefix(),
                exceptionRule.stripRrulePrefix(),
                exceptionDate.stripValueDatePrefix()
            )
            getLastOccurrence(eventStartTimeMs, timezone, isAllDay, recurrenceSet)
        }.getOrElse {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "RecurrenceRuleHelper getLastOccurrence fail = $it")
            }
            0L
        }
    }

    /**
     * 去除 "RRULE:" 外壳
     */
    fun String?.stripRrulePrefix(): String {
        // replace removes every occurrence, not only a leading one, and null becomes "".
        return this?.replace("RRULE:", "").orEmpty()
    }

    /**
     * 去除 "VALUE=DATE:" 外壳
     */
    fun String?.stripValueDatePrefix(): String {
        return this?.replace("VALUE=DATE:", "").orEmpty()
    }

    /**
     * 按 "[_R|@]" 分割后取首段；为空或解析失败时返回默认值
     */
    fun String?.firstSegmentOrDefault(default: String): String {
        // The pattern is a character class, so it splits at any '_', 'R', '|' or '@'. Example:
        // "abc@x" gives "abc". Text starting with one of these characters gives "" as the first
        // segment.
        if (isNullOrEmpty()) return default
        return runCatching {
            val split = Pattern.compile("[_R|@]").split(this)
            split[0]
        }.getOrElse {
            default
        }
    }

    /**
     * 解析日期列表为毫秒时间戳
     */
    fun String?.parseDates(): LongArray {
        // Delegates to RecurrenceSet.parse. On failure it logs and returns an empty array.
        if (this.isNullOrEmpty()) return longArrayOf()
        return runCatching {
            RecurrenceSet.parse(this)
        }.getOrElse { e ->
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "RecurrenceRuleHelper parseRecurrenceDates error $e")
            }
            longArrayOf()
        }
    }

    /**
     * 解析：DATE/DATE-TIME → 毫秒
     */
    fun String?.parseDateTimeMillis(): Long {
        if (this.isNullOrEmpty()) return 0L
        return runCatching {
            var tmpTime = this
            var tz: String? = null
            // VALUE=DATE text loses its prefix and has no zone. TZID text is split at '=', '|' or
            // ':', so "TZID=zone:value" gives [TZID, zone, value]. Any failure returns 0L.
            if (this.startsWith("VALUE=DATE:")) {
                tmpTime = this.stripValueDatePrefix()
            } else if (this.startsWith("TZID=")) {
                val split = Pattern.compile("[=|:]").split(this)
                tmpTime = split[2]
                tz = split[1]
            }
            DateTimeUtils.parseDateString(tmpTime, tz, true)
        }.getOrElse {
            0L
        }
    }

    /**
     * DATE/DATE-TIME 字符串 → 毫秒
     */
    fun parseTimeMillis(date: String?, isAllDay: Boolean): Long {
        // Null or empty input returns 0L. For timed values, setTimeZone("UTC") is applied after
        // parse; all-day values are left as parsed.
        if (date.isNullOrEmpty()) return 0L
        val builder = RecurrenceIdBuilder().apply {
            parse(date)
            if (isAllDay) {
                // 全天事件，保持本地时间
            } else {
                setTimeZone("UTC")
            }
        }
        return builder.toMillis()
    }

    /**
     * Puts an event shown at one occurrence back at the series start startTime, keeping its duration.
     */
    fun restoreEventStartTime(event: ScheduleEvent, startTime: Long) {
        // The duration must be read before eventStartTime changes, or the end would shift by the
        // wrong amount.
        val duration = event.eventEndTime - event.eventStartTime
        event.eventStartTime = startTime
        event.eventEndTime = startTime + duration
    }

    /**
     * 从EXDATE中删除数组指定dates
     */
    fun removeExdates(event: ScheduleEvent, vararg dates: Long) {
        // The return inside this inline runCatching exits removeExdates, so an empty exdate leaves
        // the event untouched.
        runCatching {
            val exdate = event.exdate.stripValueDatePrefix()
            if (exdate.isEmpty()) return
            // Keeps the parsed dates not listed in dates, then removes duplicates, sorts and
            // reformats them. If every date is removed, exdate becomes null.
            val toLongArray = exdate.parseDates()
            val excludes = mutableListOf<Long>()
            for (date in toLongArray) {
                if (!dates.contains(date)) {
                    excludes.add(date)
                }
            }
            val resultExdate = joinStrings(excludes.distinct().sorted().map { formatRfc2445(it, event.allDay) })
            event.exdate = if (resultExdate.isNotEmpty()) {
                if (event.allDay) addValueDatePrefix(resultExdate) else resultExdate
            } else null
        }
    }

    /**
     * Only a null timezone falls back to the default, not an empty one. Example: days d1 and d2,
     * zone "UTC" and time "093000" give "TZID=UTC:d1T093000,d2T093000".
     */
    private fun joinTzidDates(dates: List<String>, timezone: String?, startTimeText: String?): String {
        if (dates.isEmpty()) return ""
        val tz = timezone ?: TimeZone.getDefault().id
        val text = dates.map { "${it}T$startTimeText" }
        return "TZID=$tz:${joinStrings(text)}"
    }

    /**
     * Joins with commas and no spaces; null items become "null".
     */
    private fun joinStrings(list: List<String?>) = list.joinToString(separator = ",")

}
