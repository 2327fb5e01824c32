/*
 * Loads tasks, schedule events and notes for a week or month range and turns them into one DayItem
 * per day, each with holiday, lunar and relative-position flags. It also sorts mixed event lists
 * and places multi-day events on grid day indexes. In loadWeekOrMonthDayItems the range start is
 * aligned to the first day of the week in month mode. loadTask merges non-repeat tasks from SQL
 * with repeat tasks from the cache helper and then colours them from their task-list rows; events
 * and notes are loaded for the same range. The days are then walked one at a time, filtering each
 * source, and the result goes to a callback.
 */
package com.obnevio.task.calendar.common

import android.database.sqlite.SQLiteDatabase
import android.text.format.DateUtils
import androidx.annotation.WorkerThread
import com.evernote.client.Account2
import com.evernote.task.model.Task
import com.evernote.task.model.TaskNote
import com.evernote.task.ui.presenter.TaskListColors
import com.evernote.util.AccountUtils.accountManager
import com.obnevio.task.calendar.helper.LunarHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.TaskCacheDataHelper
import com.obnevio.task.calendar.helper.TaskRuleExt
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.util.HolidayDates
import java.text.Collator
import java.util.Calendar
import java.util.Locale
import logging3.Timber as Logger
import taskdb.BeforeOpenTaskQueries
import text.StringDefaults

object CalendarDataLoader {
    const val TAG = "CalendarDataLoader "

    /**
     * Created on the first loadEvents call and reused by every later call.
     */
    private val scheduleEventDbHelper by lazy { ScheduleEventDbHelper() }

    /**
     * Used only as the last tie-break in sortEvents, comparing titles by Chinese-locale rules.
     * Initialization is not synchronized (LazyThreadSafetyMode.NONE).
     */
    val collator: Collator by lazy(LazyThreadSafetyMode.NONE) { Collator.getInstance(Locale.CHINA) }

    /**
     * Read from accountManager on every access, so each query uses whatever account is current at
     * that moment.
     */
    private val account: Account2
        get() = accountManager().account

    /**
     * 参与排序的事件比较时间
     */
    internal fun IEventCategory.getCompareTime(): Long {
        // Types 0 and 1 are ordered by start time; type 2 and every other type by creation time.
        return when (type) {
            0 -> startTime
            1 -> startTime
            2 -> iCreateTime
            else -> iCreateTime
        }
    }

    /**
     * 排序优先级，返回值越小优先级越高
     */
    internal fun IEventCategory.getSortPriority(): Int {
        // Type 2 comes first, then type 0, then type 1, then the rest. This is only consulted when
        // inOneDay and compare time tie in sortEvents.
        return when (type) {
            0 -> 1
            1 -> 2
            2 -> 0
            else -> 3
        }
    }

    /**
     * Has no runCatching, so a database failure propagates to loadWeekOrMonthDayItems and on to
     * its caller.
     */
    private suspend fun loadEvents(startTime: Long = 0L, endTime: Long = 0L): List<ScheduleEvent> {
        return scheduleEventDbHelper.loadEventFromDB(startTime, endTime)
    }

