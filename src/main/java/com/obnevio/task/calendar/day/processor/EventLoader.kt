/*
 * Lays out calendar events for a one-day or seven-day view and counts events per day for date
 * markers. loadEvents loads tasks, schedules and notes through the private loaders. It splits them
 * into all-day bars and timed blocks and writes a row or column and pixel bounds onto each Event
 * in place. It then passes the combined list to the callback on the main thread. Every loader
 * gives each Event a Julian start and end day, minute-of-day start and end times, and a type code:
 * 1 or 2 for schedules, 3 for tasks, 4 for notes. fetchDot and fetchNotesDot use the same loaders
 * to count events per Julian day over a range.
 */
package com.obnevio.task.calendar.day.processor

import android.text.format.DateUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.obnevio.task.calendar.common.CalendarData
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.CalendarNoteDataLoader
import com.obnevio.task.calendar.helper.EventCreateTimeDescComparator
import com.obnevio.task.calendar.helper.EventCreateTimeDescOrder
import com.obnevio.task.calendar.helper.EventCreateTimeDescSorter
import com.obnevio.task.calendar.helper.eventDurationComparator
import com.obnevio.task.calendar.helper.eventFieldComparator
import com.obnevio.task.calendar.helper.EventStartDayComparator
import com.obnevio.task.calendar.helper.EventStartTimeComparator
import com.obnevio.task.calendar.helper.eventStartTimeComparator2
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.StartDayComparator
import com.obnevio.task.calendar.helper.StartTimeComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import org.jetbrains.anko.AnkoLogger
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

/**
 * A singleton whose only shared state is the schedule helper; everything else a call builds lives
 * in locals, though loadEvents mutates the Event objects the loaders return.
 */
internal object EventLoader : AnkoLogger {
    /**
     * Created on the first loadSchedules call and then shared by every later call, including those
     * from fetchDot.
     */
    private val scheduleLoader by lazy { ScheduleEventDbHelper() }