    private fun loadNonRepeatTasks(startTime: Long = 0L, endTime: Long = 0L): List<Task> {
        return runCatching {
            val database = account.database.readableDatabase
            // Binds the range to the query's two positional parameters, in the order start, end.
            val params = arrayOf(startTime.toString(), endTime.toString())
            val lists = mutableListOf<Task>()
            database.rawQuery(BeforeOpenTaskQueries.NON_REPEAT_TASKS_IN_RANGE, params)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val task = Task.fromCursor(cursor, true)
                    val taskNote = TaskNote.fromCursor(cursor)
                    // A note is attached only when the joined row carries a non-empty noteGuid;
                    // otherwise taskNotes is left as fromCursor set it.
                    if (taskNote?.noteGuid.isNullOrEmpty().not()) {
                        task.taskNotes = listOf(taskNote)
                    }
                    lists.add(task)
                }
            }
            // The list returned is whatever filterDeletedRuleTasks keeps, not the raw rows.
            TaskRuleExt.filterDeletedRuleTasks(lists)
        }.onFailure {
            // Failures are logged at level 3 only when that level is loggable; either way
            // getOrElse yields an empty list.
            if (Logger.isLoggable(3, null)) {
                Logger.log(
                    3,
                    null,
                    it,
                    "${TAG}\u3010TASK CALENDAR\u3011loadNonRepeatTasks from ${startTime.formatTime()} to ${endTime.formatTime()} onFailure"
                )
            }
        }.getOrElse { emptyList() }
    }

    /**
     * A cache failure is logged through logDataError and degrades to an empty list, so non-repeat
     * tasks still load.
     */
    private suspend fun loadRepeatTasks(startTime: Long = 0L, endTime: Long = 0L): List<Task> =
        kotlin.runCatching {
            TaskCacheDataHelper.loadRepeatTasks(startTime, endTime)
        }.onFailure {
            logDataError("loadRepeatTasks from ${startTime.formatTime()} to ${endTime.formatTime()} onFailure", it)
        }.getOrElse { emptyList() }

    @WorkerThread
    private fun queryTaskList(db: SQLiteDatabase, taskListGuid: String): Int {
        // The default main colour is returned when no row matches guid plus data_type=1, when the
        // stored value is 0, or when the query throws; the exception is swallowed without logging.
        var colorValue = TaskListColors.defaultColor.mainColor
        runCatching {
            db.query(
                "task",
                arrayOf("task_list_color"),
                "guid = ? AND data_type=1",
                arrayOf(taskListGuid),
                null,
                null,
                null
            )?.use {
                if (it.moveToNext()) {
                    val temp = it.getInt(0)
                    if (temp != 0) {
                        colorValue = with(TaskListColors) { temp.toArgb() }
                    }
                }
            }
        }

        return colorValue
    }

    /**
     * 无论有没拿到显示颜色, 把所有的任务都返回
     */
    suspend fun loadTask(startTime: Long = 0L, endTime: Long = 0L): List<Task> {
        // Non-repeat tasks come first, then repeat tasks. Each sub-load already catches its own
        // errors, so this catch covers the colour lookup and database access.
        return kotlin.runCatching {
            val tasks = mutableListOf<Task>().apply {
                addAll(loadNonRepeatTasks(startTime, endTime))
                addAll(loadRepeatTasks(startTime, endTime))
            }
            // Distinct ids mean each task list is queried once; for example, ten tasks spread
            // across two lists cost two queries.
            val taskListGuids = tasks.map { it.taskListId }.distinct()
            val db = accountManager().account.database.readableDatabase
            val guidListMap = taskListGuids.associateWith { queryTaskList(db, it) }
            val color = TaskListColors.defaultColor.mainColor
            tasks.forEach {
                it.displayColor = guidListMap[it.taskListId]
                    ?: color
            }

            tasks
        }.onFailure { t ->
            if (Logger.isLoggable(3, null)) {
                // Any failure drops the whole batch, even tasks that already loaded, and the
                // caller gets an empty list.
                Logger.log(3, null, null, "${TAG}loadTasks error $t")
            }
        }.getOrElse { emptyList() }
    }

    private fun sortEvents(events: List<IEventCategory>): List<IEventCategory> {
        // Items whose inOneDay is false sort before true ones. Next comes compare time with
        // all-day items moved to midnight, then type priority, then newer creation time first,
        // then title with null treated as an empty string.
        return events.sortedWith(
            compareBy<IEventCategory> { it.inOneDay() }
                .thenBy {
                    it.getCompareTime().let { time ->
                        if (it.isAllDay) {
                            // 全天事件按当天零点比较
                            Calendar.getInstance().apply {
                                // A time of 0 or less leaves the calendar at the current moment,
                                // so such an all-day item sorts at today's midnight.
                                if (time > 0L) {
                                    timeInMillis = time
                                }
                                set(Calendar.HOUR_OF_DAY, 0)
                                set(Calendar.MINUTE, 0)
                                set(Calendar.SECOND, 0)
                                set(Calendar.MILLISECOND, 0)
                            }.timeInMillis
                        } else time
                    }
                }
                .thenBy { it.getSortPriority() }
                .thenByDescending { it.iCreateTime }
                .thenComparator { e1, e2 ->
                    collator.compare(
                        StringDefaults.orDefault(e1.iTitle, ""),
                        StringDefaults.orDefault(e2.iTitle, "")
                    )
                }
        )
    }

    /**
     * 查找多天事件分片
     * @param list 事件列表
     * @param startTime 分片开始时间
     * @param days 分片持续时间(天数)
     * @return 多天事件分片 {sliceStart, sliceEnd, eventCategory}
     */
    fun findMultiDayEventSite(
        list: List<IEventCategory>, startTime: Long, days: Int = 42
    ): List<Triple<Int, Int, IEventCategory>> {
        // Each triple is (first day index, last day index, event), measured in whole days from
        // startTime. The default of 42 days matches six weeks of seven days.
        val result = mutableListOf<Triple<Int, Int, IEventCategory>>()

        // Only type 1 items that are not inOneDay are placed, in start-time order.
        list.filter { !it.inOneDay() && it.type == 1 }
            .sortedBy { it.startTime }
            .forEach {
                val eventStartTime = it.startTime
                val eventEndTime = it.endTime
                // Uses fixed 24-hour days with truncating division; an event starting 1.5 days
                // after startTime gets index 1.
                val sliceStartIndex = (if (eventStartTime <= startTime) 0 else (eventStartTime - startTime) / (24 * 60 * 60 * 1000)).toInt()
                val duration = eventEndTime - startTime
                // An end exactly on a midnight boundary belongs to the previous day. Example: an
                // end 3 days after startTime gives 3, which becomes 2, so that event's slice is
                // (1, 2).
                val sliceEndIndex = (duration / (24 * 60 * 60 * 1000)).toInt().let { day ->
                    if (duration % (24 * 60 * 60 * 1000) == 0L) {
                        kotlin.math.max(day - 1, 0)
                    } else day
                }
                if (sliceEndIndex < 0) return@forEach
                // The end index is capped at the last day (days - 1) and the start is kept at 0 or above.
                result.add(Triple(kotlin.math.max(sliceStartIndex, 0), kotlin.math.min(sliceEndIndex, days - 1), it))
            }
        return result
    }

    /**
     * 加载指定时间段内的日视图数据
     *
     * @param monthly 是否按月加载
     * @param maxWeekOfMonth 月视图时需要显示的最大周数
     * @param firstDayOfWeek 每周的第一天是周几 {@link Calendar#MONDAY}
     * @param onlyDate 是否只加载日期信息
     * @param block 完成回调
     */

    suspend fun loadWeekOrMonthDayItems(
        year: Int,
        month: Int,
        day: Int,
        monthly: Boolean = false,
        maxWeekOfMonth: Int = 6,
        firstDayOfWeek: Int = Calendar.MONDAY,
        onlyDate: Boolean = false,
        block: (List<DayItem>, List<IEventCategory>) -> Unit
    ) {
        // The calendar begins at today's midnight. Because the time fields stay zero after
        // set(year, month, day), fromMilliSeconds is midnight of the requested date; month is
        // zero-based, as in Calendar.
        val calendar = Calendar.getInstance().apply {
            this.firstDayOfWeek = firstDayOfWeek
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val todayMillis = calendar.timeInMillis
        calendar.set(year, month, day)

        val fromMilliSeconds = calendar.timeInMillis
        val dayCount = if (monthly) maxWeekOfMonth * 7 else 7
        calendar.timeInMillis = fromMilliSeconds
        if (monthly) {
            // This is the number of days back to the week's first day. With Monday (2) as first
            // day, a Wednesday (4) gives (4+7-2)%7=2, and a Sunday (1) gives 6. Weekly mode is not
            // aligned and starts on the given day.
            val offset = (calendar.get(Calendar.DAY_OF_WEEK) + 7 - calendar.firstDayOfWeek) % 7
            if (offset > 0) {
                calendar.add(Calendar.DATE, -offset)
            }
        }
        val startTime = calendar.timeInMillis
        // Month mode covers maxWeekOfMonth*7 days, 42 by default; week mode covers 7 days. Both
        // use fixed-length milliseconds.
        val endTime =
            if (monthly) (startTime + dayCount * DateUtils.DAY_IN_MILLIS) else startTime + DateUtils.WEEK_IN_MILLIS

        // With onlyDate, nothing is loaded, so every DayItem gets empty lists and the callback
        // gets an empty event list.
        val allTasks = if (onlyDate) emptyList() else loadTask(startTime, endTime)
        val events = if (onlyDate) emptyList() else loadEvents(
            startTime,
            endTime
        )
        val allNotes = if (onlyDate) emptyList() else CalendarNoteDataLoader.loadNotes(startTime, endTime)

        val listCategory = mutableListOf<DayItem>()

        // Current year, month and week-of-year, numbered with Monday as the first day of the week.
        val nowToDay = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            this.firstDayOfWeek = Calendar.MONDAY
        }.let {
            Triple(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.WEEK_OF_YEAR))
        }
        // 对每一项日期进行处理
        repeat(dayCount) {
            val curYear = calendar.get(Calendar.YEAR)
            val curMonth = calendar.get(Calendar.MONTH)
            val curDay = calendar.get(Calendar.DATE)
            val curWeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH)
            val curWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR)
            val curDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            val curMillis = calendar.timeInMillis
            val nowCal = Calendar.getInstance().apply {
                timeInMillis = todayMillis
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val nowInMillis = nowCal.timeInMillis
            val cur = Calendar.getInstance()
            cur.timeInMillis = curMillis
            cur.set(Calendar.HOUR_OF_DAY, 0)
            cur.set(Calendar.MINUTE, 0)
            cur.set(Calendar.SECOND, 0)
            cur.set(Calendar.MILLISECOND, 0)
            val curInMillis = cur.timeInMillis
            // Both sides are at midnight, so the sign is what matters: -1 for a past day, 0 for
            // today, 1 for a future day.
            val diffTime = nowInMillis - curInMillis
            val isBeforeToday = when (diffTime.compareTo(0)) {
                1 -> -1
                0 -> 0
                else -> 1
            }
            // -1 when the cell's month is before the requested one, 1 when after, and 0 when it is
            // the same month.
            val isSameMonth =
                when {
                    curMonth != month -> { // 新增日期和查询日期月份不一样
                        when {
                            curYear < year || curYear == year && curMonth < month -> {
                                -1
                            }
                            curYear > year || curYear == year && curMonth > month -> {
                                1
                            }
                            else -> 0
                        }
                    }
                    else -> 0
                }
            // Position of the cell relative to the current week: year is compared first, then
            // month, then week-of-year, giving -1, 0 or 1.
            val isSameWeek = when (curYear) {
                nowToDay.first -> {
                    when (curMonth) {
                        nowToDay.second -> {
                            when (curWeekOfYear) {
                                nowToDay.third -> 0
                                else -> {
                                    when {
                                        curWeekOfYear < nowToDay.third -> -1
                                        else -> 1
                                    }
                                }
                            }
                        }
                        else -> {
                            when {
                                curMonth < nowToDay.second -> -1
                                else -> 1
                            }
                        }
                    }
                }
                else -> {
                    when {
                        curYear < nowToDay.first -> -1
                        else -> 1
                    }
                }
            }
            // When no holiday name comes back, lunar info is used instead.
            val holidayValue = HolidayDates.getHolidayName(curYear, curMonth, curDay, curWeekOfMonth, curDayOfWeek)

            val lunarDay: String

            val lunar: String?

            if (holidayValue == "") {
                val lunarInfo =
                    LunarHelper.getLunarInfo(curYear, curMonth, curDay, curMillis)

                // A lunar festival takes precedence over a solar term; with neither, lunarDay
                // stays empty.
                lunarDay = if (lunarInfo.lunarFestival?.isNotEmpty() == true)
                    lunarInfo.lunarFestival!!
                else if (lunarInfo.lunarTerm?.isNotEmpty() == true)
                    lunarInfo.lunarTerm!!
                else
                    ""

                // Type 1 shows the leap date text; every other type shows the plain lunar date.
                lunar = if (lunarInfo.type == 1)
                    lunarInfo.leapDate
                else
                    lunarInfo.lunarDate
            } else {
                // A holiday name replaces the lunar label, and the lunar date is blanked.
                lunarDay = holidayValue
                lunar = ""
            }
            //节假日调休判断
            val curHoliday = HolidayDates.isHoliday(curYear, curMonth, curDay)


            val curAdjust = HolidayDates.isAdjustedWorkday(curYear, curMonth, curDay)


            val dayEnd = curMillis + DateUtils.DAY_IN_MILLIS
            // Tasks match on dueTime within the half-open range [day start, day start + 24h).
            val dailyTasks = allTasks.filter { it.dueTime in curMillis until dayEnd }
            // 日程列表
            val dailySchedules = events.filter { !(it.eventStartTime >= dayEnd || it.eventEndTime <= curMillis) }
            // 笔记
            val dailyNotes = allNotes.filter { it.createTime in curMillis until dayEnd }

            // 加入
            listCategory.add(
                DayItem(
                    curYear, curMonth, curDay, curMillis,
                    dailyTasks, dailySchedules, dailyNotes, lunarDay, lunar ?: "",
                    curHoliday, curAdjust, isSameMonth, isSameWeek, isBeforeToday
                )
            )

            // Advancing by calendar date rather than by milliseconds keeps every cell on its
            // date's midnight.
            calendar.add(Calendar.DATE, 1)
        }

        // This flat list holds every loaded item, not filtered by day: events first, then tasks,
        // then notes.
        val dayList = mutableListOf<IEventCategory>().apply {
            addAll(events)
            addAll(allTasks)
            addAll(allNotes)
        }

        // Called once, after all dayCount items are built.
        block.invoke(listCategory,dayList)

    }

    /**
     * 全天日历展开排序，获取所有事件列表
     */
    fun sortFullMonthEvents(list: List<IEventCategory>): List<IEventCategory> {

        // Only inOneDay items are kept. Unfinished ones come first, each group ordered by
        // sortEvents.
        val groupList = list.filter { it.inOneDay() }.groupBy { it.isFinished }

        val undoneList = sortEvents(groupList[false].orEmpty())

        val doneList = sortEvents(groupList[true].orEmpty())

        return undoneList + doneList
    }

    /**
     *全天月视图列表，获取所有事件列表
     */
    fun sortMonthListEvents(list: List<IEventCategory>): Map<Boolean, List<IEventCategory>> {
        // Both keys are always present, each mapped to a possibly empty sorted list.
        val groupList = list.groupBy { it.isFinished }

        val undoneList = sortEvents(groupList[false].orEmpty())

        val doneList = sortEvents(groupList[true].orEmpty())

        return mapOf(false to undoneList, true to doneList)
    }
}