    /**
     * 根据条件，加载View所需的所有数据
     * @param lifecycle 用来控制协程的启动和关闭
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param contentMarginTop  计算起始点的时候的偏移
     * @param left left
     * @param cellWidth cellWidth
     * @param cellHeight cellHeight
     * @param allDayItemWidth allDayItemWidth
     * @param allDayItemHeight allDayItemHeight
     * @param maxCountShowAllDay maxCountShowAllDay
     * @param oneDay 是否是一天的显示，否则为一周的显示
     * @param gap 分割
     * @param block block
     */
    fun loadEvents(
        lifecycle: Lifecycle,
        startTime: Long,
        endTime: Long,
        contentMarginTop: Float,
        left: Float,
        cellWidth: Float,
        cellHeight: Float,
        allDayItemWidth: Float,
        allDayItemHeight: Float,
        maxCountShowAllDay: Int,
        oneDay: Boolean,
        gap: Float,
        block: (Long, ArrayList<Event>) -> Unit
    ) {
        // The coroutine runs in the lifecycle's scope on a background dispatcher, and the three
        // loads run one after another; loadNotes and loadTasks switch to the IO dispatcher
        // themselves.
        lifecycle.coroutineScope.launch(Dispatchers.Default) {
            //loadTasks
            val tasks = loadTasks(startTime, endTime)
            //loadSchedules
            val schedules = loadSchedules(startTime, endTime)
            //loadNotes
            val notes = loadNotes(startTime, endTime)
            //所有类型数据：notes、tasks、schedules
            val allDayEvents = arrayListOf<Event>()
            // The merged order is notes, then tasks, then schedules; this same list is later
            // cleared and refilled with the laid-out result, so the callback receives this
            // instance.
            allDayEvents.addAll(notes)
            allDayEvents.addAll(tasks)
            allDayEvents.addAll(schedules)
            // Julian day of the view's first day; the week clamping, the x offsets of bars and the
            // seven-day loop all measure from it.
            val startDay = CalendarData.timeMillisToJulianDay(startTime)
            run {
                if (allDayEvents.isNotEmpty()) {
                    val items = arrayListOf<Event>()
                    /*
                     * 如果开始时间和结束时间大于一天，就算作全天日程
                     */
                    for (it in allDayEvents) {
                        // An event becomes an all-day bar if it is flagged all-day or lasts more
                        // than 86,400,000 ms; 09:00 Monday to 10:00 Tuesday (25 h) becomes a bar,
                        // while 22:00 to 01:30 stays a timed block.
                        if (it.allDay || it.endMillis - it.startMillis > 86400 * 1000) {
                            items.add(it)
                        }
                    }
                    //处理全天类型数据 >>>
                    val t = if (oneDay) {
                        // Keeps the first maxCountShowAllDay items under
                        // EventCreateTimeDescComparator, then orders them by start time to assign
                        // rows; items past the limit appear nowhere, because the timed part later
                        // excludes every item.
                        val limit =
                            items
                                .sortedWith(EventCreateTimeDescComparator())
                                .take(maxCountShowAllDay)
                                .sortedWith(EventStartTimeComparator())
                        // Bounds are written onto the Event objects themselves; the mapped list is
                        // then re-sorted by EventCreateTimeDescSorter, so the list order no longer
                        // follows the rows.
                        limit.mapIndexed { index, event ->
                            event.column = index
                            // Rows stack by item height plus gap: with gap 4 and allDayItemHeight
                            // 20, index 2 gets top 48 and bottom 68.
                            event.top = index * gap + index * allDayItemHeight
                            event.left = left
                            event.right = left + allDayItemWidth
                            event.bottom = event.top + allDayItemHeight
                            event
                        }.sortedWith(EventCreateTimeDescSorter())
                    } else {
                        // In the week view each all-day event first gets its own row; then rows
                        // are packed by moving events down into lower rows where they fit between
                        // existing bars, and rows left empty are closed up.
                        val result = arrayListOf<Event>()
                        val eventDurationComparator = eventDurationComparator<Event>()
                        // Holds each start day's events, keyed by their original start day in
                        // ascending order, each list sorted by duration; this fixes the order in
                        // which events are tried during packing.
                        val columnEvents = mutableMapOf<Int, List<Event>>()
                        var maxLevel = 0
                        var level = 0
                        // Maps a row index to the bars on that row; insertions go right after a
                        // bar that ends before the event, which keeps each row ordered by day.
                        val allDayResult = mutableMapOf<Int, MutableList<Event>>()
                        //自上而下排序
                        items.sortedWith(EventStartDayComparator()).groupBy {
                            return@groupBy it.startDay
                        }.forEach { gMap ->
                            gMap.value.forEach { event ->
                                if (event.startDay - startDay < 0) {
                                    // A bar that began before the view now starts on its first
                                    // day.
                                    event.startDay = startDay
                                }
                                // A bar running past the week stops at startDay + 6, so later x
                                // positions stay within seven cells; both clamps change the Event
                                // objects.
                                if (event.endDay - startDay >= 7) {
                                    event.endDay = startDay + 6
                                }
                            }
                            val list = gMap.value.sortedWith(eventDurationComparator)
                            columnEvents[gMap.key] = list
                            for (i in list.indices) {
                                // Every event gets a new row in start-day, then duration, order,
                                // and maxLevel ends as the highest row used; five events give rows
                                // 0 to 4 and maxLevel 4.
                                list[i].column = level
                                allDayResult[level] = mutableListOf(list[i])
                                maxLevel = level++
                            }
                        }
                        // Second pass. Each event's column is read again because closing up an
                        // empty row renumbers the events above it.
                        columnEvents.forEach { weekDay ->
                            val events = weekDay.value
                            var column: Int
                            events.forEach { event ->
                                //重新确定列数
                                column = event.column
                                var fitLevel = 0
                                var flag = false
                                var insertIndex = 0
                                // Only rows below the event's current row are tried, starting from
                                // row 0; the first row with room wins, and the search stops as
                                // soon as flag turns true.
                                fitLevel@ for (fitColumn in 0 until column) {
                                    val contents = allDayResult[fitColumn]
                                    if (contents.isNullOrEmpty()) {
                                        continue@fitLevel
                                    }
                                    loop@ for (nonFitIndex in contents.indices) {
                                        if (nonFitIndex + 1 == contents.size) {
                                            // After the last bar of a row, the event fits if it
                                            // starts on a later day than that bar ends; a bar on
                                            // days 0–1 leaves room for one that starts on day 2.
                                            if (event.startDay > contents[nonFitIndex].endDay) {
                                                flag = true
                                                insertIndex = nonFitIndex + 1
                                                break@loop
                                            }
                                        } else {
                                            // Between two bars, the event must start after the
                                            // first ends and end before the next starts; no slot
                                            // before a row's first bar is tried.
                                            if (event.startDay > contents[nonFitIndex].endDay
                                                && event.endDay < contents[nonFitIndex + 1].startDay
                                            ) {
                                                flag = true
                                                insertIndex = nonFitIndex + 1
                                                break@loop
                                            }
                                        }
                                    }
                                    if (flag) {
                                        fitLevel = fitColumn
                                        break@fitLevel
                                    }
                                }

                                if (flag) {
                                    val contents = allDayResult[fitLevel]
                                    contents?.add(insertIndex, event)
                                    event.column = fitLevel
                                    // The moved event leaves its old row, which is normally a row
                                    // of its own from the first pass.
                                    allDayResult[column]?.remove(event)
                                    val value = allDayResult[column]
                                    if (value.isNullOrEmpty()) {
                                        if (column <= maxLevel) {
                                            var resetColumn = column
                                            //如果前一周内为空数据>>升起层级  0:1,1:2,2:3,3:null
                                            loop@ while (true) {
                                                // An emptied row is closed up by shifting every
                                                // higher row down one and renumbering its events:
                                                // rows 0:A, 1:B, 2:empty, 3:C with maxLevel 3 become
                                                // 0:A, 1:B, 2:C, and row 3 is left empty.
                                                allDayResult[resetColumn] =
                                                    allDayResult[resetColumn + 1] ?: arrayListOf()
                                                allDayResult[resetColumn]?.forEach { event1 ->
                                                    event1.column = resetColumn
                                                }
                                                if (resetColumn == maxLevel) {
                                                    break@loop
                                                }
                                                ++resetColumn
                                            }
                                        }
                                        // maxLevel shrinks only when a row empties, so it stays
                                        // equal to the highest row in use.
                                        --maxLevel
                                    }
                                }
                            }
                        }
                        if (maxLevel >= 0) {
                            for (taskLevelInWeek in 0..maxLevel) {
                                allDayResult[taskLevelInWeek].let {
                                    if (it.isNullOrEmpty()) {
                                        return@let
                                    }
                                    // Rows and day spans become pixels: with left 10 and cellWidth
                                    // 100, a bar on days 2–4 gets left 210 and right 510, and top
                                    // is row × (allDayItemHeight + gap).
                                    it.forEach { event ->
                                        event.left =
                                            left + ((event.startDay - startDay) * cellWidth)
                                        event.right =
                                            event.left + ((event.endDay - event.startDay + 1) * cellWidth)
                                        event.top =
                                            (taskLevelInWeek * allDayItemHeight) + (taskLevelInWeek * gap)
                                        event.bottom = event.top + allDayItemHeight
                                    }
                                    result.addAll(it)
                                }
                            }
                        }
                        // The returned bars are re-sorted by EventCreateTimeDescOrder, so list
                        // order does not follow the rows; each bar's place is held in its bounds.
                        result.sortedWith(EventCreateTimeDescOrder())
                    }
                    //处理全天类型数据 <<<
                    //处理非全天类型数据 >>>
                    val allDayAndAllAugmentEvents = allDayEvents - items
                    val sortedAugmentEvents =
                        allDayAndAllAugmentEvents
                            .sortedWith(StartDayComparator())
                    // One day column for the day view and seven for the week; dayIndex later gives
                    // each column's x offset.
                    val dayOffset = if (oneDay) 1 else 7
                    val calendarEvents = arrayListOf<Event>()
                    for (dayIndex in 0 until dayOffset) {
                        val computedDay = startDay + dayIndex
                        val dayEvents = arrayListOf<Event>()
                        // Only events that start on this day are drawn in its column; a schedule
                        // crossing midnight was split into two events by loadSchedules, so each
                        // part falls on its own day.
                        sortedAugmentEvents.forEach { event ->
                            if (computedDay == event.startDay && computedDay <= event.endDay) {
                                dayEvents.add(event)
                            }
                        }
                        // 时间相互重叠的日程归为一组，以该组第一个开始时间为键
                        var groupEnd = 0
                        // groupEnd 0 and groupStart -1 mark that no overlap group has begun yet on
                        // this day.
                        var groupStart = -1
                        // Groups events sorted by start time by overlap: one that starts before
                        // the running group end joins the group and may extend it; otherwise it
                        // opens a new group keyed by its start. For example, 540–600, 570–660 and
                        // 660–720 give group 540 for the first two and group 660 for the third.
                        dayEvents.sortedWith(StartTimeComparator()).groupBy { event ->
                            val start: Int = event.getStartMinuteOfDay(computedDay)
                            val end: Int = event.getEndMinuteOfDay(computedDay)
                            if (groupEnd == 0) {
                                groupEnd = end
                            }
                            if (groupStart == -1) {
                                groupStart = start
                            }
                            if (start < groupEnd) {
                                groupEnd = maxOf(groupEnd, end)
                            } else {
                                groupEnd = end
                                groupStart = start
                            }
                            return@groupBy groupStart
                        }.forEach { gMap ->
                            //抽象同列表为更大概率相交日程为一列。
                            //相交日程为同列表时：
                            val groupSortedEvents = gMap.value
                            // Pixels per minute of an hour cell; a cellHeight of 60 gives 1 px per
                            // minute.
                            val rate = cellHeight / 60
                            // 日程放入第一个已结束（最晚结束时间不晚于其开始时间）的列，否则新开一列
                            val correspondFilters = mutableMapOf<Int, MutableList<Event>>()
                            // Assigns columns within a group: each event goes into the first
                            // existing column whose latest end minute is not after the event's
                            // start, else into a new column.
                            groupSortedEvents
                                .sortedWith(eventStartTimeComparator2())
                                .forEach filter@{ event ->
                                    val columnStart: Int = event.getStartMinuteOfDay(computedDay)
                                    // The first event of a group always opens column 0.
                                    if (correspondFilters.isEmpty()) {
                                        if (correspondFilters[0] == null) {
                                            correspondFilters[0] = mutableListOf(event)
                                        }
                                        return@filter
                                    }
                                    for (filteredVar in correspondFilters.keys.toList()) {
                                        // A column's occupant is whichever of its events ends
                                        // latest.
                                        val fEvent =
                                            (correspondFilters[filteredVar]?.sortedWith(
                                                eventFieldComparator(computedDay)
                                            ) ?: arrayListOf())
                                                .maxBy { it.getEndMinuteOfDay(computedDay) }
                                        if (columnStart < (fEvent?.getEndMinuteOfDay(computedDay) ?: 1440)) {
                                            continue
                                        } else {
                                            correspondFilters.getOrPut(filteredVar) { arrayListOf() }
                                                .add(event)
                                            return@filter
                                        }
                                    }
                                    // When no column has room, a new one is opened one above the
                                    // highest key, so keys run 0, 1, 2 and so on, and their count
                                    // sets the width below.
                                    val key = correspondFilters.keys.max() + 1
                                    if (correspondFilters[key] == null) {
                                        correspondFilters[key] = mutableListOf(event)
                                    }
                                }
                            // All columns of a group share the cell width equally: cellWidth 120
                            // with three columns gives 40 each. Each group is sized on its own, so
                            // one day can mix widths.
                            val cWidth = cellWidth / correspondFilters.size
                            correspondFilters.forEach { filter ->
                                val columnIndex = filter.key
                                filter.value.forEach { event ->
                                    val startMinuteOfDay = event.getStartMinuteOfDay(computedDay).toFloat()
                                    val endMinuteOfDay = event.getEndMinuteOfDay(computedDay).toFloat()
                                    val gapFloat = if (columnIndex != 0) {
                                        gap
                                    } else {
                                        0.0f
                                    }
                                    // The x position is dayIndex × cellWidth + left + columnIndex
                                    // × cWidth, plus gap for any column after the first.
                                    event.left =
                                        dayIndex * cellWidth + (columnIndex * cWidth + left) + gapFloat
                                    event.right = event.left + cWidth
                                    // The y position is minutes × rate plus one gap per elapsed
                                    // hour plus contentMarginTop: with rate 1, gap 2 and margin
                                    // 10, a 09:00 start (minute 540) gives 18 + 540 + 10 = 568.
                                    val top =
                                        startMinuteOfDay / 60 * gap + (startMinuteOfDay * rate + contentMarginTop)
                                    event.top = top
                                    event.bottom =
                                        endMinuteOfDay / 60 * gap + (endMinuteOfDay * rate + contentMarginTop)
                                    // Blocks are at least 20 minutes tall: an end at minute 550
                                    // would give a bottom of about 578.3, only about 10.3 px below
                                    // 568, so the bottom becomes 588.
                                    if (event.bottom - top < (rate * 20)) {
                                        event.bottom = top + (rate * 20)
                                    }
                                    calendarEvents.add(event)
                                }
                            }
                        }
                    }
                    // All-day bars come before timed blocks in the list passed to the callback.
                    val day = arrayListOf<Event>()
                    day.addAll(t)
                    day.addAll(calendarEvents)
                    day
                } else {
                    listOf<Event>()
                }
            }.let {
                // The merged list still holds the source events, including all-day items dropped
                // by the day view's limit, so it is cleared before it takes the laid-out result.
                allDayEvents.clear()
                allDayEvents.addAll(it)
                // The callback runs on the main thread and receives the startTime that was
                // requested along with the list.
                withContext(Dispatchers.Main) {
                    block.invoke(
                        startTime,
                        allDayEvents
                    )
                }
            }
        }
    }

    /**
     * 读取便签
     */
    private suspend fun loadNotes(startTime: Long, endTime: Long) = withContext(Dispatchers.IO) {
        // One Calendar is reused for every note while mapping runs one note at a time on the IO
        // dispatcher; any failure in loading or mapping yields an empty list.
        val calendar = Calendar.getInstance()
        val list = runCatching {
            return@runCatching CalendarNoteDataLoader
                .loadNotes(startTime, endTime)
                .map {
                    val events = Event()
                    calendar.timeInMillis = it.createTime
                    // A note becomes a finished, non-editable, 20-minute block of type 4 at its
                    // creation minute; created at 14:37:45, it gets startMillis at 14:37:00,
                    // startTime 877 and endTime 897.
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    val hour = calendar.get(Calendar.HOUR_OF_DAY)
                    val minute = calendar.get(Calendar.MINUTE)
                    events.apply {
                        createTimeMillis = it.createTime
                        canEdit = false
                        allDay = false
                        title = it.title
                        eventNatureType = 4
                        guid = it.guid
                        hasFinished = true
                        startMillis = calendar.timeInMillis
                        startDay = CalendarData.timeMillisToJulianDay(startMillis)
                        this.startTime = hour * 60 + minute
                        // endDay stays equal to startDay even when the 20 minutes pass midnight,
                        // so a note created at 23:50 gets endTime 1450.
                        this.endTime = this.startTime + (4 * 5)
                        endDay = startDay
                        endMillis = startMillis + (4 * 5 * 60 * 1000L)
                    }
                }
        }.getOrElse {
            listOf()
        }
        return@withContext list
    }

    /**
     * 读取日程
     */
    private suspend fun loadSchedules(startTime: Long, endTime: Long): List<Event> =
        scheduleLoader.loadEventFromDB(startTime, endTime)
            .filter { it.eventStartTime < endTime && it.eventEndTime > startTime }
            .let { result ->
                val calendar = Calendar.getInstance()
                // This loader has no withContext of its own, so it runs on the caller's
                // dispatcher. The filter keeps only records that overlap the window, so a schedule
                // ending exactly at startTime is dropped.
                val eventList = arrayListOf<Event>()
                result.forEach {
                    val systemEvent = it.systemEvent
                    val event = Event()
                    event.apply {
                        createTimeMillis = it.createTime
                        title = it.title
                        // System events get type 2 and others type 1; a system event's guid is
                        // also parsed as its id, and a guid that is not a number leaves id
                        // unchanged.
                        eventNatureType = if (systemEvent) 2 else 1
                        guid = it.guid
                        if (systemEvent) {
                            kotlin.runCatching {
                                id = it.guid.toLong()
                            }
                        }
                        canEdit = it.eventRight.canEdit()
                        allDay = it.allDay
                        startMillis = it.eventStartTime
                        startDay = CalendarData.timeMillisToJulianDay(it.eventStartTime)
                        // startTime and endTime are minutes since local midnight: a 22:30 start
                        // gives 1350, and an end at exactly midnight gives endTime 0.
                        calendar.timeInMillis = it.eventStartTime
                        this.startTime =
                            calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                        endMillis = it.eventEndTime
                        endDay = CalendarData.timeMillisToJulianDay(it.eventEndTime)
                        calendar.timeInMillis = it.eventEndTime
                        this.endTime =
                            calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
                        color = it.displayColor
                    }
                    // A timed schedule that ends after midnight on the next Julian day is split:
                    // 22:00 on day D to 01:30 on D+1 becomes a clone on D from 1320 to 1440
                    // (dayOfTheSpan 1) and the original on D+1 from 0 to 90 (dayOfTheSpan 2).
                    // Schedules that end exactly at midnight or span more days are not split.
                    if (!event.allDay && event.endDay - event.startDay == 1 && event.endTime > 0) {
                        // Both parts keep the full startMillis and endMillis, so the all-day test
                        // in loadEvents still sees the whole duration; the first part is added
                        // before the second.
                        val clone = event.clone() as Event
                        clone.apply {
                            endDay = startDay
                            this.endTime = 24 * 60
                        }
                        event.apply {
                            startDay = endDay
                            this.startTime = 0
                        }
                        clone.dayOfTheSpan = 1
                        event.dayOfTheSpan = 2
                        eventList.add(clone)
                    }
                    eventList.add(event)
                }
                return@let eventList
            }

    /**
     * 读取任务
     */
    private suspend fun loadTasks(startTime: Long, endTime: Long): List<Event> {
        // Loading and mapping run on the IO dispatcher. A loader exception yields an empty list,
        // while an exception while filling one task is logged, and that Event is still returned
        // with the fields set before the failure.
        val calendar = Calendar.getInstance()
        return withContext(Dispatchers.IO) {
            runCatching {
                return@runCatching CalendarDataLoader
                    .loadTask(startTime, endTime).map { task ->
                        val event = Event()
                        try {
                            // A due time with no time of day makes the task all-day; every task
                            // gets type 3.
                            val allDay = !task.isIncludeTimeInDueTime
                            event.apply {
                                createTimeMillis = task.createTime
                                canEdit = true
                                this.allDay = allDay
                                title = task.title
                                eventNatureType = 3
                                guid = task.guid
                                eventRuleGuid = task.effectiveRuleId
                                dueTimeInRule = task.dueTime
                                hasFinished = task.isTaskFinished
                                if (allDay) {
                                    calendar.timeInMillis = task.dueTime
                                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                                    calendar.set(Calendar.MINUTE, 0)
                                    calendar.set(Calendar.SECOND, 0)
                                    calendar.set(Calendar.MILLISECOND, 0)
                                    startMillis = calendar.timeInMillis
                                    startDay = CalendarData.timeMillisToJulianDay(startMillis)
                                    this.startTime = 0
                                    // All-day tasks run from local midnight to one millisecond
                                    // before the next day, with endTime 1440; that span is
                                    // 86,399,999 ms, so they reach the all-day bars through the
                                    // allDay flag, not the duration test.
                                    endMillis = startMillis + DateUtils.DAY_IN_MILLIS - 1
                                    endDay = startDay
                                    this.endTime = 24 * 60
                                } else {
                                    calendar.timeInMillis = task.dueTime
                                    calendar.set(Calendar.SECOND, 0)
                                    calendar.set(Calendar.MILLISECOND, 0)
                                    val hour = calendar.get(Calendar.HOUR_OF_DAY)
                                    val minute = calendar.get(Calendar.MINUTE)
                                    startMillis = calendar.timeInMillis
                                    startDay = CalendarData.timeMillisToJulianDay(startMillis)
                                    this.startTime = hour * 60 + minute
                                    // Like notes, timed tasks get a fixed 20-minute block at the
                                    // due minute; a task due at 08:05:30 gets startTime 485 and
                                    // endTime 505.
                                    this.endTime = this.startTime + (4 * 5)
                                    endDay = startDay
                                    endMillis = startMillis + (4 * 5 * 60 * 1000L)
                                }
                                color = task.displayColor
                            }
                        } catch (throwable: Throwable) {
                            if (Logger.isLoggable(6, null)) {
                                Logger.log(6, null, null, "loadTask throw exception:${throwable.message}")
                            }
                        }
                        return@map event
                    }
            }.getOrElse {
                listOf()
            }
        }
    }

    /**
     * 获取有事件的日期
     */
    suspend fun fetchDot(
        startTime: Long,
        endTime: Long
    ): ConcurrentHashMap<Int, Int> {
        // Counts tasks and schedules, but not notes, on each Julian day of the inclusive range,
        // and keeps only days that still have something pending.
        val start = CalendarData.timeMillisToJulianDay(startTime)
        val end = CalendarData.timeMillisToJulianDay(endTime)
        val dayEventList = ConcurrentHashMap<Int, Int>()
        val eventMap = ConcurrentHashMap<Int, List<Event>>()
        val nowCal = Calendar.getInstance()
        val events = arrayListOf<Event>()
        events.addAll(loadTasks(startTime, endTime))
        events.addAll(loadSchedules(startTime, endTime))
        events.forEach { event ->
            for (day in start..end) {
                // An event counts on each day from startDay to endDay, except on endDay when it
                // ends at minute 0; a schedule on days 100 to 102 that ends at midnight counts on
                // days 100 and 101 only.
                if (day < event.startDay || day > event.endDay || (day == event.endDay && event.endTime == 0)) continue
                eventMap[day] = eventMap[day]?.plus(event) ?: mutableListOf(event)
            }
        }
        val today = CalendarData.timeMillisToJulianDay(nowCal.timeInMillis)
        eventMap.forEach {
            val key = it.key
            val value = it.value
            var allFinished = true
            var eventItem: Event
            for (i in value.indices) {
                eventItem = value[i]
                // terminated is true for an unfinished task, or for any other event that ends
                // after today, or later today than now; one such event keeps the day's marker.
                val terminated =
                    if (eventItem.eventNatureType == 3) {
                        !eventItem.hasFinished
                    } else {
                        (eventItem.endDay > today) ||
                                (eventItem.endDay == today && nowCal.timeInMillis < eventItem.endMillis)
                    }
                if (terminated) {
                    allFinished = false
                    break
                }
            }
            // Days whose events are all finished or past get no entry. Other days map to the count
            // of all their events, finished ones included, and each part of a split schedule
            // counts on its own.
            if (allFinished) {
                dayEventList.remove(key)
            } else {
                dayEventList[key] = value.size
            }
        }
        return dayEventList
    }

    /**
     * 加载有便签的数据，过滤掉无数据的日期
     */
    suspend fun fetchNotesDot(
        startTime: Long,
        endTime: Long
    ): Map<Int, Int> {
        // Counts the same way as fetchDot, but for notes only and with no pending filter: each day
        // in range with a note maps to its note count, and days with none are absent.
        val start = CalendarData.timeMillisToJulianDay(startTime)
        val end = CalendarData.timeMillisToJulianDay(endTime)
        val eventMap = ConcurrentHashMap<Int, List<Event>>()
        val events = arrayListOf<Event>()
        events.addAll(loadNotes(startTime, endTime))
        events.forEach { event ->
            for (day in start..end) {
                if (day < event.startDay || day > event.endDay || (day == event.endDay && event.endTime == 0)) continue
                eventMap[day] = eventMap[day]?.plus(event) ?: mutableListOf(event)
            }
        }
        return eventMap.mapValues { it.value.size }
    }
}
